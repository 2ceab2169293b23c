/*
 * Holds one medal's title, an int image value and whether the medal has been achieved. The setters
 * can change any of the three after construction, and the class has no JSON or parcel support.
 */
package com.renmebex.xzdc.models;

public class Medal {

    String title;
    int imageUrl;
    boolean isAchieved;

    public Medal(String title, int imageUrl, boolean achieved) {
        this.title = title;
        this.imageUrl = imageUrl;
        isAchieved = achieved;
    }

    public int getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAchieved() {
        return isAchieved;
    }

    public void setAchieved(boolean achieved) {
        isAchieved = achieved;
    }

    public void setImageUrl(int imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
