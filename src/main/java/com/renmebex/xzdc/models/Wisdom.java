package com.renmebex.xzdc.models;

import E3.Exposed;
import E3.JsonKey;

/**
 * Unlike the other models here, not Parcelable, and its only constructor needs all three values.
 */
public class Wisdom {

    @Exposed
    @JsonKey("mood")
    String mood;

    @Exposed
    @JsonKey("quote")
    String quote;

    @Exposed
    @JsonKey("author")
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
