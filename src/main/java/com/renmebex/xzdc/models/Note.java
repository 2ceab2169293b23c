/*
 * Holds one note's user id, note id, title, content and date as strings, filled by Gson from keys
 * such as note_title or by the five-argument constructor, and sent between components as a
 * Parcelable. writeToParcel writes the five fields in a fixed order. The Parcel constructor and
 * readFromParcel both read them back in that order, and the CREATOR delegates to that constructor.
 */
package com.renmebex.xzdc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

public class Note implements Parcelable {

    @Expose
    @SerializedName("user_id")
    private String user_id;
    @Expose
    @SerializedName("note_id")
    private String note_id;
    /**
     * The fields title and content differ from their JSON keys note_title and note_content, so
     * renaming these fields does not change the JSON mapping.
     */
    @Expose
    @SerializedName("note_title")
    private String title;
    @Expose
    @SerializedName("note_content")
    private String content;
    @Expose
    @SerializedName("note_date")
    private String note_date;

    /**
     * Parameters run in the same order as the parcel layout; all five are stored as given, null
     * included.
     */
    public Note(String user_id, String note_id, String title, String content, String note_date) {
        this.user_id = user_id;
        this.note_id = note_id;
        this.title = title;
        this.content = content;
        this.note_date = note_date;
    }

    protected Note(Parcel in) {
        user_id = in.readString();
        note_id = in.readString();
        title = in.readString();
        content = in.readString();
        note_date = in.readString();
    }

    public String getContent() {
        return content;
    }

    public String getNote_date() {
        return note_date;
    }

    public String getNote_id() {
        return note_id;
    }

    public String getTitle() {
        return title;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNote_date(String note_date) {
        this.note_date = note_date;
    }

    public void setNote_id(String note_id) {
        this.note_id = note_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(user_id);
        parcel.writeString(note_id);
        parcel.writeString(title);
        parcel.writeString(content);
        parcel.writeString(note_date);
    }

    /**
     * Refills an existing Note from a parcel; its read order has to stay identical to
     * writeToParcel and the Parcel constructor.
     */
    public void readFromParcel(Parcel in) {
        user_id = in.readString();
        note_id = in.readString();
        title = in.readString();
        content = in.readString();
        note_date = in.readString();
    }

    /**
     * createFromParcel delegates to the protected Parcel constructor, so that constructor is the
     * single place defining how a parcel becomes a Note.
     */
    public static final Creator<Note> CREATOR = new Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };
}
