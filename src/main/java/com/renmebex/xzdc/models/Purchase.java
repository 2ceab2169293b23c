/*
 * Describes one purchase linking a user id to a media id with a purchase key and an amount, read
 * from JSON by Gson or passed between components as a Parcelable. The two ids, the media id and
 * the key are strings and the amount is a double. writeToParcel writes four strings then one
 * double. The Parcel constructor, readFromParcel and the CREATOR all read that same sequence.
 */
package com.renmebex.xzdc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

public class Purchase implements Parcelable{

    @Expose
    @SerializedName("purchase_id")
    private String purchaseID;
    @Expose
    @SerializedName("user_id")
    private String userID;
    @Expose
    @SerializedName("media_id")
    private String mediaID;
    @Expose
    @SerializedName("purchase_key")
    private String purchaseKey;
    /**
     * A primitive double, so a JSON object without an amount key leaves it at 0.0 rather than
     * null, and a zero amount cannot be told apart from a missing one.
     */
    @Expose
    @SerializedName("amount")
    private double amount;

    protected Purchase(Parcel in) {
        purchaseID = in.readString();
        userID = in.readString();
        mediaID = in.readString();
        purchaseKey = in.readString();
        amount = in.readDouble();
    }

    public Purchase(String purchaseID, String userID, String mediaID, String purchaseKey, double amount) {
        this.purchaseID = purchaseID;
        this.userID = userID;
        this.mediaID = mediaID;
        this.purchaseKey = purchaseKey;
        this.amount = amount;
    }

    /**
     * Used by the CREATOR, which fills the fields itself, and available for Gson or setter-based
     * construction.
     */
    public Purchase() {
    }

    public double getAmount() {
        return amount;
    }

    public String getMediaID() {
        return mediaID;
    }

    public String getPurchaseID() {
        return purchaseID;
    }

    public String getPurchaseKey() {
        return purchaseKey;
    }

    public String getUserID() {
        return userID;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setMediaID(String mediaID) {
        this.mediaID = mediaID;
    }

    public void setPurchaseID(String purchaseID) {
        this.purchaseID = purchaseID;
    }

    public void setPurchaseKey(String purchaseKey) {
        this.purchaseKey = purchaseKey;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(purchaseID);
        parcel.writeString(userID);
        parcel.writeString(mediaID);
        parcel.writeString(purchaseKey);
        // Written last, so it must be read with readDouble after the four strings, as all three
        // readers do.
        parcel.writeDouble(amount);
    }

    public void readFromParcel(Parcel in) {
        purchaseID = in.readString();
        userID = in.readString();
        mediaID = in.readString();
        purchaseKey = in.readString();
        amount = in.readDouble();
    }

    /**
     * Builds the object through the empty constructor and direct field assignment, duplicating the
     * Parcel constructor's read order, so both must be kept in step with writeToParcel.
     */
    public static final Creator<Purchase> CREATOR = new Creator<Purchase>() {
        @Override
        public Purchase createFromParcel(Parcel in) {
            Purchase purchase = new Purchase();
            purchase.purchaseID = in.readString();
            purchase.userID = in.readString();
            purchase.mediaID = in.readString();
            purchase.purchaseKey = in.readString();
            purchase.amount = in.readDouble();

            return purchase;
        }

        @Override
        public Purchase[] newArray(int size) {
            return new Purchase[size];
        }
    };
}
