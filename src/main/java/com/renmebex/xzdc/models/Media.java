/*
 * Carries one media item's details, filled either by Gson from JSON keys such as media_id or by
 * one of its constructors, and passed between Android components as a Parcelable. Every field is a
 * String, counts and dates included, so callers parse numbers themselves. writeToParcel writes the
 * twelve fields in one fixed order, and the Parcel constructor, readFromParcel and the CREATOR
 * each read them back in that same order. Adding, removing or moving a field means changing all
 * four together, or later fields receive the wrong values.
 */
package com.renmebex.xzdc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

public class Media implements Parcelable {
        @Expose
        @SerializedName("media_id")
        private String mediaID;
        @Expose
        @SerializedName("media_title")
        private String mediaTitle;
        @Expose
        @SerializedName("media_description")
        private String mediaDescription;
        @Expose
        @SerializedName("media_url")
        private String mediaUrl;
        @Expose
        @SerializedName("media_url_alt")
        private String mediaUrlAlt;
        /**
         * View, like and favourite counts are kept as text exactly as received, so a value such as
         * "12" must be parsed before any arithmetic and is null if the key was absent.
         */
        @Expose
        @SerializedName("view_count")
        private String viewCount;
        @Expose
        @SerializedName("like_count")
        private String likeCount;
        @Expose
        @SerializedName("favourite_count")
        private String favouriteCount;

        @Expose
        @SerializedName("chapter_title")
        private String chapterTitle;
        @Expose
        @SerializedName("media_type")
        private String mediaType;
        @Expose
        @SerializedName("media_thumbnail")
        private String mediaThumbnail;
        @Expose
        @SerializedName("created_date")
        private String createdDate;

    /**
     * Reads the twelve strings in the order writeToParcel wrote them; the CREATOR below does not
     * call this constructor, so it only runs when a subclass or code in this package calls it.
     */
    protected Media(Parcel in) {
        mediaID = in.readString();
        mediaTitle = in.readString();
        mediaDescription = in.readString();
        mediaUrl = in.readString();
        mediaUrlAlt = in.readString();
        viewCount = in.readString();
        likeCount = in.readString();
        favouriteCount = in.readString();
        chapterTitle = in.readString();
        mediaType = in.readString();
        mediaThumbnail = in.readString();
        createdDate = in.readString();
    }

    public Media(String mediaID, String mediaTitle, String mediaDescription, String mediaUrl, String mediaUrlAlt, String viewCount, String likeCount, String favouriteCount, String chapterTitle, String mediaType, String mediaThumbnail, String createdDate) {
        this.mediaID = mediaID;
        this.mediaTitle = mediaTitle;
        this.mediaDescription = mediaDescription;
        this.mediaUrl = mediaUrl;
        this.mediaUrlAlt = mediaUrlAlt;
        this.viewCount = viewCount;
        this.likeCount = likeCount;
        this.favouriteCount = favouriteCount;
        this.chapterTitle = chapterTitle;
        this.mediaType = mediaType;
        this.mediaThumbnail = mediaThumbnail;
        this.createdDate = createdDate;
    }

    /**
     * Shorter form that leaves chapterTitle, mediaThumbnail and createdDate null; mediaType is the
     * last parameter here but the tenth in the full constructor.
     */
    public Media(String mediaID, String mediaTitle, String mediaDescription, String mediaUrl, String mediaUrlAlt, String viewCount, String likeCount, String favouriteCount, String mediaType) {
        this.mediaID = mediaID;
        this.mediaTitle = mediaTitle;
        this.mediaDescription = mediaDescription;
        this.mediaUrl = mediaUrl;
        this.mediaUrlAlt = mediaUrlAlt;
        this.viewCount = viewCount;
        this.likeCount = likeCount;
        this.favouriteCount = favouriteCount;
        this.mediaType = mediaType;
    }

    /**
     * Needed by the CREATOR, which creates an empty instance and then assigns each field directly.
     */
    public Media() {
    }

    public String getChapterTitle() {
        return chapterTitle;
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

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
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
     * Returns 0 because the object holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel.writeString accepts null and readString gives null back for it, so unset fields
     * survive the round trip; the flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mediaID);
        parcel.writeString(mediaTitle);
        parcel.writeString(mediaDescription);
        parcel.writeString(mediaUrl);
        parcel.writeString(mediaUrlAlt);
        parcel.writeString(viewCount);
        parcel.writeString(likeCount);
        parcel.writeString(favouriteCount);
        parcel.writeString(chapterTitle);
        parcel.writeString(mediaType);
        parcel.writeString(mediaThumbnail);
        parcel.writeString(createdDate);

    }


    /**
     * Overwrites this instance's fields in place from a parcel laid out by writeToParcel; it is
     * not part of the Parcelable interface and has to be called explicitly.
     */
    public void readFromParcel(Parcel in) {
        mediaID = in.readString();
        mediaTitle = in.readString();
        mediaDescription = in.readString();
        mediaUrl = in.readString();
        mediaUrlAlt = in.readString();
        viewCount = in.readString();
        likeCount = in.readString();
        favouriteCount = in.readString();
        chapterTitle = in.readString();
        mediaType = in.readString();
        mediaThumbnail = in.readString();
        createdDate = in.readString();

    }

    /**
     * Android looks up this static field, which must be named CREATOR, to rebuild Media objects;
     * createFromParcel repeats the Parcel constructor's read order instead of calling it.
     */
    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            Media media = new Media();
            media.mediaID = in.readString();
            media.mediaTitle = in.readString();
            media.mediaDescription = in.readString();
            media.mediaUrl = in.readString();
            media.mediaUrlAlt = in.readString();
            media.viewCount = in.readString();
            media.likeCount = in.readString();
            media.favouriteCount = in.readString();
            media.chapterTitle = in.readString();
            media.mediaType = in.readString();
            media.mediaThumbnail = in.readString();
            media.createdDate = in.readString();

            return media;
        }

        @Override
        public Media[] newArray(int i) {
            return new Media[i];
        }
    };

}
