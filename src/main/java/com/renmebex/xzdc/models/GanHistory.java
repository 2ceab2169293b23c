/*
 * Holds the result of one test: the count of positive answers, the count of negative answers and
 * the test date string, which Gson reads from positive, negative and test_date.
 */
package com.renmebex.xzdc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GanHistory {

    /**
     * These fields are package-private primitives, so a key missing from the JSON leaves its count
     * at 0.
     */
    @SerializedName("positive")
    @Expose
    int positive;
    @SerializedName("negative")
    @Expose
    int negative;
    @SerializedName("test_date")
    @Expose
    String testDate;

    public GanHistory(int positive, int negative, String testDate) {
        this.positive = positive;
        this.negative = negative;
        this.testDate = testDate;
    }

    public int getNegative() {
        return negative;
    }

    public int getPositive() {
        return positive;
    }

    public String getTestDate() {
        return testDate;
    }

    public void setNegative(int negative) {
        this.negative = negative;
    }

    public void setPositive(int positive) {
        this.positive = positive;
    }

    public void setTestDate(String testDate) {
        this.testDate = testDate;
    }
}
