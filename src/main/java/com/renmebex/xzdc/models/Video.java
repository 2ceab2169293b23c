package com.renmebex.xzdc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Not Parcelable, like Ebook. Only the donate dialogs of the adapters read it.
 */
public class Video {
    @Expose
    @SerializedName("video_id")
    private String videoID;
    @Expose
    @SerializedName("video_title")
    private String title;
    @Expose
    @SerializedName("video_description")
    private String description;
    @Expose
    @SerializedName("video_url")
    private String videoURL;

    public String getVideoID() {
        return videoID;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getVideoURL() {
        return videoURL;
    }
}
