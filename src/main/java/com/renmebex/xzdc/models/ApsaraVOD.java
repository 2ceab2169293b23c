package com.renmebex.xzdc.models;

import E3.a_2;
import E3.c_2;

/**
 * Holds success, playurl and duration exactly as strings, so callers must parse success and
 * duration themselves.
 */
public class ApsaraVOD {
    @c_2("success")
    @a_2
    private String success;
    @c_2("playurl")
    @a_2
    private String playurl;
    @c_2("duration")
    @a_2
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
