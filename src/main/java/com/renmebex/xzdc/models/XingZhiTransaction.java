/*
 * Holds one purchase record, made up of product details, an integer price and a pay date, that
 * Gson maps from JSON and Android passes between components as a Parcel. writeToParcel writes
 * seven values in declaration order, and the Parcel constructor used by CREATOR and readFromParcel
 * read them back in the same order. price is a boxed Integer and goes through writeValue/readValue
 * so that a null price survives the round trip.
 */
package com.renmebex.xzdc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

public class XingZhiTransaction implements Parcelable {

    @Expose
    @SerializedName("purchase_id")
    String purchase_id;

    @Expose
    @SerializedName("user_id")
    String user_id;

    @Expose
    @SerializedName("product_id")
    String product_id;

    @Expose
    @SerializedName("product_desc")
    String product_desc;

    @Expose
    @SerializedName("product_type")
    String product_type;

    /**
     * Boxed, so a response without a price key gives null, and unboxing getPrice() into an int
     * would then throw.
     */
    @Expose
    @SerializedName("price")
    Integer price;

    @Expose
    @SerializedName("pay_date")
    String pay_date;

    /**
     * Reads by position: the sixth value is price, read with readValue to match the tagged value
     * that writeValue wrote, while the other six are plain strings.
     */
    protected XingZhiTransaction(Parcel in) {
        purchase_id = in.readString();
        user_id = in.readString();
        product_id = in.readString();
        product_desc = in.readString();
        product_type = in.readString();
        price = (Integer) in.readValue(Integer.class.getClassLoader());
        pay_date = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild a purchase and newArray to allocate typed arrays;
     * both delegate straight to Java construction.
     */
    public static final Creator<XingZhiTransaction> CREATOR = new Creator<XingZhiTransaction>() {
        @Override
        public XingZhiTransaction createFromParcel(Parcel in) {
            return new XingZhiTransaction(in);
        }

        @Override
        public XingZhiTransaction[] newArray(int size) {
            return new XingZhiTransaction[size];
        }
    };

    public String getPay_date() {
        return pay_date;
    }

    public Integer getPrice() {
        return price;
    }

    public String getProduct_desc() {
        return product_desc;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_type() {
        return product_type;
    }

    public String getPurchase_id() {
        return purchase_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setPay_date(String pay_date) {
        this.pay_date = pay_date;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public void setProduct_desc(String product_desc) {
        this.product_desc = product_desc;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public void setPurchase_id(String purchase_id) {
        this.purchase_id = purchase_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }


    /**
     * Leaves all seven fields null for the setters or Gson to fill.
     */
    public XingZhiTransaction() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(purchase_id);
        dest.writeString(user_id);
        dest.writeString(product_id);
        dest.writeString(product_desc);
        dest.writeString(product_type);
        // writeValue writes a type tag before the value and accepts null, which writeInt on an
        // unboxed Integer would not.
        dest.writeValue(price);
        dest.writeString(pay_date);
    }

    /**
     * Performs the same reads as the Parcel constructor on an existing instance, so it must track
     * any change to writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        purchase_id = in.readString();
        user_id = in.readString();
        product_id = in.readString();
        product_desc = in.readString();
        product_type = in.readString();
        price = (Integer) in.readValue(Integer.class.getClassLoader());
        pay_date = in.readString();
    }

}
