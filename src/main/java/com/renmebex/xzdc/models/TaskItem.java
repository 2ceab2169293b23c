/*
 * Describes one task with a title, description, type, station, level, completion value and a data
 * string. Gson maps these from task_* keys plus station and level, and the object is passed
 * between components as a Parcelable. writeToParcel writes three strings, three ints and a final
 * string in that order. The Parcel constructor, used by the CREATOR, and readFromParcel must read
 * exactly the same sequence.
 */
package com.renmebex.xzdc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskItem implements Parcelable {

    @Expose
    @SerializedName("task_title")
    String title;
    @Expose
    @SerializedName("task_description")
    String description;
    @Expose
    @SerializedName("task_type")
    String type;
    /**
     * station and level are primitive ints, so a task whose JSON lacks these keys reads as 0 for
     * both.
     */
    @Expose
    @SerializedName("station")
    int station;
    @Expose
    @SerializedName("level")
    int level;

    int completed;

    @Expose
    @SerializedName("task_data")
    String data;

    /**
     * Leaves station, level and completed at 0; callers that need other values use the setters.
     */
    public TaskItem(String title, String description, String type, String data) {
        this.title = title;
        this.description = description;
        this.type = type;
        this.data = data;
    }

    protected TaskItem(Parcel in) {
        title = in.readString();
        description = in.readString();
        type = in.readString();
        station = in.readInt();
        level = in.readInt();
        completed = in.readInt();
        data = in.readString();
    }

    public int getCompleted() {
        return completed;
    }

    public String getData() {
        return data;
    }

    public String getDescription() {
        return description;
    }

    public int getLevel() {
        return level;
    }

    public int getStation() {
        return station;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setStation(int station) {
        this.station = station;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Changing any of these lines requires the same change in both readers, since a string read
     * where an int was written corrupts every later field.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(type);
        parcel.writeInt(station);
        parcel.writeInt(level);
        parcel.writeInt(completed);
        parcel.writeString(data);
    }

    public void readFromParcel(Parcel in) {
        title = in.readString();
        description = in.readString();
        type = in.readString();
        station = in.readInt();
        level = in.readInt();
        completed = in.readInt();
        data = in.readString();
    }

    public static final Creator<TaskItem> CREATOR = new Creator<TaskItem>() {
        @Override
        public TaskItem createFromParcel(Parcel in) {
            return new TaskItem(in);
        }

        @Override
        public TaskItem[] newArray(int size) {
            return new TaskItem[size];
        }
    };
}
