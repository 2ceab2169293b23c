/*
 * Carries a user profile together with the server's response outcome (success flag, error text and
 * two tokens), mapped from JSON by Gson through the @SerializedName keys and sent between Android
 * components as a Parcel. writeToParcel writes all 21 fields in one fixed order. The Parcel
 * constructor used by CREATOR and readFromParcel read them back in that same order, so adding or
 * moving a field means editing all three together. The three public constructors fill different
 * subsets of fields, and anything a constructor skips keeps Java's default of null, 0 or false.
 */
package com.renmebex.xzdc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable {

    @Expose
    @SerializedName("user_id")
    private String user_id;

    @Expose
    @SerializedName("fullname")
    private String fullname;

    @Expose
    @SerializedName("country")
    private String country;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("displayname")
    private String displayname;

    /**
     * Primitive int, so a JSON response without gender yields 0 rather than null. The same holds
     * for the other int fields, and for success, which defaults to false.
     */
    @Expose
    @SerializedName("gender")
    private int gender;

    @Expose
    @SerializedName("birthdate")
    private String birthdate;

    @Expose
    @SerializedName("telephone")
    private String telephone;

    @Expose
    @SerializedName("wechat_id")
    private String wechat_id;

    /**
     * Stored in the Parcel as a byte, 1 or 0, and turned back into true by the readers for any
     * non-zero byte.
     */
    @Expose
    @SerializedName("success")
    private boolean success;

    @Expose
    @SerializedName("token_jwt")
    private String tokenJWT;

    @Expose
    @SerializedName("token_google")
    private String tokenGoogle;

    @Expose
    @SerializedName("account_type")
    private String account_type;

    @Expose
    @SerializedName("account_level")
    private int account_level;

    @Expose
    @SerializedName("station_level")
    private int station_level;

    @Expose
    @SerializedName("gan_level")
    private int gan_level;

    @Expose
    @SerializedName("referral")
    private String referral;

    @Expose
    @SerializedName("notice")
    private int notice;

    @Expose
    @SerializedName("verified_email")
    private int verified_email;

    @Expose
    @SerializedName("error")
    private String error;

    @Expose
    @SerializedName("new_user")
    private int new_user;


    public int getAccount_level() {
        return account_level;
    }

    public String getAccount_type() {
        return account_type;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public String getCountry() {
        return country;
    }

    public String getDisplayname() {
        return displayname;
    }

    public String getEmail() {
        return email;
    }

    public String getError() {
        return error;
    }

    public String getFullname() {
        return fullname;
    }

    public int getGan_level() {
        return gan_level;
    }

    public int getGender() {
        return gender;
    }

    public int getNew_user() {
        return new_user;
    }

    public int getNotice() {
        return notice;
    }

    public String getReferral() {
        return referral;
    }

    public int getStation_level() {
        return station_level;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getTokenGoogle() {
        return tokenGoogle;
    }

    public String getTokenJWT() {
        return tokenJWT;
    }

    public String getUser_id() {
        return user_id;
    }

    public int getVerified_email() {
        return verified_email;
    }

    public String getWechat_id() {
        return wechat_id;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setAccount_level(int account_level) {
        this.account_level = account_level;
    }

    public void setAccount_type(String account_type) {
        this.account_type = account_type;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setGan_level(int gan_level) {
        this.gan_level = gan_level;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setNew_user(int new_user) {
        this.new_user = new_user;
    }

    public void setNotice(int notice) {
        this.notice = notice;
    }

    public void setReferral(String referral) {
        this.referral = referral;
    }

    public void setStation_level(int station_level) {
        this.station_level = station_level;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setTokenGoogle(String tokenGoogle) {
        this.tokenGoogle = tokenGoogle;
    }

    public void setTokenJWT(String tokenJWT) {
        this.tokenJWT = tokenJWT;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setVerified_email(int verified_email) {
        this.verified_email = verified_email;
    }

    public void setWechat_id(String wechat_id) {
        this.wechat_id = wechat_id;
    }

    /**
     * The parameter order differs from both the field order and the Parcel order: country comes
     * after telephone, and wechat_id comes before gender. Every field not in the parameter list,
     * such as email, account_type, the levels, notice, success and the tokens, stays at its
     * default of null, 0 or false.
     */
    public User(String user_id, String fullname, String displayname, String birthdate, String telephone, String country, String wechat_id, int gender) {
        this.user_id = user_id;
        this.fullname = fullname;
        this.displayname = displayname;
        this.birthdate = birthdate;
        this.telephone = telephone;
        this.wechat_id = wechat_id;
        this.gender = gender;
        this.country = country;
    }

    /**
     * Matches the 17-argument constructor below except that it takes no notice value, so notice
     * stays 0. success, error and both tokens are also left at false or null.
     */
    public User(String user_id, String fullname, String country, String email, String displayname, int gender, String birthdate, String telephone, String wechat_id, String account_type, int account_level, int station_level, int gan_level, String referral, int verified_email, int new_user) {
        this.user_id = user_id;
        this.fullname = fullname;
        this.country = country;
        this.email = email;
        this.displayname = displayname;
        this.gender = gender;
        this.birthdate = birthdate;
        this.telephone = telephone;
        this.wechat_id = wechat_id;
        this.account_type = account_type;
        this.account_level = account_level;
        this.station_level = station_level;
        this.gan_level = gan_level;
        this.referral = referral;
        this.verified_email = verified_email;
        this.new_user = new_user;
    }

    /**
     * Gives Gson and callers an empty instance whose fields are all null, 0 or false until they
     * are set.
     */
    public User() {
    }

    /**
     * Sets every profile field including notice. success, error, tokenJWT and tokenGoogle are not
     * parameters, so they stay false or null until their setters run.
     */
    public User(String user_id, String fullname, String country, String email, String displayname, int gender, String birthdate, String telephone, String wechat_id, String account_type, int account_level, int station_level, int gan_level, String referral, int notice, int verified_email, int new_user) {
        this.user_id = user_id;
        this.fullname = fullname;
        this.country = country;
        this.email = email;
        this.displayname = displayname;
        this.gender = gender;
        this.birthdate = birthdate;
        this.telephone = telephone;
        this.wechat_id = wechat_id;
        this.account_type = account_type;
        this.account_level = account_level;
        this.station_level = station_level;
        this.gan_level = gan_level;
        this.referral = referral;
        this.notice = notice;
        this.verified_email = verified_email;
        this.new_user = new_user;
    }

    /**
     * Each read must match the write at the same position in writeToParcel, in both order and
     * kind. For example, reading gender with readString instead of readInt would shift every value
     * after it.
     */
    protected User(Parcel in) {
        user_id = in.readString();
        fullname = in.readString();
        country = in.readString();
        email = in.readString();
        displayname = in.readString();
        gender = in.readInt();
        birthdate = in.readString();
        telephone = in.readString();
        wechat_id = in.readString();
        // Any non-zero byte counts as true, matching the 1 or 0 that writeToParcel writes for
        // success.
        success = in.readByte() != 0;
        tokenJWT = in.readString();
        tokenGoogle = in.readString();
        account_type = in.readString();
        account_level = in.readInt();
        station_level = in.readInt();
        gan_level = in.readInt();
        referral = in.readString();
        notice = in.readInt();
        verified_email = in.readInt();
        error = in.readString();
        new_user = in.readInt();
    }

    /**
     * Android calls createFromParcel to rebuild a User and newArray to allocate typed arrays, as
     * the Parcelable contract requires.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Returning 0 declares that the parcel holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_id);
        dest.writeString(fullname);
        dest.writeString(country);
        dest.writeString(email);
        dest.writeString(displayname);
        dest.writeInt(gender);
        dest.writeString(birthdate);
        dest.writeString(telephone);
        dest.writeString(wechat_id);
        // Example: success true is written as byte 1 and read back as 1 != 0, which gives true;
        // false is written as 0 and read back as false.
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeString(tokenJWT);
        dest.writeString(tokenGoogle);
        dest.writeString(account_type);
        dest.writeInt(account_level);
        dest.writeInt(station_level);
        dest.writeInt(gan_level);
        dest.writeString(referral);
        dest.writeInt(notice);
        dest.writeInt(verified_email);
        dest.writeString(error);
        dest.writeInt(new_user);
    }

    /**
     * Repeats the Parcel constructor's reads so an existing instance can be refilled in place;
     * this method, that constructor and writeToParcel must keep one order.
     */
    public void readFromParcel(Parcel in) {
        user_id = in.readString();
        fullname = in.readString();
        country = in.readString();
        email = in.readString();
        displayname = in.readString();
        gender = in.readInt();
        birthdate = in.readString();
        telephone = in.readString();
        wechat_id = in.readString();
        success = in.readByte() != 0;
        tokenJWT = in.readString();
        tokenGoogle = in.readString();
        account_type = in.readString();
        account_level = in.readInt();
        station_level = in.readInt();
        gan_level = in.readInt();
        referral = in.readString();
        notice = in.readInt();
        verified_email = in.readInt();
        error = in.readString();
        new_user = in.readInt();
    }
}
