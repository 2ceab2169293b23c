/*
 * An ebook record mapped from JSON by Gson, plus a shrink flag held for display. Five fields carry
 * @Expose and three do not (id, created_date and updated_date), so a Gson instance built to
 * require @Expose fills only the five. The constructor also sets only those five. Until a Gson
 * mapping fills them, id stays 0 and the two dates stay null, and none of the three has a setter.
 */
package com.renmebex.xzdc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Ebook {
    @Expose
    @SerializedName("ebook_id")
    private String ebookID;
    @Expose
    @SerializedName("ebook_title")
    private String title;
    @Expose
    @SerializedName("ebook_description")
    private String description;
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("ebook_url")
    private String bookURL;
    @Expose
    @SerializedName("view_count")
    private int viewCount;
    @SerializedName("created_date")
    private String created_date;
    @SerializedName("updated_date")
    private String updated_date;
    /**
     * Starts true for every new object. Only setShrink changes it, and it has no matching JSON
     * name.
     */
    private boolean isShrink = true;

    public Ebook(String ebookID, String title, String description, String bookURL, int viewCount) {
        this.ebookID = ebookID;
        this.title = title;
        this.description = description;
        this.bookURL = bookURL;
        this.viewCount = viewCount;
    }

    public String getBookURL() {
        return bookURL;
    }

    public String getCreated_date() {
        return created_date;
    }

    public String getDescription() {
        return description;
    }

    public String getEbookID() {
        return ebookID;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdated_date() {
        return updated_date;
    }

    public int getViewCount() {
        return viewCount;
    }

    public boolean isShrink() {
        return isShrink;
    }

    public void setBookURL(String bookURL) {
        this.bookURL = bookURL;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEbookID(String ebookID) {
        this.ebookID = ebookID;
    }

    public void setShrink(boolean shrink) {
        isShrink = shrink;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }
}
