/*
 * Represents one action question with its positive and negative answer texts and the answer state
 * chosen for it. Gson fills question, positive and negative from JSON. The isChecked, isYes and
 * isNo flags and itemType have no annotations and are set in code, through a constructor or the
 * setters. All of this state travels through a Parcel: booleans as single bytes and itemType as
 * its ordinal, read back in the written order.
 */
package com.renmebex.xzdc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

public class GanAction implements Parcelable {

    @SerializedName("question")
    @Expose
    private String question;
    @SerializedName("positive")
    @Expose
    private String positive;
    @SerializedName("negative")
    @Expose
    private String negative;
    /**
     * These flags are independent of one another, so nothing here stops isYes and isNo from both
     * being true. Code that treats them as one choice must clear the other flag itself.
     */
    private boolean isChecked;
    private boolean isYes;
    private boolean isNo;

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    /**
     * Carries no Gson annotations, so it stays null unless the four-argument constructor or
     * setItemType sets it. A null value is written to the parcel as -1.
     */
    private ItemType itemType;

    public enum ItemType {
        POSITIVE, NEGATIVE
    }

    /**
     * Leaves the three flags false and itemType null.
     */
    public GanAction(String question, String positive, String negative){
        this.question = question;
        this.positive = positive;
        this.negative = negative;
    }

    public GanAction(String question, String positive, String negative, ItemType itemType) {
        this.question = question;
        this.positive = positive;
        this.negative = negative;
        this.itemType = itemType;
    }

    /**
     * Leaves positive, negative and itemType null; only the question text and the answer flags are
     * set.
     */
    public GanAction(String question, boolean isChecked, boolean isYes, boolean isNo) {
        this.question = question;
        this.isChecked = isChecked;
        this.isYes = isYes;
        this.isNo = isNo;
    }

    public ItemType getItemType() { return itemType; }

    public void setNegative(String negative) {
        this.negative = negative;
    }

    public String getNegative(){
        return negative;
    }

    public void setPositive(String positive) {
        this.positive = positive;
    }

    public String getPositive(){
        return positive;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestion(){
        return question;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isNo() {
        return isNo;
    }

    public boolean isYes() {
        return isYes;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setNo(boolean no) {
        isNo = no;
    }

    public void setYes(boolean yes) {
        isYes = yes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.question);
        dest.writeString(this.positive);
        dest.writeString(this.negative);
        // Each boolean is written as one byte, 1 for true and 0 for false, and the readers treat
        // any non-zero byte as true.
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isYes ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isNo ? (byte) 1 : (byte) 0);
        // NEGATIVE has ordinal 1, so it is written as 1 and read back as ItemType.values()[1],
        // which is NEGATIVE again. Reordering or inserting constants changes what a written
        // ordinal decodes to.
        dest.writeInt(this.itemType == null ? -1 : this.itemType.ordinal());
    }

    /**
     * Refills this instance in the same order that writeToParcel uses; it must stay in step with
     * the Parcel constructor below.
     */
    public void readFromParcel(Parcel source) {
        this.question = source.readString();
        this.positive = source.readString();
        this.negative = source.readString();
        this.isChecked = source.readByte() != 0;
        this.isYes = source.readByte() != 0;
        this.isNo = source.readByte() != 0;
        int tmpItemType = source.readInt();
        this.itemType = tmpItemType == -1 ? null : ItemType.values()[tmpItemType];
    }

    protected GanAction(Parcel in) {
        this.question = in.readString();
        this.positive = in.readString();
        this.negative = in.readString();
        this.isChecked = in.readByte() != 0;
        this.isYes = in.readByte() != 0;
        this.isNo = in.readByte() != 0;
        int tmpItemType = in.readInt();
        this.itemType = tmpItemType == -1 ? null : ItemType.values()[tmpItemType];
    }

    /**
     * Android reads this public static field to rebuild GanAction objects from a Parcel through
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<GanAction> CREATOR = new Parcelable.Creator<GanAction>() {
        @Override
        public GanAction createFromParcel(Parcel source) {
            return new GanAction(source);
        }

        @Override
        public GanAction[] newArray(int size) {
            return new GanAction[size];
        }
    };
}
