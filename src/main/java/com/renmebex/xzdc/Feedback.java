/*
 * Shows the feedback layout with a toolbar whose back arrow calls onBackPressed, and hides the
 * support action bar so the layout's toolbar is the only header.
 */
package com.renmebex.xzdc;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class Feedback extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        Toolbar toolbar = findViewById(R.id.toolbar2);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_ios_new_24);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }
    }
}
