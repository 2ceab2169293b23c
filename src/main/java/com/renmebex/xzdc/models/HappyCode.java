/*
 * Holds an account level, a happy_title string and a book_cover string, which Gson fills from
 * account_level, happy_title and book_cover.
 */
package com.renmebex.xzdc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HappyCode {

    @SerializedName("account_level")
    @Expose
    private int account_level;

    @SerializedName("happy_title")
    @Expose
    private String happy_title;

    @SerializedName("book_cover")
    @Expose
    private String book_cover;

    /**
     * Sets only the two strings. account_level stays 0 until setAccount_level or Gson assigns it,
     * and a JSON body without that key also leaves it at 0.
     */
    public HappyCode(String happy_title, String book_cover) {
        this.happy_title = happy_title;
        this.book_cover = book_cover;
    }

    public int getAccount_level() {
        return account_level;
    }

    public String getBook_cover() {
        return book_cover;
    }

    public String getHappy_title() {
        return happy_title;
    }

    public void setAccount_level(int account_level) {
        this.account_level = account_level;
    }

    public void setBook_cover(String book_cover) {
        this.book_cover = book_cover;
    }

    public void setHappy_title(String happy_title) {
        this.happy_title = happy_title;
    }
}
