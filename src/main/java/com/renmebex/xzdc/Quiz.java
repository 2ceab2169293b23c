/*
 * Runs a short multiple-choice quiz from a question list passed in the intent and offers a
 * level-up only when every question is answered correctly. onCreate loads the levels and the
 * current TaskItem from shared preferences, then shows the first question. Each of the three
 * choice buttons compares its own text to the stored correct answer, adds to the score and
 * advances through updateQuestion. After the last answer, a perfect score opens LevelUpDialog and
 * any lower score ends the quiz with a toast. As that dialog's listener, onButtonClick returns
 * QUIZ_RESULT, records level_up and finishes.
 */
package com.renmebex.xzdc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.renmebex.xzdc.fragments.LevelUpDialog;
import com.renmebex.xzdc.models.Choice;
import com.renmebex.xzdc.models.Question;
import com.renmebex.xzdc.models.TaskItem;
import com.renmebex.xzdc.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class Quiz extends AppCompatActivity implements LevelUpDialog.DialogListener {

    SharedPreferences sharedPreferences;
    int accountLevel, stationLevel;
    /**
     * questionNumber counts the questions already shown, so once a question is on screen it points
     * at the next one; score counts correct clicks.
     */
    int questionNumber = 0, score = 0;
    TextView question;
    Button cOne, cTwo, cThree;
    /**
     * Text of the correct choice for the question on screen, set by setCorrectAnswer and matched
     * against the button labels.
     */
    String answer;
    TaskItem taskItem;
    ArrayList<Question> questions;
    private final String TAG = getClass().getSimpleName();

    private void levelUp(int stationLevel) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        String content = getResources().getString(R.string.dialog_content_level);

        LevelUpDialog levelUpDialog = LevelUpDialog.newInstance(content, stationLevel, taskItem);
        levelUpDialog.show(fragmentManager, "fragment_level_up");

        Log.i(TAG, "levelUp: Called");
    }

    /**
     * Scans from the first choice until one is flagged "1"; the list must hold such a choice,
     * since the loop has no bound of its own.
     */
    private void setCorrectAnswer(List<Choice> choiceList) {
        int index = 0;
        while (!choiceList.get(index).getCorrectChoice().equals("1")) {
            index++;
        }
        answer = choiceList.get(index).getChoice();
        Log.i(TAG, "setCorrectAnswer: " + answer);
    }

    private void updateQuestion(int num) {

        // Reached on the click after the last question. With 3 questions, onCreate shows question
        // 0 and sets questionNumber to 1, two clicks show questions 1 and 2, and the third click
        // arrives with questionNumber 3, equal to the size.
        if (questionNumber == questions.size()){
            // Only a perfect score levels up; e.g. 2 of 3 correct shows the toast and closes the
            // quiz without setting a result.
            if (score == questions.size()) {
                levelUp(stationLevel);
            }
            else {
                Toast.makeText(this, "Keep trying. Don't give up!", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        else {
            // Each question needs at least three choices, one per button.
            question.setText(questions.get(num).getQuestion());
            cOne.setText(questions.get(num).getChoiceList().get(0).getChoice());
            cTwo.setText(questions.get(num).getChoiceList().get(1).getChoice());
            cThree.setText(questions.get(num).getChoiceList().get(2).getChoice());
            setCorrectAnswer(questions.get(num).getChoiceList());
            questionNumber++;
        }
    }

    @Override
    public void onButtonClick() {
        Intent intent = new Intent();
        setResult(Utils.QUIZ_RESULT, intent);
        // sharedPreferences was switched to the TASK store in onCreate, so this flag is written
        // there, not in USER.
        sharedPreferences.edit().putInt("level_up", 1).apply();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        question = findViewById(R.id.text_question);
        cOne = findViewById(R.id.choice_one);
        cTwo = findViewById(R.id.choice_two);
        cThree = findViewById(R.id.choice_three);

        sharedPreferences = getSharedPreferences("USER", MODE_PRIVATE);

        accountLevel = sharedPreferences.getInt("account_level", 0);
        Log.i(TAG, "onCreate: Account Level " + accountLevel);

        stationLevel = sharedPreferences.getInt("station_level", 0);
        Log.i(TAG, "onCreate: Station Level " + stationLevel);

        // Reassigned after both levels are read, so from here on the field refers to the TASK
        // store.
        sharedPreferences = getSharedPreferences("TASK", MODE_PRIVATE);

        Gson gson = new Gson();
        String taskString = sharedPreferences.getString("task_item", null);
        taskItem = gson.fromJson(taskString, TaskItem.class);

        Intent intent = getIntent();
        // The list must be present, because its size is read straight away and decides how many
        // clicks the quiz takes.
        questions = intent.getParcelableArrayListExtra("question_set");

        Log.i(TAG, "onCreate: Question size: " + questions.size());

        // An empty list makes questionNumber, score and the size all 0, so the level-up dialog
        // opens at once.
        updateQuestion(questionNumber);

        cOne.setOnClickListener(v -> {
            // The displayed text is compared with the answer, so two choices with identical text
            // would both count as correct.
            if (TextUtils.equals(cOne.getText(), answer)) {
                score++;
            }
            updateQuestion(questionNumber);
        });

        cTwo.setOnClickListener(v -> {
            if (TextUtils.equals(cTwo.getText(), answer)) {
                score++;
            }
            updateQuestion(questionNumber);
        });

        cThree.setOnClickListener(v -> {
            if (TextUtils.equals(cThree.getText(), answer)) {
                score++;
            }
            updateQuestion(questionNumber);
        });

    }
}
