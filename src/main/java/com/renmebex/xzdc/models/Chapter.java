/*
 * A video chapter that Gson maps from JSON (id, title, thumbnail and a list of Media) and that can
 * also be passed in a Parcel. writeToParcel, the Parcel constructor and readFromParcel must all
 * handle the four fields in the same order. The media list is written as a typed list and rebuilt
 * through Media.CREATOR.
 */
package com.renmebex.xzdc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Chapter implements Parcelable {
    @SerializedName("chapter_id")
    @Expose
    private String chapterID;
    @SerializedName("chapter_title")
    @Expose
    private String chapterTitle;
    @SerializedName("thumbnail")
    @Expose
    private String thumbnail;
    @SerializedName("media")
    @Expose
    private List<Media> media;

    /**
     * Leaves media null. writeTypedList writes a null list as a marker, and createTypedArrayList
     * reads that marker back as null, so a copy passed in a Parcel keeps the null.
     */
    public Chapter(String chapterID, String chapterTitle, String thumbnail) {
        this.chapterID = chapterID;
        this.chapterTitle = chapterTitle;
        this.thumbnail = thumbnail;
    }

    public Chapter(String chapterID, String chapterTitle, String thumbnail, List<Media> media) {
        this.chapterID = chapterID;
        this.chapterTitle = chapterTitle;
        this.thumbnail = thumbnail;
        this.media = media;
    }

    protected Chapter(Parcel in) {
        chapterID = in.readString();
        chapterTitle = in.readString();
        thumbnail = in.readString();
        // Creates a new list, rebuilding each element through Media.CREATOR, so the copy does not
        // share its list with the object that was written.
        media = in.createTypedArrayList(Media.CREATOR);
    }

    /**
     * Android finds this through a public static field named CREATOR when rebuilding a Chapter
     * from a Parcel, including inside another object's typed list.
     */
    public static final Creator<Chapter> CREATOR = new Creator<Chapter>() {
        @Override
        public Chapter createFromParcel(Parcel in) {
            return new Chapter(in);
        }

        @Override
        public Chapter[] newArray(int size) {
            return new Chapter[size];
        }
    };

    public String getChapterID() {
        return chapterID;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public List<Media> getMedia() {
        return media;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Overwrites all four fields of an existing object, in the same order writeToParcel wrote
     * them.
     */
    public void readFromParcel(Parcel src) {
        this.chapterID = src.readString();
        this.chapterTitle = src.readString();
        this.thumbnail = src.readString();
        this.media = src.createTypedArrayList(Media.CREATOR);
    }

    public void setChapterID(String chapterID) {
        this.chapterID = chapterID;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public void setMedia(List<Media> media) {
        this.media = media;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chapterID);
        dest.writeString(chapterTitle);
        dest.writeString(thumbnail);
        dest.writeTypedList(media);
    }
}
