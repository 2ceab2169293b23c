package com.renmebex.xzdc.models;

import E3.ApiField;
import E3.ApiName;

/**
 * One test result. The positive and negative counts are primitive ints, so they default to 0 and
 * are never null. The test date is kept as text.
 */
public class GanHistory {

    @ApiName("positive")
    @ApiField
    int positive;
    @ApiName("negative")
    @ApiField
    int negative;
    @ApiName("test_date")
    @ApiField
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
