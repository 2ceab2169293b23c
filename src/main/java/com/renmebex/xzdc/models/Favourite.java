/*
 * Holds one favourite record together with the details and counters of the media it points to.
 * Gson fills the fields from the JSON keys named in @SerializedName. writeToParcel flattens the
 * fields into an Android Parcel in a fixed order. The Parcel constructor, reached through CREATOR,
 * and readFromParcel read them back in that same order. Counters and dates stay strings exactly as
 * received, and active is the only boxed number.
 */
package com.renmebex.xzdc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields fall into two groups: favID, favCreated and active describe the favourite itself, and the
 * remaining fields describe the media item it refers to.
 */
public class Favourite implements Parcelable {

    @SerializedName("fav_id")
    @Expose
    private String favID;

    @SerializedName("fav_created")
    @Expose
    private String favCreated;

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
     * Assigns all fourteen fields. Most parameters share the String type, so swapping two of them,
     * such as viewCount and likeCount, still compiles but stores the wrong values.
     */
    public Favourite(String favID, String favCreated, Integer active, String mediaID, String mediaTitle, String mediaDescription, String mediaUrl, String mediaUrlAlt, String mediaThumbnail, String viewCount, String likeCount, String favouriteCount, String mediaType, String createdDate) {
        this.favID = favID;
        this.favCreated = favCreated;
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

    public String getFavCreated() {
        return favCreated;
    }

    public String getFavID() {
        return favID;
    }

    public String getFavouriteCount() {
        return favouriteCount;
    }

    public String getLikeCount() {
        return likeCount;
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

    public void setFavCreated(String favCreated) {
        this.favCreated = favCreated;
    }

    public void setFavID(String favID) {
        this.favID = favID;
    }

    public void setFavouriteCount(String favouriteCount) {
        this.favouriteCount = favouriteCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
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
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the parcel format. A Parcel carries no field names, so both readers
        // must follow this exact sequence, and one field out of place shifts every later value.
        dest.writeString(this.favID);
        dest.writeString(this.favCreated);
        // writeValue writes a type tag before the value, which lets a null Integer come back as
        // null; writeInt would need an unboxed int.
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
     * Refills an existing instance using the same sequence as the Parcel constructor. A field
     * added to writeToParcel must be added here and there, at the same position.
     */
    public void readFromParcel(Parcel source) {
        this.favID = source.readString();
        this.favCreated = source.readString();
        // The cast holds because this slot only ever receives an Integer or null from
        // writeToParcel.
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
     * Leaves every field null, for callers that fill the object through setters or readFromParcel.
     */
    public Favourite() {
    }

    protected Favourite(Parcel in) {
        this.favID = in.readString();
        this.favCreated = in.readString();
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
     * Android finds this public static field by name when rebuilding Favourite objects.
     * createFromParcel delegates to the Parcel constructor, and newArray only allocates an array
     * of nulls of the requested size.
     */
    public static final Creator<Favourite> CREATOR = new Creator<Favourite>() {
        @Override
        public Favourite createFromParcel(Parcel source) {
            return new Favourite(source);
        }

        @Override
        public Favourite[] newArray(int size) {
            return new Favourite[size];
        }
    };
}
