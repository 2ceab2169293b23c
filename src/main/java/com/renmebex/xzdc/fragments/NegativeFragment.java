/*
 * Shows a timed list of statements, each answered yes or no, and scores the answers when the time
 * runs out. The statements arrive through the arguments and are shown by
 * ComplexRecyclerViewAdapter in yes-or-no mode. onStart always starts a fresh 6-second countdown
 * that updates a seconds display. When the countdown finishes, the code hides the timer and scores
 * 10 for each statement answered yes. It then posts the score under the "negative" result key to
 * the parent fragment manager and makes the list unclickable. Pausing, stopping and destroying the
 * fragment all cancel the countdown.
 */
package com.renmebex.xzdc.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;

public class NegativeFragment extends Fragment {

    FragmentActivity activity;
    ComplexRecyclerViewAdapter complexRecyclerViewAdapter;
    TextView timerDisplay;
    CardView timerCard;
    RecyclerView negativeRecycler;
    /**
     * The adapter receives this same list reference, and onFinish reads isYes from its items to
     * compute the score.
     */
    ArrayList<GanTheory> questions;
    CountDownTimer mCountDownTimer;
    /**
     * Milliseconds left on the countdown, refreshed on every tick.
     */
    long mTimeLeftInMillis;
    boolean mTimerRunning = false;

    private final String TAG = getClass().getSimpleName();
    int negScore = 0;
    boolean negDone = false;

    /**
     * Countdown length in seconds.
     */
    private final int TIMER = 6;
    /**
     * Points added for each statement answered yes.
     */
    private final int MARKS = 10;
    ImageView arrowDown;

    public NegativeFragment() {
    }

    public static NegativeFragment newInstance(ArrayList<GanTheory> questions) {
        NegativeFragment fragment = new NegativeFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("questions", questions);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof GanTest) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            questions = getArguments().getParcelableArrayList("questions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_negative, container, false);

        negativeRecycler = view.findViewById(R.id.negative_recycler);
        timerDisplay = view.findViewById(R.id.timer_display);
        timerCard = view.findViewById(R.id.timer_card);
        arrowDown = view.findViewById(R.id.arrow_down);

        complexRecyclerViewAdapter = new ComplexRecyclerViewAdapter(activity, questions);
        CustomLinearLayoutManager customLinearLayoutManager = new CustomLinearLayoutManager(activity);
        negativeRecycler.setLayoutManager(customLinearLayoutManager);
        negativeRecycler.setHasFixedSize(true);
        negativeRecycler.setAdapter(complexRecyclerViewAdapter);

        // Yes and no are mutually exclusive, as in QuestionFragment.
        complexRecyclerViewAdapter.setItemClickListener(QuestionFragment.YES_OR_NO);

        // Scrolls smoothly to position questions.size(), the end of the list.
        arrowDown.setOnClickListener(view1 -> negativeRecycler.smoothScrollToPosition(questions.size()));

        return view;
    }

    /**
     * Sets 6 × 1000 = 6000 ms and shows "6" before the first tick arrives.
     */
    private void prepareTimer() {
        mTimeLeftInMillis = TIMER * 1000;
        timerDisplay.setText(String.valueOf(mTimeLeftInMillis / 1000));
    }

    private void startTimer() {

        // Ticks every 1000 ms. Integer division shows whole seconds rounded down, so 4990 ms
        // remaining is shown as "4".
        mCountDownTimer = new CountDownTimer(mTimeLeftInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                mTimeLeftInMillis = millisUntilFinished;
                timerDisplay.setText(String.valueOf(mTimeLeftInMillis / 1000));
                Log.i(TAG, "Timer remaining: " + mTimeLeftInMillis);
            }

            @Override
            public void onFinish() {
                mTimerRunning = false;
                negDone = true;
                timerCard.setVisibility(View.GONE);
                // Each statement answered "Yes" is worth MARKS negative points.
                negScore = 0;
                for (GanTheory question : questions) {
                    if (question.isYes()) negScore += MARKS;
                }
                Bundle result = new Bundle();
                result.putInt("negScore", negScore);
                result.putBoolean("negDone", negDone);
                result.putString("timer", "done");
                // The parent fragment manager delivers this Bundle to any listener registered for
                // the "negative" key.
                getParentFragmentManager().setFragmentResult("negative", result);
                // Locks the answers once they have been scored.
                complexRecyclerViewAdapter.setIsClickable(false);
                Log.i(TAG, "Timer finish");
            }
        }.start();

        mTimerRunning = true;

    }

    /**
     * Cancels the countdown. mTimeLeftInMillis keeps the remaining time, but onStart overwrites it
     * on the next start.
     */
    private void pauseTimer() {
        mCountDownTimer.cancel();
        mTimerRunning = false;
    }

    /**
     * Restarts the countdown from the full 6 seconds.
     */
    private void resetTimer() {
        mCountDownTimer.cancel();
        prepareTimer();
        startTimer();
    }

    /**
     * Every start begins a new full countdown, so a user who leaves and returns gets a fresh 6
     * seconds rather than the time that was left.
     */
    @Override
    public void onStart() {
        super.onStart();
        prepareTimer();
        startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer is created only in startTimer, so the null check covers the case where it was
        // never built.
        if (mCountDownTimer != null) {
            pauseTimer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }
}
