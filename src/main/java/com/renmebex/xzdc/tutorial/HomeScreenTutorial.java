/*
 * Runs a seven-step guided tour of the home screen layout: the logo, flowers, keys, top-up button,
 * long video button, progress map and the Gan tab of the bottom navigation. Each step is a
 * GuideView that closes when its highlighted view is tapped, and its listener builds and shows the
 * next. After the last step an indefinite snackbar appears. With fromLogin equal to 1 it offers
 * the video viewer tutorial and forwards every extra received, which is how the login flow moves
 * on to the next tutorial; otherwise its action simply goes back.
 */
package com.renmebex.xzdc.tutorial;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.models.UserCurrency;

import de.mateware.snacky.Snacky;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;

/**
 * Tutorial for getting around the app
 */

public class HomeScreenTutorial extends AppCompatActivity {

    LinearLayout flower, key, botNavHome, botNavMe, chapter;
    ImageView botNavGan, logo, progressMap, topUp;
    TextView longVideo, shortVideo;
    /**
     * 1 when started by the login flow. It defaults to 0 when the extra is missing, as when the
     * screen is opened from the tutorial menu.
     */
    int fromLogin;
    User user;
    UserCurrency currency;

    private final String TAG = this.getClass().getSimpleName();

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.home_screen_tutorial);

        if(getSupportActionBar() != null) getSupportActionBar().hide();

        flower = findViewById(R.id.flowers);
        key = findViewById(R.id.keys);
        botNavHome = findViewById(R.id.botNavHome);
        botNavGan = findViewById(R.id.botNavGan);
        botNavMe = findViewById(R.id.botNavMe);
        chapter = findViewById(R.id.chapter);
        longVideo = findViewById(R.id.watchLongVideoButton);
        shortVideo = findViewById(R.id.viewShortTextsButton);
        logo = findViewById(R.id.logo);
        progressMap = findViewById(R.id.progressMap);
        topUp = findViewById(R.id.topUp);

        Intent intent = getIntent();
        fromLogin = intent.getIntExtra("fromLogin", 0);

        // Same object as this; used as the builder and intent context inside the nested lambdas.
        final HomeScreenTutorial tutorial = this;

        // Steps are chained by nesting. Each setGuideListener callback builds the next step and starts
        // it, so the nesting depth fixes the order.
        GuideView target = new GuideView.Builder(this)
        .setContentText(getString(R.string.homeAppTitle) + getString(R.string.gotItString))
        .setGravity(Gravity.auto)
        .setDismissType(DismissType.selfView)
        .setTargetView(logo)
        .setContentTextSize(14)
        .setGuideListener((e) -> {

            // The flowers, progress map and Gan nav steps also take a separate title through setTitle;
            // the other steps have only the combined text.
            GuideView target1 = new GuideView.Builder(tutorial)
            .setTitle(getString(R.string.homeFlowersTitle))
            .setContentText(getString(R.string.homeFlowersDescription) + getString(R.string.gotItString))
            .setGravity(Gravity.auto)
            .setDismissType(DismissType.selfView)
            .setTargetView(flower)
            .setContentTextSize(14)
            .setTitleTextSize(16)
            .setTitleTypeFace(Typeface.DEFAULT_BOLD)
            .setGuideListener((e1) -> {
                // The text is the step's own string followed by the shared gotItString, as in
                // every step.
                GuideView target2 = new GuideView.Builder(tutorial)
                .setContentText(getString(R.string.homeKeysTitle) + getString(R.string.gotItString))
                .setGravity(Gravity.auto)
                .setDismissType(DismissType.selfView)
                .setTargetView(key)
                .setContentTextSize(14)
                .setGuideListener((e2) -> {
                    GuideView target3 = new GuideView.Builder(tutorial)
                    .setContentText(getString(R.string.topUpTitle) + getString(R.string.gotItString))
                    .setGravity(Gravity.auto)
                    .setDismissType(DismissType.selfView)
                    .setTargetView(topUp)
                    .setContentTextSize(14)
                    .setGuideListener((e3) -> {
                        GuideView target4 = new GuideView.Builder(tutorial)
                        .setContentText(getString(R.string.longVideoTitle) + getString(R.string.gotItString))
                        .setGravity(Gravity.auto)
                        .setDismissType(DismissType.selfView)
                        .setTargetView(longVideo)
                        .setContentTextSize(14)
                        .setGuideListener((e4) -> {
                            // Sixth step. Like the flowers step, it adds a bold title of size 16
                            // above content text of size 14.
                            GuideView target5 = new GuideView.Builder(tutorial)
                            .setTitle(getString(R.string.progressMapHomeTitle))
                            .setContentText(getString(R.string.progressMapHomeDescription) + getString(R.string.gotItString))
                            .setGravity(Gravity.auto)
                            .setDismissType(DismissType.selfView)
                            .setTargetView(progressMap)
                            .setContentTextSize(14)
                            .setTitleTextSize(16)
                            .setTitleTypeFace(Typeface.DEFAULT_BOLD)
                            .setGuideListener((e5) -> {
                                // Last step, on the Gan tab; its listener ends the tour instead of
                                // starting another GuideView.
                                GuideView target6 = new GuideView.Builder(tutorial)
                                .setTitle(getString(R.string.ganHomeTitle))
                                .setContentText(getString(R.string.ganHomeDescription) + getString(R.string.gotItString))
                                .setGravity(Gravity.auto)
                                .setDismissType(DismissType.selfView)
                                .setTargetView(botNavGan)
                                .setContentTextSize(14)
                                .setTitleTextSize(16)
                                .setTitleTypeFace(Typeface.DEFAULT_BOLD)
                                .setGuideListener((e6) -> {
                                    // Chooses the closing snackbar. LENGTH_INDEFINITE keeps it on
                                    // screen until its action is tapped.
                                    if (fromLogin==1) {
                                        Snacky.builder()
                                        .setBackgroundColor(getResources().getColor(R.color.colorGreen, this.getTheme()))
                                        .setText(R.string.tutorialVideoPrompt)
                                        .setTextSize(18)
                                        .setActionTextColor(getResources().getColor(R.color.colorOrange, this.getTheme()))
                                        .setActivity(this)
                                        .setActionText(R.string.tutorialVideoPromptYes)
                                        .setActionTextTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC))
                                        .setDuration(Snacky.LENGTH_INDEFINITE)
                                        .setActionClickListener(view -> {
                                            // Hands on to the video viewer tutorial, the next link
                                            // in the login chain, which later reaches
                                            // GanTestTutorial.
                                            Intent videoTutorialIntent = new Intent(tutorial, VideoViewerTutorial.class);
                                            // On this path the launching intent carried fromLogin
                                            // 1, so getExtras is non-null. Copying it forwards the
                                            // user and currency extras that GanTestTutorial later
                                            // sends on to Home.
                                            videoTutorialIntent.putExtras(getIntent().getExtras());
                                            // Sets fromLogin again so the next tutorial also takes
                                            // its login ending.
                                            videoTutorialIntent.putExtra("fromLogin", fromLogin);
                                            tutorial.startActivity(videoTutorialIntent);
                                            // Finished so that back from the next tutorial does
                                            // not return to this tour.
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
                                            // Default back handling: finishes this activity and
                                            // returns to the one that started it.
                                            super.onBackPressed();
                                        })
                                        .build()
                                        .show();
                                    }
                                })
                                .build();
                                // Built lazily: this step's view is not created until the step
                                // before it is dismissed.
                                target6.show();
                            })
                            .build();
                            target5.show();
                        })
                        .build();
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
