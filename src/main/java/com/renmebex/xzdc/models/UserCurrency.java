/*
 * Holds one record of five int counters tied to a record id and a user id, read from JSON keys
 * that begin with xz_ and passed between Android components as a Parcel. Every counter is a
 * primitive int, so a missing JSON key leaves 0, and the Parcel code uses readInt/writeInt with no
 * null handling. The Parcel constructor behind CREATOR and readFromParcel read the seven fields in
 * the same order writeToParcel writes them.
 */
package com.renmebex.xzdc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

public class UserCurrency implements Parcelable {

    @Expose
    @SerializedName("record_id")
    private String recordID;

    @Expose
    @SerializedName("user_id")
    private String userID;

    @Expose
    @SerializedName("xz_key")
    private int keyXZ;

    @Expose
    @SerializedName("xz_gan")
    private int ganEnergy;

    @Expose
    @SerializedName("xz_flower")
    private int flower;

    @Expose
    @SerializedName("xz_treasure")
    private int treasure;

    @Expose
    @SerializedName("xz_happy")
    private int happyCode;

    public int getFlower() {
        return flower;
    }

    public int getGanEnergy() {
        return ganEnergy;
    }

    public int getHappyCode() {
        return happyCode;
    }

    public int getKeyXZ() {
        return keyXZ;
    }

    public String getRecordID() {
        return recordID;
    }

    public int getTreasure() {
        return treasure;
    }

    public String getUserID() {
        return userID;
    }

    public void setFlower(int flower) {
        this.flower = flower;
    }

    public void setGanEnergy(int ganEnergy) {
        this.ganEnergy = ganEnergy;
    }

    public void setHappyCode(int happyCode) {
        this.happyCode = happyCode;
    }

    public void setKeyXZ(int keyXZ) {
        this.keyXZ = keyXZ;
    }

    public void setRecordID(String recordID) {
        this.recordID = recordID;
    }

    public void setTreasure(int treasure) {
        this.treasure = treasure;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * The only public constructor, and it takes all seven fields; the class declares no
     * no-argument constructor.
     */
    public UserCurrency(String recordID, String userID, int keyXZ, int ganEnergy, int flower, int treasure, int happyCode) {
        this.recordID = recordID;
        this.userID = userID;
        this.keyXZ = keyXZ;
        this.ganEnergy = ganEnergy;
        this.flower = flower;
        this.treasure = treasure;
        this.happyCode = happyCode;
    }

    /**
     * Reads two strings and then five ints, matching writeToParcel position by position.
     */
    protected UserCurrency(Parcel in) {
        recordID = in.readString();
        userID = in.readString();
        keyXZ = in.readInt();
        ganEnergy = in.readInt();
        flower = in.readInt();
        treasure = in.readInt();
        happyCode = in.readInt();
    }

    /**
     * Android uses CREATOR to rebuild instances and typed arrays from a Parcel, delegating to the
     * protected constructor above.
     */
    public static final Creator<UserCurrency> CREATOR = new Creator<UserCurrency>() {
        @Override
        public UserCurrency createFromParcel(Parcel in) {
            return new UserCurrency(in);
        }

        @Override
        public UserCurrency[] newArray(int size) {
            return new UserCurrency[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes two strings and then five ints. Parcel stores these values by position without field
     * names, so the readers must use the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(recordID);
        dest.writeString(userID);
        dest.writeInt(keyXZ);
        dest.writeInt(ganEnergy);
        dest.writeInt(flower);
        dest.writeInt(treasure);
        dest.writeInt(happyCode);
    }

    /**
     * Mirrors the Parcel constructor so that an existing instance can be refilled in place.
     */
    public void readFromParcel(Parcel in) {
        recordID = in.readString();
        userID = in.readString();
        keyXZ = in.readInt();
        ganEnergy = in.readInt();
        flower = in.readInt();
        treasure = in.readInt();
        happyCode = in.readInt();
    }

}
