/*
 * Holds a reply that Gson maps from JSON, with a success flag, a play URL and a duration. All
 * three are kept as strings exactly as the JSON carries them, so a caller must parse the duration
 * itself before doing any arithmetic with it.
 */
package com.renmebex.xzdc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApsaraVOD {
    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("playurl")
    @Expose
    private String playurl;
    @SerializedName("duration")
    @Expose
    private String duration;

    public ApsaraVOD(String success, String playurl, String duration) {
        this.success = success;
        this.playurl = playurl;
        this.duration = duration;
    }

    public String getDuration() {
        return duration;
    }

    public String getPlayurl() {
        return playurl;
    }

    public String getSuccess() {
        return success;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setPlayurl(String playurl) {
        this.playurl = playurl;
    }

    public void setSuccess(String success) {
        this.success = success;
    }
}
