package com.renmebex.xzdc;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.util.Utils;

/** This class is responsible for user email verification. **/

public class WelcomeUserEmail extends AppCompatActivity {

    private final String TAG = getClass().getSimpleName();

    User user;
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    Button submitButton, continueButton;
    EditText email;
    TextView errorMessage;
    String emailAddress;
    View progressOverlay;

    /**
     * method to check email validity
     * @return true if the input is non-empty and a well-formed email address
     */
    private static boolean isValidEmail(CharSequence string) {
        // The empty check runs first, so null or "" returns false before the pattern is tried.
        return !TextUtils.isEmpty(string) && Patterns.EMAIL_ADDRESS.matcher(string).matches();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_update_email);

        if (getSupportActionBar() != null ) {
            getSupportActionBar().hide();
        }

        email = findViewById(R.id.email_field);
        errorMessage = findViewById(R.id.email_error);
        submitButton = findViewById(R.id.submit);
        progressOverlay = findViewById(R.id.progress_overlay);

        // NOTE: hide error message by default, show it when needed
        errorMessage.setVisibility(View.GONE);

        // receive user object sent from parent page (activity)
        user = getIntent().getParcelableExtra("user");

        // If user already has email,
        if ( !user.getEmail().isEmpty() && !user.getEmail().equals("NIL") ) {

            // show the existing email; the field is made un-editable below
            email.setText(user.getEmail());

            // check user verification status (if email has been verified)
            if ( user.getVerified_email() == 1 ) {
                // TYPE_NULL blocks typing, so the stored email is shown but cannot be edited here.
                email.setInputType(InputType.TYPE_NULL);
                errorMessage.setVisibility(View.VISIBLE);
                errorMessage.setText("Your email has been verified. Click CONTINUE to proceed." +
                        " You can change your email by going to profile page > Settings > Account Security > Email");
                errorMessage.setTextColor(getResources().getColor(R.color.colorGreenBtn, getTheme()));
                // In this state the same submit handler below closes the screen.
                submitButton.setText("CONTINUE");

            } else {
                // email not verified yet
                email.setInputType(InputType.TYPE_NULL);
                errorMessage.setVisibility(View.VISIBLE);
                errorMessage.setText("Your email has not been verified. Click SUBMIT and follow the instructions to verify your email.");
            }

        } else {
            // no email yet, track what the user types
            Log.i(TAG, "Email is NIL");

            // The watcher is attached only when there is no stored email. The click handler reads
            // the field again anyway.
            email.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    emailAddress = email.getText().toString().trim();
                }
            });
        }

        submitButton.setOnClickListener((View view) -> {
            // Re-read on every click because the watcher exists in only one branch; trimming drops
            // spaces around the address.
            emailAddress = email.getText().toString().trim();

            // An empty field gets its own message, checked before the format check so both are
            // never shown.
            if ( TextUtils.isEmpty(emailAddress) ) {
                errorMessage.setVisibility(View.VISIBLE);
                errorMessage.setText(R.string.error_invalid_email);
                return;
            }

            if ( !isValidEmail(emailAddress) ) {
                errorMessage.setVisibility(View.VISIBLE);
                errorMessage.setText(R.string.error_invalid_email_address);
                return;
            }

            // Valid input hides the message line. With a verified email this also hides the green
            // notice.
            errorMessage.setVisibility(View.GONE);
            Log.i(TAG, "User: " + user.getUser_id());
            Log.i(TAG, "Email: " + emailAddress);
            if (user.getVerified_email() == 1) {
                finish();
                return;
            }
            // sent as EditEmail sends it, with its answers and verification dialog
            Utils.animateView(progressOverlay, View.VISIBLE, 0.4f, 200);
            EditEmail.updateUserEmail(this, progressOverlay, user.getUser_id(), emailAddress);

        });
    }

}
