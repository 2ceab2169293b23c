/*
 * Holds one quote with its mood and author, mapped by Gson from the JSON keys mood, quote and
 * author. It is not Parcelable, and its only constructor takes all three values.
 */
package com.renmebex.xzdc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Wisdom {

    @Expose
    @SerializedName("mood")
    String mood;

    @Expose
    @SerializedName("quote")
    String quote;

    @Expose
    @SerializedName("author")
    String author;

    public String getMood() {
        return mood;
    }

    public String getQuote() {
        return quote;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setMood(String mood) {
        this.mood = mood;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public Wisdom(String mood, String quote, String author) {
        this.mood = mood;
        this.quote = quote;
        this.author = author;
    }
}
