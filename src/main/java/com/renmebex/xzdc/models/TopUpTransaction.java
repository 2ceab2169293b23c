/*
 * Holds one top-up payment record that Gson fills from JSON keys such as order_id and
 * total_amount, and that Android can pass between components as a Parcel. writeToParcel writes
 * eight values in declaration order. The Parcel constructor (used by CREATOR) and readFromParcel
 * read them back in that same order, so the three methods must change together. Quantity and
 * amount are boxed so they can be null, which is why they go through writeValue/readValue rather
 * than writeInt/writeDouble.
 */
package com.renmebex.xzdc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

public class TopUpTransaction implements Parcelable {

    @Expose
    @SerializedName("order_id")
    String order_id;

    @Expose
    @SerializedName("user_id")
    String user_id;

    @Expose
    @SerializedName("item_desc")
    String item_desc;

    /**
     * Boxed Integer that stays null when the JSON has no item_quantity key, so callers that unbox
     * the getter result must allow for null; total_amount below behaves the same way.
     */
    @Expose
    @SerializedName("item_quantity")
    Integer item_quantity;

    @Expose
    @SerializedName("total_amount")
    Double total_amount;

    @Expose
    @SerializedName("pay_currency")
    String pay_currency;

    @Expose
    @SerializedName("pay_method")
    String pay_method;

    @Expose
    @SerializedName("pay_date")
    String pay_date;

    /**
     * Reads fields in exactly the order writeToParcel writes them, because Parcel stores values by
     * position with no names. Swapping two string reads would put each value into the other's
     * field.
     */
    protected TopUpTransaction(Parcel in) {
        order_id = in.readString();
        user_id = in.readString();
        item_desc = in.readString();
        // readValue returns null when null was written, so a missing quantity survives the round
        // trip. The class loader argument lets Parcel resolve the stored type.
        item_quantity = (Integer) in.readValue(Integer.class.getClassLoader());
        total_amount = (Double) in.readValue(Double.class.getClassLoader());;
        pay_currency = in.readString();
        pay_method = in.readString();
        pay_date = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild single objects and arrays from a Parcel; it delegates to the
     * protected Parcel constructor.
     */
    public static final Creator<TopUpTransaction> CREATOR = new Creator<TopUpTransaction>() {
        @Override
        public TopUpTransaction createFromParcel(Parcel in) {
            return new TopUpTransaction(in);
        }

        @Override
        public TopUpTransaction[] newArray(int size) {
            return new TopUpTransaction[size];
        }
    };

    public String getItem_desc() {
        return item_desc;
    }

    public Integer getItem_quantity() {
        return item_quantity;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getPay_currency() {
        return pay_currency;
    }

    public String getPay_date() {
        return pay_date;
    }

    public String getPay_method() {
        return pay_method;
    }

    public Double getTotal_amount() {
        return total_amount;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setItem_desc(String item_desc) {
        this.item_desc = item_desc;
    }

    public void setItem_quantity(Integer item_quantity) {
        this.item_quantity = item_quantity;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setPay_currency(String pay_currency) {
        this.pay_currency = pay_currency;
    }

    public void setPay_date(String pay_date) {
        this.pay_date = pay_date;
    }

    public void setPay_method(String pay_method) {
        this.pay_method = pay_method;
    }

    public void setTotal_amount(Double total_amount) {
        this.total_amount = total_amount;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Leaves every field null, so an empty instance can be filled through the setters or by Gson.
     */
    public TopUpTransaction() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(order_id);
        dest.writeString(user_id);
        dest.writeString(item_desc);
        // writeValue tags the value with its type and accepts null, whereas writeInt on a null
        // Integer would throw during unboxing.
        dest.writeValue(item_quantity);
        dest.writeValue(total_amount);
        dest.writeString(pay_currency);
        dest.writeString(pay_method);
        dest.writeString(pay_date);
    }

    /**
     * Refills an existing instance using the same reads as the Parcel constructor, so it must stay
     * in step with both that constructor and writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        order_id = in.readString();
        user_id = in.readString();
        item_desc = in.readString();
        item_quantity = (Integer) in.readValue(Integer.class.getClassLoader());
        total_amount = (Double) in.readValue(Double.class.getClassLoader());;
        pay_currency = in.readString();
        pay_method = in.readString();
        pay_date = in.readString();
    }
}
