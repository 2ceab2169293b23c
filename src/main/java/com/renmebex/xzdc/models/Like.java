/*
 * Holds one like record together with the details and counters of the media it refers to. Gson
 * fills the fields from the keys in @SerializedName. The object can cross Android component
 * boundaries as a Parcel: writeToParcel writes the fourteen fields in a fixed order. The Parcel
 * constructor, called by CREATOR, and readFromParcel read them in that order. Apart from the boxed
 * active flag, every value is kept as the string the server sent.
 */
package com.renmebex.xzdc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * likeID, likeCreated and active describe the like itself; the fields from mediaID on describe the
 * media item it targets.
 */
public class Like implements Parcelable {

    @SerializedName("like_id")
    @Expose
    private String likeID;

    @SerializedName("like_created")
    @Expose
    private String likeCreated;

    /**
     * Boxed Integer, so a missing or null "active" key stays null instead of 0. The parcel code
     * uses writeValue and readValue to keep that null.
     */
    @SerializedName("active")
    @Expose
    private Integer active;

    @SerializedName("media_id")
    @Expose
    private String mediaID;

    @SerializedName("media_title")
    @Expose
    private String mediaTitle;

    @SerializedName("media_description")
    @Expose
    private String mediaDescription;

    @SerializedName("media_url")
    @Expose
    private String mediaUrl;

    @SerializedName("media_url_alt")
    @Expose
    private String mediaUrlAlt;

    @SerializedName("media_thumbnail")
    @Expose
    private String mediaThumbnail;

    /**
     * The counters are strings, so numeric use needs parsing first; as text, "100" sorts before
     * "20".
     */
    @SerializedName("view_count")
    @Expose
    private String viewCount;

    @SerializedName("like_count")
    @Expose
    private String likeCount;

    @SerializedName("favourite_count")
    @Expose
    private String favouriteCount;

    @SerializedName("media_type")
    @Expose
    private String mediaType;

    @SerializedName("created_date")
    @Expose
    private String createdDate;

    /**
     * Assigns all fourteen fields in declaration order. Most parameters are Strings, so passing
     * likeCreated and createdDate in swapped positions compiles but stores each in the other's
     * field.
     */
    public Like(String likeID, String likeCreated, Integer active, String mediaID, String mediaTitle, String mediaDescription, String mediaUrl, String mediaUrlAlt, String mediaThumbnail, String viewCount, String likeCount, String favouriteCount, String mediaType, String createdDate) {
        this.likeID = likeID;
        this.likeCreated = likeCreated;
        this.active = active;
        this.mediaID = mediaID;
        this.mediaTitle = mediaTitle;
        this.mediaDescription = mediaDescription;
        this.mediaUrl = mediaUrl;
        this.mediaUrlAlt = mediaUrlAlt;
        this.mediaThumbnail = mediaThumbnail;
        this.viewCount = viewCount;
        this.likeCount = likeCount;
        this.favouriteCount = favouriteCount;
        this.mediaType = mediaType;
        this.createdDate = createdDate;
    }

    public Integer getActive() {
        return active;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getFavouriteCount() {
        return favouriteCount;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public String getLikeCreated() {
        return likeCreated;
    }

    public String getLikeID() {
        return likeID;
    }

    public String getMediaDescription() {
        return mediaDescription;
    }

    public String getMediaID() {
        return mediaID;
    }

    public String getMediaThumbnail() {
        return mediaThumbnail;
    }

    public String getMediaTitle() {
        return mediaTitle;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getMediaUrlAlt() {
        return mediaUrlAlt;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setActive(Integer active) {
        this.active = active;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setFavouriteCount(String favouriteCount) {
        this.favouriteCount = favouriteCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public void setLikeCreated(String likeCreated) {
        this.likeCreated = likeCreated;
    }

    public void setLikeID(String likeID) {
        this.likeID = likeID;
    }

    public void setMediaDescription(String mediaDescription) {
        this.mediaDescription = mediaDescription;
    }

    public void setMediaID(String mediaID) {
        this.mediaID = mediaID;
    }

    public void setMediaThumbnail(String mediaThumbnail) {
        this.mediaThumbnail = mediaThumbnail;
    }

    public void setMediaTitle(String mediaTitle) {
        this.mediaTitle = mediaTitle;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setMediaUrlAlt(String mediaUrlAlt) {
        this.mediaUrlAlt = mediaUrlAlt;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence defines the parcel layout. A Parcel holds no field names, so both readers
        // must read the fields in exactly this order, and one slot out of place corrupts every
        // later field.
        dest.writeString(this.likeID);
        dest.writeString(this.likeCreated);
        // writeValue writes a type tag followed by the value, so null is written as such and comes
        // back as null.
        dest.writeValue(this.active);
        dest.writeString(this.mediaID);
        dest.writeString(this.mediaTitle);
        dest.writeString(this.mediaDescription);
        dest.writeString(this.mediaUrl);
        dest.writeString(this.mediaUrlAlt);
        dest.writeString(this.mediaThumbnail);
        dest.writeString(this.viewCount);
        dest.writeString(this.likeCount);
        dest.writeString(this.favouriteCount);
        dest.writeString(this.mediaType);
        dest.writeString(this.createdDate);
    }

    /**
     * Refills an existing instance in writeToParcel's order. Any change to the field list must be
     * made here, in writeToParcel and in the Parcel constructor at the same position.
     */
    public void readFromParcel(Parcel source) {
        this.likeID = source.readString();
        this.likeCreated = source.readString();
        // The cast holds because writeToParcel puts only an Integer or null in this slot.
        this.active = (Integer) source.readValue(Integer.class.getClassLoader());
        this.mediaID = source.readString();
        this.mediaTitle = source.readString();
        this.mediaDescription = source.readString();
        this.mediaUrl = source.readString();
        this.mediaUrlAlt = source.readString();
        this.mediaThumbnail = source.readString();
        this.viewCount = source.readString();
        this.likeCount = source.readString();
        this.favouriteCount = source.readString();
        this.mediaType = source.readString();
        this.createdDate = source.readString();
    }

    /**
     * Leaves every field null, for code that fills the object with setters or readFromParcel.
     */
    public Like() {
    }

    protected Like(Parcel in) {
        this.likeID = in.readString();
        this.likeCreated = in.readString();
        this.active = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mediaID = in.readString();
        this.mediaTitle = in.readString();
        this.mediaDescription = in.readString();
        this.mediaUrl = in.readString();
        this.mediaUrlAlt = in.readString();
        this.mediaThumbnail = in.readString();
        this.viewCount = in.readString();
        this.likeCount = in.readString();
        this.favouriteCount = in.readString();
        this.mediaType = in.readString();
        this.createdDate = in.readString();
    }

    /**
     * Android looks up this public static field to rebuild Like objects from a Parcel.
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array of nulls
     * of the given size.
     */
    public static final Parcelable.Creator<Like> CREATOR = new Parcelable.Creator<Like>() {
        @Override
        public Like createFromParcel(Parcel source) {
            return new Like(source);
        }

        @Override
        public Like[] newArray(int size) {
            return new Like[size];
        }
    };
}
