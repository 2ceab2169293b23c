/*
 * A mutable holder that pairs a user id with a Gmail address, set through the constructor or the
 * setters and read back through the getters.
 */
package com.renmebex.xzdc.unused;

public class LoginGoogleRequest {
    private String user_id, gmail;

    public LoginGoogleRequest(String user_id, String gmail){
        this.user_id = user_id;
        this.gmail = gmail;
    }
    public String getGmail() {
        return gmail;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setGmail(String gmail) {
        this.gmail = gmail;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
