/*
 * Holds one slider entry: an image URL and title mapped by Gson from url and title, plus a
 * description, an item type and a Media, which are set only through constructors or setters. The
 * class is neither Parcelable nor otherwise serialized here.
 */
package com.renmebex.xzdc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SliderItem {

    @Expose
    @SerializedName("url")
    private String imageURL;
    @Expose
    @SerializedName("title")
    private String imageTitle;
    private String description;
    private String itemType;
    private Media media;

    public SliderItem(String imageURL, String description, String itemType, Media media) {
        this.imageURL = imageURL;
        this.description = description;
        this.itemType = itemType;
        this.media = media;
    }

    public String getDescription() {
        return description;
    }

    public String getImageTitle() {
        return imageTitle;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getItemType() {
        return itemType;
    }

    public Media getMedia() {
        return media;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageTitle(String imageTitle) {
        this.imageTitle = imageTitle;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    /**
     * Takes the title first and the URL second, the reverse of the other constructors, which all
     * start with the URL.
     */
    public SliderItem(String imageTitle, String imageURL) {
        this.imageTitle = imageTitle;
        this.imageURL = imageURL;
    }

    public SliderItem(String imageURL, String description, String itemType) {
        this.imageURL = imageURL;
        this.description = description;
        this.itemType = itemType;
    }

    /**
     * A literal null as the third argument matches both this and the three-String constructor, so
     * such a call must cast it to pick one.
     */
    public SliderItem(String imageURL, String description, Media media) {
        this.imageURL = imageURL;
        this.description = description;
        this.media = media;
    }
}
