package com.renmebex.xzdc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * JSON body of registerUser. Each constructor fills the fields of one sign-up type; Gson leaves
 * out the fields that stay null, while gender is always sent (0 unless WeChat gives one).
 */
public class RegisterRequest {

    @Expose
    @SerializedName("user_id")
    private String user_id;

    @Expose
    @SerializedName("fullname")
    private String fullname;

    @Expose
    @SerializedName("displayname")
    private String displayname;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("password")
    private String password;

    @Expose
    @SerializedName("phone")
    private String phone;

    @Expose
    @SerializedName("country")
    private String country;

    @Expose
    @SerializedName("gender")
    private int gender;

    @Expose
    @SerializedName("photo")
    private String photo;

    @Expose
    @SerializedName("account_type")
    private String account_type;

    /**
     * XZDC sign-up with email and password.
     */
    public RegisterRequest(String fullname, String email, String password, String phone, String country, String account_type) {
        this.fullname = fullname;
        this.email = email;
        this.password = password;
        this.phone = phone;
        this.country = country;
        this.account_type = account_type;
    }

    /**
     * GOOGLE sign-up; user_id is the Google account id.
     */
    public RegisterRequest(String user_id, String displayname, String email, String photo, String account_type) {
        this.user_id = user_id;
        this.displayname = displayname;
        this.email = email;
        this.photo = photo;
        this.account_type = account_type;
    }

    /**
     * WECHAT sign-up; user_id is the WeChat unionid.
     */
    public RegisterRequest(String user_id, String displayname, int gender, String country, String account_type) {
        this.user_id = user_id;
        this.displayname = displayname;
        this.gender = gender;
        this.country = country;
        this.account_type = account_type;
    }
}
