/*
 * Shows the notifications layout, hides the default action bar and uses a toolbar back icon to
 * call onBackPressed. It looks up the toolbar by the id new_pass_toolbar, so
 * activity_notifications must contain that id.
 */
package com.renmebex.xzdc;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class Notifications extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        Toolbar toolbar = findViewById(R.id.new_pass_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
    }
}
