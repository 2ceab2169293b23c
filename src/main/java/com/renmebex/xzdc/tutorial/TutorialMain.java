/*
 * Shows a menu of three cards, each opening one tutorial screen, plus a toolbar whose back icon
 * leaves the menu.
 */
package com.renmebex.xzdc.tutorial;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.renmebex.xzdc.R;

public class TutorialMain extends AppCompatActivity {

    CardView home, ganTest, watchVideo;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.tutorial_main);

        home = findViewById(R.id.homeScreenTUt);
        ganTest = findViewById(R.id.ganTestTut);
        watchVideo = findViewById(R.id.videoViewrTut);

        Toolbar tb = findViewById(R.id.tutToolBar);
        tb.setNavigationIcon(R.drawable.back);
        // The toolbar's navigation icon behaves like the system back button.
        tb.setNavigationOnClickListener(view -> super.onBackPressed());

        if(getSupportActionBar() != null) getSupportActionBar().hide();

        // No extras are passed, so each tutorial reads fromLogin as 0 and ends with its exit
        // snackbar rather than continuing the login chain.
        home.setOnClickListener(view -> {
            startActivity(new Intent(this, HomeScreenTutorial.class));
        });

        ganTest.setOnClickListener(view -> {
            startActivity(new Intent(this, GanTestTutorial.class));
        });

        watchVideo.setOnClickListener(view -> {
            startActivity(new Intent(this, VideoViewerTutorial.class));
        });
    }
}
