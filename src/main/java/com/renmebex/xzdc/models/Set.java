/*
 * Groups questions under a set id and name, mapped by Gson from set_id, set_name and question, and
 * sent between components as a Parcelable. The question list is stored element by element through
 * Question's own writeToParcel and CREATOR. A change to Question's parcel layout therefore also
 * changes how a Set is read.
 */
package com.renmebex.xzdc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Set  implements Parcelable {

    @Expose
    @SerializedName("set_id")
    private String setId;
    @Expose
    @SerializedName("set_name")
    private String setName;
    @Expose
    @SerializedName("question")
    private List<Question> question = null;

    protected Set(Parcel in) {
        setId = in.readString();
        setName = in.readString();
        question = in.createTypedArrayList(Question.CREATOR);
    }

    /**
     * The only public constructor takes no values, so fields come from Gson or the setters.
     */
    public Set() {
    }

    public List<Question> getQuestion() {
        return question;
    }

    public String getSetId() {
        return setId;
    }

    public String getSetName() {
        return setName;
    }

    public void setQuestion(List<Question> question) {
        this.question = question;
    }

    public void setSetId(String setId) {
        this.setId = setId;
    }

    public void setSetName(String setName) {
        this.setName = setName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(setId);
        parcel.writeString(setName);
        // writeTypedList writes a count and then each Question's own fields without class names,
        // which is why both readers supply Question.CREATOR rather than a class loader.
        parcel.writeTypedList(question);
    }

    public void readFromParcel(Parcel in) {
        setId = in.readString();
        setName = in.readString();
        question = in.createTypedArrayList(Question.CREATOR);
    }

    public static final Creator<Set> CREATOR = new Creator<Set>() {
        @Override
        public Set createFromParcel(Parcel in) {
            return new Set(in);
        }

        @Override
        public Set[] newArray(int size) {
            return new Set[size];
        }
    };
}
