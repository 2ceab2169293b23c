/*
 * Guides the user through three views of the video viewer layout: the scrolling word strip, the
 * word search field and the translate icon. Each GuideView step closes when its view is tapped,
 * and its listener builds and shows the next. After the last step an indefinite snackbar appears.
 * With fromLogin 1, its action opens GanTestTutorial with every extra received and finishes;
 * otherwise it simply goes back.
 */
package com.renmebex.xzdc.tutorial;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.renmebex.xzdc.R;

import de.mateware.snacky.Snacky;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;

/**
 * Tutorial about using the video viewer
 */

public class VideoViewerTutorial extends AppCompatActivity {

    /**
     * 1 when reached through the login chain from HomeScreenTutorial. It is 0 when the extra is
     * absent, as when opened from the tutorial menu.
     */
    int fromLogin;

    private final String TAG = this.getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.video_viewer_tutorial);
        LinearLayout scrollWord = findViewById(R.id.scrollWords);
        EditText editText = findViewById(R.id.searchWordInputVPlayer);
        ImageView translate = findViewById(R.id.translateVPlayer);

        Intent intent = getIntent();
        fromLogin = intent.getIntExtra("fromLogin", 0);

        if(getSupportActionBar() != null) getSupportActionBar().hide();

        // Same object as this; used as the builder and intent context inside the nested lambdas.
        final VideoViewerTutorial tutorial = this;

        // Each step's setGuideListener callback builds and starts the next, so nesting sets the order.
        GuideView target = new GuideView.Builder(this)
        .setContentText(getString(R.string.scrollWordsToolbarTitle) + getString(R.string.gotItString))
        .setGravity(Gravity.auto)
        .setDismissType(DismissType.selfView)
        .setContentTextSize(14)
        .setTargetView(scrollWord)
        .setGuideListener((e) -> {
            // Each step's text is its own string followed by the shared gotItString.
            GuideView target1 = new GuideView.Builder(tutorial)
            .setContentText(getString(R.string.searchWordVplayerTitle) + getString(R.string.gotItString))
            .setGravity(Gravity.auto)
            .setDismissType(DismissType.selfView)
            .setContentTextSize(14)
            .setTargetView(editText)
            .setGuideListener((e1) -> {
                // Last step; its listener shows the closing snackbar instead of another GuideView.
                GuideView target2 = new GuideView.Builder(tutorial)
                .setContentText(getString(R.string.translateToolbarVplayerTitle) + getString(R.string.gotItString))
                .setGravity(Gravity.auto)
                .setDismissType(DismissType.selfView)
                .setContentTextSize(14)
                .setTargetView(translate)
                .setGuideListener((e2) -> {
                    // The login ending continues the chain of tutorials; the other ending leaves
                    // this tutorial.
                    if (fromLogin==1) {
                        Snacky.builder()
                        .setBackgroundColor(getResources().getColor(R.color.colorGreen, getTheme()))
                        .setText(R.string.tutorialVideoPrompt)
                        .setTextSize(18)
                        .setActivity(this)
                        .setActionText(R.string.tutorialVideoPromptYes)
                        .setActionTextColor(getResources().getColor(R.color.colorOrange, this.getTheme()))
                        .setActionTextTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC))
                        .setDuration(Snacky.LENGTH_INDEFINITE)
                        .setActionClickListener(view -> {
                            Intent ganTestTutorialIntent = new Intent(tutorial, GanTestTutorial.class);
                            // fromLogin was 1 on the launching intent, so getExtras is non-null.
                            // Forwarding it passes on the user and currency extras that
                            // GanTestTutorial sends to Home.
                            ganTestTutorialIntent.putExtras(getIntent().getExtras());
                            // Set again so GanTestTutorial also takes its login ending.
                            ganTestTutorialIntent.putExtra("fromLogin", fromLogin);
                            tutorial.startActivity(ganTestTutorialIntent);
                            // Finished so that back from the next tutorial skips this one.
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
                            // Default back handling: finishes this activity and returns to the one
                            // that started it.
                            super.onBackPressed();
                        })
                        .build()
                        .show();
                    }
                })
                .build();
                // Built lazily: this step's view is not created until the step before it is
                // dismissed.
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
