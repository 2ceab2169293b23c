/*
 * Runs a two-stage test and reports its result. A single-page pager shows the question stage built
 * from the theory list, and a "main" fragment result animates the positive and negative bars from
 * zero and then reveals a pulsing add-energy card. That card opens AddEnergyDialog, whose "energy"
 * result replaces the bar totals. The knowledge and action flags record which stages produced a
 * nonzero score, and the exit button uses them to grade or to just finish. The OK button on either
 * grade dialog calls updateDailyGanLevel, which closes the activity only after the server answers
 * "success".
 */
package com.renmebex.xzdc;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.renmebex.xzdc.fragments.AddEnergyDialog;
import com.renmebex.xzdc.fragments.QuestionFragment;
import com.renmebex.xzdc.models.GanAction;
import com.renmebex.xzdc.models.GanTheory;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;
import com.renmebex.xzdc.util.VerticalSeekBar;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class GanTest extends AppCompatActivity {

    private final String TAG = getClass().getSimpleName();
    VerticalSeekBar posBar,negBar;
    CardView addEnergy;
    Toolbar toolbar;

    String title, message;

    Button exit;

    /**
     * Set by the "main" result when either question score is above zero; action is set the same
     * way by the "energy" result, and the exit button branches on the pair.
     */
    boolean knowledge = false;
    boolean action = false;


    User user;
    ArrayList<GanTheory> theoryList,finalList;
    ArrayList<GanAction> actionList;
    ConstraintLayout layoutBar;

    /**
     * posScore and negScore come from the "main" result; the totals come only from the "energy"
     * result and stay 0 until it arrives.
     */
    int posScore,negScore,totalPosScore,totalNegScore;
    boolean posDone,negDone;

    /**
     * Assigned in the same callback that makes addEnergy visible, so it is non-null whenever the
     * card can be clicked.
     */
    YoYo.YoYoString fabPulse;

    private final int POSITIVE_PAGE = 0;
    private final int NEGATIVE_PAGE = 1;

    ViewPager2 pager;

    FragmentStateAdapter fragmentStateAdapter;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gan_test);
        Intent intent = getIntent();
        user = intent.getParcelableExtra("user");
        theoryList = intent.getParcelableArrayListExtra("theory");
        actionList = intent.getParcelableArrayListExtra("action");

        // The values in this result are treated as absolute totals, not increments: each bar
        // animates from its current progress to the new value and the totals are overwritten. For
        // example, bars at 40/30 with a result of 55/20 move 40→55 and 30→20.
        getSupportFragmentManager().setFragmentResultListener("energy",this,((requestKey, result) -> {

            int newPos = result.getInt("positive");
            int newNeg = result.getInt("negative");

            Log.d(TAG, "onFragmentResult NEW POSITIVE: "+newPos);
            Log.d(TAG, "onFragmentResult NEW NEGATIVE: "+newNeg);

            int currPos = posBar.getProgress();
            int currNeg = negBar.getProgress();

            Log.d(TAG, "onFragmentResult CurrPos "+currPos);
            Log.d(TAG, "onFragmentResult CurrNeg "+ currNeg);
            Log.d(TAG, "onFragmentResult POS BAR " + (currPos+newPos));
            Log.d(TAG, "onFragmentResult NEG BAR " + (currNeg-newNeg));

            totalPosScore = newPos;
            totalNegScore = newNeg;

            Log.d(TAG, "onFragmentResult TotalPos "+totalPosScore);
            Log.d(TAG, "onFragmentResult TotalNeg "+ totalNegScore);

            ValueAnimator pbarAnimator = ValueAnimator.ofInt(currPos,totalPosScore);
            pbarAnimator.setDuration(1500);
            pbarAnimator.start();
            pbarAnimator.addUpdateListener(animation -> {
                int newAnimationValue = (int) animation.getAnimatedValue();

                posBar.setProgress(newAnimationValue);

            });

            ValueAnimator nbarAnimator =  ValueAnimator.ofInt(currNeg,totalNegScore);
            nbarAnimator.setDuration(1500);
            nbarAnimator.start();
            nbarAnimator.addUpdateListener(animation -> {
                int newAnimationValue2 = (int) animation.getAnimatedValue();

                negBar.setProgress(newAnimationValue2);

            });
            // Hiding the card after the energy result means the energy dialog cannot be opened a
            // second time.
            addEnergy.setVisibility(View.GONE);

            // action becomes true unless both totals are zero or negative: 0/5 sets it, while 0/0
            // or -1/0 leave it false.
            if(!(totalPosScore <= 0 && totalNegScore<=0)) {
                action = true;
            }
        }));

        // Receives the question-stage scores and animates both bars up from 0 over 1.5 s.
        getSupportFragmentManager().setFragmentResultListener("main",this,((requestKey, result) -> {
            posScore = result.getInt("posScore");
            negScore = result.getInt("negScore");

            ValueAnimator valueAnimator = ValueAnimator.ofInt(0,posScore);
            valueAnimator.setDuration(1500);
            valueAnimator.start();
            valueAnimator.addUpdateListener(animation -> {
                int newAnimationValue = (int) animation.getAnimatedValue();

                posBar.setProgress(newAnimationValue);

            });

            ValueAnimator valueAnimator2 = ValueAnimator.ofInt(0,negScore);
            valueAnimator2.setDuration(1500);
            valueAnimator2.start();
            valueAnimator2.addUpdateListener(animation -> {
                int newAnimationValue2 = (int) animation.getAnimatedValue();

                negBar.setProgress(newAnimationValue2);

            });

            // Only the positive-bar animator has this listener, so the card appears when that
            // animation ends, regardless of the negative one.
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    addEnergy.setVisibility(View.VISIBLE);
                    // Flash repeats indefinitely until the card's click listener stops it.
                    fabPulse = YoYo.with(Techniques.Flash).repeat(YoYo.INFINITE).playOn(addEnergy);
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {

                }
            });

            // knowledge stays false when both scores are zero or below, so the exit button then
            // just finishes.
            if(!(posScore <=0 && negScore<=0))
            {
                knowledge = true;
            }
        }));

        toolbar = findViewById(R.id.toolbar);
        exit = findViewById(R.id.tester_btn_exit);
        if(getSupportActionBar() !=null)
            getSupportActionBar().hide();

        pager = findViewById(R.id.theory_viewpager);
        posBar = findViewById(R.id.posBar);
        negBar = findViewById(R.id.negBar);
        addEnergy = findViewById(R.id.addEnergyBtn);
        layoutBar = findViewById(R.id.gan_one_Layout2);


        // Scores above 100 show as a full bar because progress cannot exceed max.
        posBar.setMax(100);
        negBar.setMax(100);

        // The bars only display scores, and swiping is off because the pager is driven entirely by
        // code.
        posBar.setEnabled(false);
        negBar.setEnabled(false);
        pager.setUserInputEnabled(false);
        addEnergy.setVisibility(View.GONE);

        // Has exactly one page, and each createFragment call builds a new QuestionFragment over
        // the whole theory list, so the "theory" extra must be present.
        fragmentStateAdapter = new FragmentStateAdapter(GanTest.this) {
            @Override
            public Fragment createFragment(int position) {
                Log.d(TAG, "createFragment: Theory List Size "+theoryList.size());
                return QuestionFragment.newInstance(theoryList);
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        };


        // Stops the pulse, then passes the question scores and the action list to the energy
        // dialog.
        addEnergy.setOnClickListener(view -> {
            if(fabPulse.isRunning())
                fabPulse.stop();

            Log.i(TAG, "onClick POS Energy: "+posScore);
            Log.i(TAG, "onClick NEG Energy: "+negScore);

            AddEnergyDialog addEnergyDialog = AddEnergyDialog.newInstance(posScore, negScore,actionList);
            addEnergyDialog.show(getSupportFragmentManager(),"energy");

        });

        // With both stages scored, the totals decide: the result is a pass only when positive is
        // strictly greater, so 50/50 fails. With only knowledge scored, a confirmation dialog asks
        // first and grades on the question scores. In every other case, including action without
        // knowledge, the activity finishes without reporting.
        exit.setOnClickListener(v -> {
            if(knowledge && action){
                if(totalPosScore > totalNegScore)
                    showPassedDialog(totalPosScore,totalNegScore);
                else
                    showFailedDialog(totalPosScore, totalNegScore);
            }


            else if(knowledge && !action){

                AlertDialog.Builder addEnergyTermination = new AlertDialog.Builder(GanTest.this);
                addEnergyTermination.setMessage(R.string.msg_add_energy_termination)
                .setCancelable(true)
                        .setNegativeButton(R.string.btn_no, (dialog, which) -> {
                           dialog.cancel();
                        })
                        .setPositiveButton(R.string.btn_yes, (dialog, which) -> {
                            dialog.dismiss();
                            if (posScore > negScore)
                                showPassedDialog(posScore, negScore);

                            else
                                showFailedDialog(posScore, negScore);
                        })
                        .create()
                        .show();

            }
            else finish();

        });

        // The adapter is attached after both result listeners are registered.
        pager.setAdapter(fragmentStateAdapter);


    }

    /**
     * Not cancelable, so the dialog can only be closed through the OK path in updateDailyGanLevel.
     */
    private void showFailedDialog(int totalPos, int totalNeg)
    {
        Dialog dialog = new Dialog(GanTest.this);

        dialog.setContentView(R.layout.dialog_examination_failed);

        View loadingScreen = dialog.findViewById(R.id.loadingLayout);
        Button ok = dialog.findViewById(R.id.btn_ok);
        ImageView happyGif = dialog.findViewById(R.id.gif_happy);

        Glide.with(GanTest.this).load(R.drawable.gif_happy).into(happyGif);
        ok.setOnClickListener(view -> updateDailyGanLevel(dialog,totalPos,totalNeg));

        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Same flow as showFailedDialog, with the passed layout and a different GIF.
     */
    private void showPassedDialog(int totalPos, int totalNeg)
    {
        Dialog dialog = new Dialog(GanTest.this);

        dialog.setContentView(R.layout.dialog_examination_passed);
        View loadingScreen = dialog.findViewById(R.id.loadingLayout);
        Button ok = dialog.findViewById(R.id.btn_ok);
        ImageView happyGif = dialog.findViewById(R.id.passed_gif);

        Glide.with(GanTest.this).load(R.drawable.gif_family).into(happyGif);

        ok.setOnClickListener(view -> updateDailyGanLevel(dialog,totalPos,totalNeg));

        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Shows the dialog's loading overlay, stores the result locally only when it is a pass, and
     * posts both scores with the date to the server. The dialog and activity close only on a
     * "success" response; every other outcome hides the overlay and leaves the dialog up so OK can
     * be pressed again.
     */
    private void updateDailyGanLevel(Dialog dialog, int totalPos, int totalNeg)
    {
        Utils.animateView(dialog.findViewById(R.id.loadingLayout), View.VISIBLE, 0.8f, 200);
        // Locale.US keeps the yyyy-MM-dd date in ASCII digits whatever the device locale.
        String testDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
        Log.i(TAG, "onCreate: TEST DATE "+testDate);
        // A failed test is still sent to the server below, but it is not saved in the "GAN"
        // preferences.
        if (totalPos > totalNeg)
        {
            SharedPreferences.Editor sp = getSharedPreferences("GAN",MODE_PRIVATE).edit();
            sp.putInt("positive",totalPos);
            sp.putInt("negative",totalNeg);
            sp.putString("test_date", testDate);

            // done=1 is written together with the scores and test_date in one apply().
            sp.putInt("done",1);

            sp.apply();
        }

        SharedPreferences sharedPreferences = getSharedPreferences("LOGIN",MODE_PRIVATE);
        // The token defaults to null if no jwt is stored, and it is passed to the call as is.
        String token = sharedPreferences.getString("jwt",null);
        Call<ResponseBody> call = APIClient.getUserService().updateDailyGanLevel(token,user.getUser_id(),totalPos,totalNeg,testDate);

        APIClient.enqueueWithRetry(call,new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()) {
                    if(response.body() != null) {
                        String res;
                        try {
                            JSONObject responseObject = new JSONObject(response.body().string());
                            res = responseObject.getString("response");

                            // Only "success" dismisses the dialog and finishes; "null", "invalid",
                            // "failed" or an unknown value just log and fall through to hiding the
                            // overlay.
                            switch (res) {
                                case "null" -> Log.i(TAG, "onResponse: NO USER");
                                case "invalid" -> Log.i(TAG, "onResponse: INVALID JWT");
                                case "failed" -> Log.i(TAG, "onResponse: UPDATE FAILED");
                                case "success" -> {
                                    dialog.dismiss();
                                    finish();

                                    Log.i(TAG, "onResponse: SUCCESS");
                                }
                            }
                        } catch (JSONException | IOException e) {
                            Log.e(TAG, "Exception: "+e.getMessage());
                            e.printStackTrace();
                        }
                        // The return means the error toast below appears only for a non-2xx
                        // response or an empty body, not for parse errors or server-reported
                        // failures.
                        Utils.animateView(dialog.findViewById(R.id.loadingLayout), View.GONE, 0.4f,200);
                        return;
                    }
                }
                Utils.makeFancyErrorToast(GanTest.this,"Failed to update daily GAN. Please retry.");
                Utils.animateView(dialog.findViewById(R.id.loadingLayout), View.GONE, 0.4f,200);
            }

            // On a transport failure, a toast is shown and the overlay is hidden, and the
            // non-cancelable dialog stays open for a retry.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "Error: Update Daily Gan call failure. "+t.getMessage());
                Utils.makeFancyErrorToast(GanTest.this,"Failed to update daily GAN. Please retry.");
                Utils.animateView(dialog.findViewById(R.id.loadingLayout), View.GONE, 0.4f,200);
            }
        });
    }
}
