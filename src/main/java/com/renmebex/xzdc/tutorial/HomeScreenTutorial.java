package com.renmebex.xzdc.tutorial;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.models.UserCurrency;

import de.mateware.snacky.Snacky;

/**
 * Tutorial for getting around the app
 */

public class HomeScreenTutorial extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Views highlighted in order: logo, flowers, keys, top-up, long video, progress map, Gan nav
     * button.
     */
    LinearLayout flower, key, botNavHome, botNavMe, chapter;
    ImageView botNavGan, logo, progressMap, topUp;
    TextView longVideo, shortVideo;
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
        // Defaults to 0 when absent, as when launched from TutorialMain. Only 1 continues into the
        // next tutorial.
        fromLogin = intent.getIntExtra("fromLogin", 0);

        // Lambdas don't rebind this, so tutorial and this both name this activity in the nested
        // callbacks.
        final HomeScreenTutorial tutorial = this;

        // Steps are chained by nesting. Each callback passed to f builds the next step and starts
        // it, so the nesting depth fixes the order.
        smartdevelop.ir.eram.showcaseviewlib.GuideView target = new smartdevelop.ir.eram.showcaseviewlib.GuideView.Builder(this)
        .b(getString(R.string.homeAppTitle) + getString(R.string.gotItString))
        .e(smartdevelop.ir.eram.showcaseviewlib.config.Gravity.auto)
        .d(smartdevelop.ir.eram.showcaseviewlib.config.DismissType.selfView)
        .g(logo)
        .c(14)
        .f((e) -> {

            // The flowers, progress map and Gan nav steps also take a separate title through h;
            // the other steps have only the combined text.
            smartdevelop.ir.eram.showcaseviewlib.GuideView target1 = new smartdevelop.ir.eram.showcaseviewlib.GuideView.Builder(tutorial)
            .h(getString(R.string.homeFlowersTitle))
            .b(getString(R.string.homeFlowersDescription) + getString(R.string.gotItString))
            .e(smartdevelop.ir.eram.showcaseviewlib.config.Gravity.auto)
            .d(smartdevelop.ir.eram.showcaseviewlib.config.DismissType.selfView)
            .g(flower)
            .c(14)
            .i(16)
            .j(Typeface.DEFAULT_BOLD)
            .f((e1) -> {
                smartdevelop.ir.eram.showcaseviewlib.GuideView target2 = new smartdevelop.ir.eram.showcaseviewlib.GuideView.Builder(tutorial)
                .b(getString(R.string.homeKeysTitle) + getString(R.string.gotItString))
                .e(smartdevelop.ir.eram.showcaseviewlib.config.Gravity.auto)
                .d(smartdevelop.ir.eram.showcaseviewlib.config.DismissType.selfView)
                .g(key)
                .c(14)
                .f((e2) -> {
                    smartdevelop.ir.eram.showcaseviewlib.GuideView target3 = new smartdevelop.ir.eram.showcaseviewlib.GuideView.Builder(tutorial)
                    .b(getString(R.string.topUpTitle) + getString(R.string.gotItString))
                    .e(smartdevelop.ir.eram.showcaseviewlib.config.Gravity.auto)
                    .d(smartdevelop.ir.eram.showcaseviewlib.config.DismissType.selfView)
                    .g(topUp)
                    .c(14)
                    .f((e3) -> {
                        smartdevelop.ir.eram.showcaseviewlib.GuideView target4 = new smartdevelop.ir.eram.showcaseviewlib.GuideView.Builder(tutorial)
                        .b(getString(R.string.longVideoTitle) + getString(R.string.gotItString))
                        .e(smartdevelop.ir.eram.showcaseviewlib.config.Gravity.auto)
                        .d(smartdevelop.ir.eram.showcaseviewlib.config.DismissType.selfView)
                        .g(longVideo)
                        .c(14)
                        .f((e4) -> {
                            smartdevelop.ir.eram.showcaseviewlib.GuideView target5 = new smartdevelop.ir.eram.showcaseviewlib.GuideView.Builder(tutorial)
                            .h(getString(R.string.progressMapHomeTitle))
                            .b(getString(R.string.progressMapHomeDescription) + getString(R.string.gotItString))
                            .e(smartdevelop.ir.eram.showcaseviewlib.config.Gravity.auto)
                            .d(smartdevelop.ir.eram.showcaseviewlib.config.DismissType.selfView)
                            .g(progressMap)
                            .c(14)
                            .i(16)
                            .j(Typeface.DEFAULT_BOLD)
                            .f((e5) -> {
                                smartdevelop.ir.eram.showcaseviewlib.GuideView target6 = new smartdevelop.ir.eram.showcaseviewlib.GuideView.Builder(tutorial)
                                .h(getString(R.string.ganHomeTitle))
                                .b(getString(R.string.ganHomeDescription) + getString(R.string.gotItString))
                                .e(smartdevelop.ir.eram.showcaseviewlib.config.Gravity.auto)
                                .d(smartdevelop.ir.eram.showcaseviewlib.config.DismissType.selfView)
                                .g(botNavGan)
                                .c(14)
                                .i(16)
                                .j(Typeface.DEFAULT_BOLD)
                                .f((e6) -> {
                                    // With fromLogin 1, the walkthrough continues to
                                    // VideoViewerTutorial instead of ending here.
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
                                            Intent intent1 = new Intent(tutorial, VideoViewerTutorial.class);
                                            // Reaching this branch means a fromLogin extra was
                                            // supplied, so getExtras() has content. Copying every
                                            // extra carries user and currency down the chain until
                                            // GanTestTutorial hands them to Home.
                                            intent1.putExtras(getIntent().getExtras());
                                            // Keeps fromLogin at 1 so the next tutorial also takes
                                            // its login path.
                                            intent1.putExtra("fromLogin", fromLogin);
                                            tutorial.startActivity(intent1);
                                            // Finishing drops this tutorial from the back stack so
                                            // back does not return to it.
                                            tutorial.finish();
                                        })
                                        .build()
                                        .V();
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
                                            // Outside the login flow, the action just returns to
                                            // the screen that opened this tutorial.
                                            super.onBackPressed();
                                        })
                                        .build()
                                        .V();
                                    }
                                })
                                .a();
                                target6.E();
                            })
                            .a();
                            target5.E();
                        })
                        .a();
                        target4.E();
                    })
                    .a();
                    target3.E();
                })
                .a();
                target2.E();
            })
            .a();
            target1.E();
        })
        .a();
        // Only the first step is started here; every later one starts from inside its
        // predecessor's callback.
        target.E();
    }

}
