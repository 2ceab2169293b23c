/*
 * Routes the user after login. It reads FIRST_RUN from the NOTICE preferences, which defaults to
 * true when never stored, and starts Welcome on a first run or Home otherwise. The user and
 * currency extras are passed on unchanged. The activity then finishes, so back from the next
 * screen doesn't return here.
 */
package com.renmebex.xzdc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.models.UserCurrency;

public class Landing extends AppCompatActivity {

    String TAG = getClass().getSimpleName();
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    User user;
    UserCurrency currency;
    Intent landingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);

        Intent i = getIntent();
        user = i.getParcelableExtra("user");
        currency = i.getParcelableExtra("currency");

        sharedPref = getSharedPreferences("NOTICE", MODE_PRIVATE);
        // This activity only reads the flag; nothing in it writes FIRST_RUN.
        boolean firstRun = sharedPref.getBoolean("FIRST_RUN", true);
        Log.i(TAG, "First Run: " + firstRun);

        if (firstRun)
            landingIntent = new Intent(Landing.this, Welcome.class);
        else
            landingIntent = new Intent(Landing.this, Home.class);
        landingIntent.putExtra("user", user);
        landingIntent.putExtra("currency", currency);
        startActivity(landingIntent);
        // Runs after startActivity but before finish; a launch without a user extra throws a
        // NullPointerException here.
        Log.d(TAG, "onCreate: DEBUG USER " + user.getUser_id());
        finish();
    }
}
