/*
 * One answer option: an id, the option's text and a correct-choice field, all mapped from JSON by
 * Gson. The class can also be passed in a Parcel, where writeToParcel and both read paths handle
 * the id first and then the two strings.
 */
package com.renmebex.xzdc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

public class Choice implements Parcelable {
    @SerializedName("choice_id")
    @Expose
    private Integer choiceId;
    @SerializedName("choice")
    @Expose
    private String choice;
    @SerializedName("correct_choice")
    @Expose
    private String correctChoice;

    public Choice(Integer choiceId, String choice, String correctChoice) {
        this.choiceId = choiceId;
        this.choice = choice;
        this.correctChoice = correctChoice;
    }

    protected Choice(Parcel in) {
        // readValue and writeValue are used because the id is a boxed Integer: a null id
        // round-trips as null, which a plain readInt/writeInt pair could not carry.
        choiceId = (Integer) in.readValue(Integer.class.getClassLoader());
        choice = in.readString();
        correctChoice = in.readString();
    }

    public static final Creator<Choice> CREATOR = new Creator<Choice>() {
        @Override
        public Choice createFromParcel(Parcel in) {
            return new Choice(in);
        }

        @Override
        public Choice[] newArray(int size) {
            return new Choice[size];
        }
    };

    public String getChoice() {
        return choice;
    }

    public Integer getChoiceId() {
        return choiceId;
    }

    public String getCorrectChoice() {
        return correctChoice;
    }

    public void readFromParcel(Parcel src) {
        // Must read the fields in the same order as the constructor above, since both consume the
        // layout that writeToParcel produces.
        this.choiceId = (Integer) src.readValue(Integer.class.getClassLoader());
        this.choice = src.readString();
        this.correctChoice = src.readString();
    }

    public void setChoice(String choice) {
        this.choice = choice;
    }

    public void setChoiceId(Integer choiceId) {
        this.choiceId = choiceId;
    }

    public void setCorrectChoice(String correctChoice) {
        this.correctChoice = correctChoice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the type tag along with the value; readValue relies on that tag to return an
        // Integer or null.
        dest.writeValue(choiceId);
        dest.writeString(choice);
        dest.writeString(correctChoice);
    }
}
