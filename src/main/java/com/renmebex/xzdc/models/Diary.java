/*
 * A user's diary entry mapped from JSON: owner id, entry id, title, content and date, all kept as
 * strings. It also holds two display flags, isChecked and showCheckbox, that take no part in the
 * Parcel layout or in equality. Only the five strings are written to a Parcel, so a copy rebuilt
 * from one always starts with both flags false. Two Diary objects count as the same entry whenever
 * their user_id and diary_id match.
 */
package com.renmebex.xzdc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

public class Diary implements Parcelable {
    @Expose
    @SerializedName("user_id")
    private String user_id;
    @Expose
    @SerializedName("diary_id")
    private String diary_id;
    @Expose
    @SerializedName("diary_title")
    private String title;
    @Expose
    @SerializedName("diary_content")
    private String content;
    @Expose
    @SerializedName("diary_date")
    private String diary_date;
    /**
     * Selection state for the list. It starts false and is not written to the Parcel or compared
     * in equals, so a copy does not carry it.
     */
    private boolean isChecked = false;

    public Diary(String user_id, String diary_id, String title, String content, String diary_date) {
        this.user_id = user_id;
        this.diary_id = diary_id;
        this.title = title;
        this.content = content;
        this.diary_date = diary_date;
    }

    /**
     * Reads the five strings in the order writeToParcel writes them; the flags keep their default
     * values.
     */
    protected Diary(Parcel in) {
        user_id = in.readString();
        diary_id = in.readString();
        title = in.readString();
        content = in.readString();
        diary_date = in.readString();
    }

    public static final Creator<Diary> CREATOR = new Creator<Diary>() {
        @Override
        public Diary createFromParcel(Parcel in) {
            return new Diary(in);
        }

        @Override
        public Diary[] newArray(int size) {
            return new Diary[size];
        }
    };

    public String getContent() {
        return content;
    }

    public String getDiary_date() {
        return diary_date;
    }

    public String getDiary_id() {
        return diary_id;
    }

    public String getTitle() {
        return title;
    }

    public String getUser_id() {
        return user_id;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void readFromParcel(Parcel src) {
        this.user_id = src.readString();
        this.diary_id = src.readString();
        this.title = src.readString();
        this.content = src.readString();
        this.diary_date = src.readString();
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDiary_date(String diary_date) {
        this.diary_date = diary_date;
    }

    public void setDiary_id(String diary_id) {
        this.diary_id = diary_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * One user's entry is one diary_id, whatever its title and content now hold: DiaryRepository
     * finds entries by equals, and EditDiary hands back a new copy after each save.
     */
    @Override
    public boolean equals(Object o) {
        // Objects.equals treats two nulls as equal, so two entries with the same user_id and both
        // diary_ids null compare equal.
        return o instanceof Diary && java.util.Objects.equals(user_id, ((Diary) o).user_id)
                && java.util.Objects.equals(diary_id, ((Diary) o).diary_id);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal entries hash alike. For example, two copies
        // with ids "7"/"42" but different titles have equal hash codes and find each other in a
        // HashSet.
        return java.util.Objects.hash(user_id, diary_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_id);
        dest.writeString(diary_id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(diary_date);
    }

    /**
     * A public field with no getter or setter. It is left out of the Parcel and of equality, so it
     * is false again on every rebuilt copy.
     */
    public boolean showCheckbox = false;
}
