/*
 * Holds one question's id, text and list of Choice objects, mapped by Gson from question_id,
 * question_text and choice. It is written to a parcel as the boxed id, then the text, then the
 * list. The Parcel constructor, used by the CREATOR, and readFromParcel read back in that order.
 */
package com.renmebex.xzdc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Question  implements Parcelable {

    @Expose
    @SerializedName("question_id")
    private Integer questionId;
    @Expose
    @SerializedName("question_text")
    private String question;
    /**
     * Stays null when neither the constructor nor Gson supplies a list, so callers check it before
     * iterating.
     */
    @Expose
    @SerializedName("choice")
    private List<Choice> choiceList = null;

    public Question(Integer questionId, String question, List<Choice> choiceList) {
        this.questionId = questionId;
        this.question = question;
        this.choiceList = choiceList;
    }

    protected Question(Parcel in) {
        // readValue pairs with writeValue, which records the value's type, so a null questionId is
        // kept instead of failing as a plain int read would.
        questionId = (Integer) in.readValue(Integer.class.getClassLoader());
        question = in.readString();
        // A fresh ArrayList is made before readList fills it, so after unparcelling the list is
        // never null; readList appends each element using Choice's class loader.
        choiceList = new ArrayList<>();
        in.readList(choiceList, Choice.class.getClassLoader());
    }

    public List<Choice> getChoiceList() {
        return choiceList;
    }

    public String getQuestion() {
        return question;
    }

    public Integer getQuestionId() {
        return questionId;
    }

    public void setChoiceList(List<Choice> choiceList) {
        this.choiceList = choiceList;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setQuestionId(Integer questionId) {
        this.questionId = questionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeValue(questionId);
        parcel.writeString(question);
        // writeList writes each element with writeValue, so every Choice in the list must be a
        // type Parcel knows how to write.
        parcel.writeList(choiceList);
    }

    public void readFromParcel(Parcel in) {

        questionId = (Integer) in.readValue(Integer.class.getClassLoader());
        question = in.readString();
        choiceList = new ArrayList<>();
        in.readList(choiceList, Choice.class.getClassLoader());
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
}
