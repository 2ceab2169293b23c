package com.renmebex.xzdc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Not Parcelable, like Ebook. Only the donate dialogs of the adapters read it.
 */
public class Audio {
    @Expose
    @SerializedName("audio_id")
    private String audioID;
    @Expose
    @SerializedName("audio_title")
    private String title;
    @Expose
    @SerializedName("audio_description")
    private String description;
    @Expose
    @SerializedName("audio_url")
    private String audioURL;

    public String getAudioID() {
        return audioID;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAudioURL() {
        return audioURL;
    }
}
