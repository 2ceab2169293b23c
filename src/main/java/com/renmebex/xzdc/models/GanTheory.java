/*
 * Represents one theory question with its positive and negative answer texts, an ItemType read
 * from question_type, and the answer state shown for it. Gson reads question, positive, negative
 * and question_type. The isChecked, isEnabled, isYes, isNo and isWrong flags are set in code.
 * writeToParcel moves the texts, four of the flags and the type ordinal in one fixed order, and
 * the Parcel constructor and readFromParcel repeat that order.
 */
package com.renmebex.xzdc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

public class GanTheory implements Parcelable {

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
     * These flags are set through the setters or the six-argument constructor. They are
     * independent, so nothing here stops isYes and isNo from both being true.
     */
    private boolean isChecked;
    private boolean isEnabled;
    private boolean isYes;
    private boolean isNo;

    /**
     * Gson matches the JSON string against the constant names, so "IMAGEPOS" becomes IMAGEPOS; a
     * string that matches no constant leaves the field null.
     */
    @SerializedName("question_type")
    @Expose
    private ItemType itemType;
    /**
     * writeToParcel does not write this field, so an instance rebuilt from a Parcel starts with
     * false here.
     */
    private boolean isWrong = false;

    public enum ItemType {
        POSITIVE, NEGATIVE, IMAGEPOS, IMAGENEG
    }

    public GanTheory(String question, String positive, String negative) {
        this.question = question;
        this.positive = positive;
        this.negative = negative;
    }
    public GanTheory(String question, String positive, String negative, ItemType itemType) {
        this.question = question;
        this.positive = positive;
        this.negative = negative;
        this.itemType = itemType;
    }

    /**
     * Leaves positive and negative null; it sets the question, the flags and the type, but not
     * isWrong.
     */
    public GanTheory(String question, boolean isChecked, boolean isEnabled, boolean isYes, boolean isNo, ItemType itemType){
        this.question = question;
        this.isChecked = isChecked;
        this.isEnabled = isEnabled;
        this.isYes = isYes;
        this.isNo = isNo;
        this.itemType = itemType;
    }

    /**
     * Builds an item that only has a type: every text stays null and every flag false.
     */
    public GanTheory(ItemType itemType){
        this.itemType = itemType;
    }
    public void setNegative(String negative){
        this.negative = negative;
    }

    public String getNegative() {
        return negative;
    }

    public void setPositive(String positive){
        this.positive = positive;
    }

    public String getPositive() {
        return positive;
    }

    public void setQuestion(String question){
        this.question = question;
    }

    public String getQuestion() {
        return question;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isWrong() {
        return isWrong;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public boolean isNo() {
        return isNo;
    }

    public void setNo(boolean no) {
        isNo = no;
    }

    public void setWrong(boolean wrong) {
        isWrong = wrong;
    }

    public boolean isYes() {
        return isYes;
    }

    public void setYes(boolean yes) {
        isYes = yes;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public ItemType getItemType() { return itemType; }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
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
        // Writes one byte per flag, 1 or 0, in the order isChecked, isEnabled, isYes, isNo; both
        // readers follow the same order.
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isYes ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isNo ? (byte) 1 : (byte) 0);
        // IMAGENEG has ordinal 3, so 3 is written and values()[3] restores IMAGENEG, while null is
        // written as -1. Reordering the constants changes what a written ordinal decodes to.
        dest.writeInt(this.itemType == null ? -1 : this.itemType.ordinal());
    }

    /**
     * Refills this instance in writeToParcel's order. isWrong keeps whatever value it had, since
     * it is not in the parcel.
     */
    public void readFromParcel(Parcel source) {
        this.question = source.readString();
        this.positive = source.readString();
        this.negative = source.readString();
        this.isChecked = source.readByte() != 0;
        this.isEnabled = source.readByte() != 0;
        this.isYes = source.readByte() != 0;
        this.isNo = source.readByte() != 0;
        int tmpItemType = source.readInt();
        this.itemType = tmpItemType == -1 ? null : ItemType.values()[tmpItemType];
    }

    protected GanTheory(Parcel in) {
        this.question = in.readString();
        this.positive = in.readString();
        this.negative = in.readString();
        this.isChecked = in.readByte() != 0;
        this.isEnabled = in.readByte() != 0;
        this.isYes = in.readByte() != 0;
        this.isNo = in.readByte() != 0;
        int tmpItemType = in.readInt();
        this.itemType = tmpItemType == -1 ? null : ItemType.values()[tmpItemType];
    }

    /**
     * Android reads this public static field to rebuild GanTheory objects, delegating to the
     * Parcel constructor.
     */
    public static final Creator<GanTheory> CREATOR = new Creator<GanTheory>() {
        @Override
        public GanTheory createFromParcel(Parcel source) {
            return new GanTheory(source);
        }

        @Override
        public GanTheory[] newArray(int size) {
            return new GanTheory[size];
        }
    };
}
