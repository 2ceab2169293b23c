/*
 * Walks the user through five highlighted views of the test screen, one GuideView bubble at a
 * time, and then shows a closing snackbar. A step closes when its highlighted view is tapped, and
 * its listener builds and shows the next, so only one bubble is on screen at once. The fromLogin
 * extra picks the ending. With 1, the action opens Home with the user and currency received,
 * stores FIRST_RUN as false in shared preferences and finishes. With any other value, the action
 * just goes back.
 */
package com.renmebex.xzdc.tutorial;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.renmebex.xzdc.Home;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.models.UserCurrency;

import de.mateware.snacky.Snacky;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;

/**
 * Tutorial introducing testing
 */

public class GanTestTutorial extends AppCompatActivity {

    /**
     * Views highlighted by the tour, found in onCreate before any step is built.
     */
    Button ganTestButton;
    LinearLayout ganLevel, ganEnergy, ganAchieve, ganCalendar;
    /**
     * 1 marks a launch from the login flow. Any other value, including the default 0 when the
     * extra is absent, takes the exit ending.
     */
    int fromLogin;

    private final String TAG = this.getClass().getSimpleName();

    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);
        setContentView(R.layout.test_tutorial);

        ganLevel = findViewById(R.id.ganLevel);
        ganEnergy = findViewById(R.id.ganEnergy);
        ganTestButton = findViewById(R.id.ganTestButton);
        ganAchieve = findViewById(R.id.ganAchieve);
        ganCalendar = findViewById(R.id.ganCalendar);

        Intent intent = getIntent();

        fromLogin = intent.getIntExtra("fromLogin", 0);
        // Not used by the tour itself; both are only handed to Home in the login ending, so they
        // may be null on other launches.
        final User user = intent.getParcelableExtra("user");
        final UserCurrency currency = intent.getParcelableExtra("currency");

        if(getSupportActionBar() != null) getSupportActionBar().hide();

        // Same object as this, because lambdas keep this bound to the activity; it serves as the
        // builder context in the nested steps.
        final GanTestTutorial tutorial = this;

        // Each step is built and started inside the previous step's setGuideListener callback. The
        // nesting alone fixes the order, so reordering steps means moving whole blocks.
        GuideView target = new GuideView.Builder(this)
        .setContentText(getString(R.string.ganLevelTitle) + getString(R.string.gotItString))
        .setGravity(Gravity.auto)
        .setDismissType(DismissType.selfView)
        .setTargetView(ganLevel)
        .setContentTextSize(14)
        .setGuideListener((e) -> {
            // Each step's text is its own string followed by the shared gotItString.
            // DismissType.selfView makes the step close when its target view is tapped, which
            // fires this listener.
            GuideView target1 = new GuideView.Builder(tutorial)
            .setContentText(getString(R.string.ganEnergyTitle) + getString(R.string.gotItString))
            .setGravity(Gravity.auto)
            .setDismissType(DismissType.selfView)
            .setTargetView(ganEnergy)
            .setContentTextSize(14)
            .setGuideListener((e1) -> {
                GuideView target2 = new GuideView.Builder(tutorial)
                .setContentText(getString(R.string.ganTestTitle) + getString(R.string.gotItString))
                .setGravity(Gravity.auto)
                .setDismissType(DismissType.selfView)
                .setTargetView(ganTestButton)
                .setContentTextSize(14)
                .setGuideListener((e2) -> {
                    GuideView target3 = new GuideView.Builder(tutorial)
                    .setContentText(getString(R.string.ganAchievementTitle) + getString(R.string.gotItString))
                    .setGravity(Gravity.auto)
                    .setDismissType(DismissType.selfView)
                    .setTargetView(ganAchieve)
                    .setContentTextSize(14)
                    .setGuideListener((e3) -> {
                        GuideView target4 = new GuideView.Builder(tutorial)
                        .setContentText(getString(R.string.ganCalendarTitle) + getString(R.string.gotItString))
                        .setGravity(Gravity.auto)
                        .setDismissType(DismissType.selfView)
                        .setTargetView(ganCalendar)
                        .setContentTextSize(14)
                        .setGuideListener((e4) -> {
                            // Both closing snackbars use LENGTH_INDEFINITE, so they stay until
                            // their action is tapped. The tour then ends only through that action
                            // or the system back button.
                            if (fromLogin==1) {
                                Snacky.builder()
                                .setBackgroundColor(getResources().getColor(R.color.colorGreen, this.getTheme()))
                                .setText(R.string.tutorialFinishText)
                                .setTextSize(18)
                                .setActivity(this)
                                .setActionText(R.string.finishTutorialAction)
                                .setActionTextColor(getResources().getColor(R.color.colorOrange, this.getTheme()))
                                .setActionTextTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC))
                                .setDuration(Snacky.LENGTH_INDEFINITE)
                                .setActionClickListener(view -> {
                                    // Home receives exactly the user and currency extras this
                                    // activity was started with; the earlier tutorials in the
                                    // login chain forward them untouched.
                                    Intent homeIntent = new Intent(tutorial, Home.class);
                                    homeIntent.putExtra("user", user);

                                    Log.d(TAG, "onResponse: DEBUG USER " + user.getUser_id());

                                    homeIntent.putExtra("currency", currency);
                                    startActivity(homeIntent);

                                    // Stores FIRST_RUN as false in the private NOTICE preferences
                                    // file. apply writes in the background, and the finish below
                                    // does not wait for it.
                                    SharedPreferences sharedPreferences = tutorial.getSharedPreferences("NOTICE", tutorial.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putBoolean("FIRST_RUN", false);
                                    editor.apply();

                                    // Finishing after starting Home removes the tutorial from the
                                    // back stack, so back from Home does not return here.
                                    tutorial.finish();
                                })
                                .build()
                                .show();
                            } else {
                                Snacky.builder()
                                .setBackgroundColor(getResources().getColor(R.color.colorGreen, this.getTheme()))
                                .setText(R.string.tutLastText)
                                .setTextSize(16)
                                .setActivity(this)
                                .setActionText(R.string.exitTutorialAction)
                                .setActionTextColor(getResources().getColor(R.color.colorOrange, this.getTheme()))
                                .setDuration(Snacky.LENGTH_INDEFINITE)
                                .setActionClickListener(view -> {
                                    // Default back handling, which finishes this activity and
                                    // returns to whatever started it, such as the tutorial menu.
                                    super.onBackPressed();
                                })
                                .build()
                                .show();
                            }
                        })
                        .build();
                        // Built lazily: this step's view is not created until the step before it
                        // is dismissed.
                        target4.show();
                    })
                    .build();
                    target3.show();
                })
                .build();
                target2.show();
            })
            .build();
            target1.show();
        })
        .build();
        // Starts the tour; if this step is never dismissed, no later step is ever built.
        target.show();
    }
}
