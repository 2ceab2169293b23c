/*
 * Shows a list of yes/no statements from its arguments, records each tap on the statement itself,
 * and scores the answers when the done button is pressed. Taps go through the shared YES_OR_NO
 * listener, which sets one flag and clears the other on the tapped GanTheory, so the done handler
 * reads answers straight from the same questions list the adapter displays. On done, answers are
 * split into yes and no lists, and too many unanswered items block scoring with a warning.
 * Otherwise both scores go to the parent fragment manager under the "main" result key, and the
 * list is locked and the button hidden.
 */
package com.renmebex.xzdc.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.renmebex.xzdc.GanTest;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.adapters.ComplexRecyclerViewAdapter;
import com.renmebex.xzdc.models.GanTheory;
import com.renmebex.xzdc.util.CustomLinearLayoutManager;
import com.renmebex.xzdc.util.Utils;

import java.util.ArrayList;

public class QuestionFragment extends Fragment {


    FragmentActivity activity;
    Button doneButton;
    /**
     * Rebuilt on each done press from questions: the items answered yes and the items answered no.
     */
    ArrayList<GanTheory> posList;
    ArrayList<GanTheory> negList;
    /**
     * Statements passed in through newInstance; the adapter, the tap listener and the done handler
     * all act on these same objects.
     */
    ArrayList<GanTheory> questions;
    RecyclerView positiveRecycler;
    ImageView arrowUp;
    ComplexRecyclerViewAdapter complexRecyclerViewAdapter;
    TextView timerDisplay;
    CardView timerCard;
    CountDownTimer mCountDownTimer;
    long mTimeLeftInMillis;
    boolean mTimerRunning = false;
    private final String TAG = this.getClass().getSimpleName();
    int posScore = 0;
    boolean posDone = false;



    private final int TIMER = 6;
    /**
     * Points per answered item, and also the number of unanswered items allowed before scoring is
     * refused.
     */
    private final int MARKS = 10;

    /** Marks the tapped answer; NegativeFragment's statements are answered the same way. */
    static final ComplexRecyclerViewAdapter.ItemClickListener YES_OR_NO = new ComplexRecyclerViewAdapter.ItemClickListener() {
        @Override
        public void onNoClick(int position, View v, GanTheory theory) {
            // Setting both flags keeps at most one answer per statement, so a later tap replaces
            // an earlier one.
            theory.setNo(true);
            theory.setYes(false);
        }

        @Override
        public void onYesClick(int position, View v, GanTheory theory) {
            theory.setYes(true);
            theory.setNo(false);
        }
    };



    public QuestionFragment() {
        // Required empty public constructor
    }



    /**
     * Stores the list under the "questions" key that onCreate reads back, so it survives fragment
     * recreation.
     */
    public static QuestionFragment newInstance(ArrayList<GanTheory> theoryArrayList) {
        QuestionFragment fragment = new QuestionFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("questions",theoryArrayList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof GanTest){
            // Kept only when the host is GanTest; the adapter and layout manager below are built
            // with this reference.
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            questions = getArguments().getParcelableArrayList("questions");
        }
        posList = new ArrayList();
        negList = new ArrayList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.fragment_question, container, false);

        positiveRecycler = rootView.findViewById(R.id.questionListView);
        timerDisplay = rootView.findViewById(R.id.timer);
        timerCard = rootView.findViewById(R.id.cardTimer);
        arrowUp = rootView.findViewById(R.id.arrowUp);
        doneButton = rootView.findViewById(R.id.doneButton);

        complexRecyclerViewAdapter = new ComplexRecyclerViewAdapter(activity,questions);
        CustomLinearLayoutManager manager = new CustomLinearLayoutManager(activity);
        positiveRecycler.setLayoutManager(manager);
        positiveRecycler.setHasFixedSize(true);
        positiveRecycler.setAdapter(complexRecyclerViewAdapter);

        complexRecyclerViewAdapter.setItemClickListener(YES_OR_NO);

        doneButton.setOnClickListener(view -> {
            // Cleared first so pressing done again after a warning recounts from scratch instead
            // of adding duplicates.
            posList.clear();
            negList.clear();
            int unknown = 0;
            for(int i=0;i<questions.size();i++){
                if(questions.get(i).isYes()){
                    posList.add(questions.get(i));
                }else if(questions.get(i).isNo()){
                    negList.add(questions.get(i));
                }else{
                    unknown++;
                }
            }
            Log.i(TAG, "onClick: Positive " + 0);
            Log.i(TAG, "onClick: Negative " + 0);
            Log.i(TAG, "onClick: NotDone " + unknown);
            // An unanswered count above MARKS blocks scoring: with 12 unanswered, 12 - 10 = 2 > 0
            // shows the warning and nothing is reported; with 10 unanswered it scores.
            if(unknown-MARKS>0){
                Utils.makeFancyWarningToast(getActivity(),getString(R.string.riddle_warning_text));
            }else{
                // Each answer is worth MARKS: 3 yes and 2 no answers give posScore 30 and negScore
                // 20.
                int positiveScore = posList.size()*MARKS;
                int negativeScore = negList.size()*MARKS;
                // Flags every question equal to a no answer as wrong and refreshes just that row
                // so the adapter redraws it.
                for(int i = 0;i<negList.size();i++) {
                    for (int j = 0; j < questions.size(); j++) {
                        if(questions.get(j).equals(negList.get(i))){
                            questions.get(j).setWrong(true);
                            complexRecyclerViewAdapter.notifyItemChanged(j);
                        }
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putInt("posScore",positiveScore);
                bundle.putInt("negScore", negativeScore);
                // After the result is sent the list is locked and the button hidden, so scores are
                // reported once per view.
                complexRecyclerViewAdapter.disableQuestionList(questions);
                getParentFragmentManager().setFragmentResult("main",bundle);
                doneButton.setVisibility(View.GONE);
            }
        });

        arrowUp.setOnClickListener(v -> positiveRecycler.smoothScrollToPosition(0));


    return rootView;
    }

}
