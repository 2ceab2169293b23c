/*
 * Shows the login layout and sends a tap on the create-account text to the Register activity.
 */
package com.renmebex.xzdc.unused;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renmebex.xzdc.R;
import com.renmebex.xzdc.Register;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        EditText userName = findViewById(R.id.username);
        EditText password = findViewById(R.id.password);
        Button button = findViewById(R.id.login_button);


        TextView createAccount = findViewById(R.id.createAccTV);
        // startActivity without finish() keeps this screen on the back stack, so Back from
        // Register returns here.
        createAccount.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, Register.class)));
    }
}
