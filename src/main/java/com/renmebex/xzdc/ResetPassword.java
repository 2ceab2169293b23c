/*
 * Lets a user set a new password for the email passed in the intent under "user", checking the new
 * password and its confirmation before calling the user service's reset endpoint. On each submit
 * the new password is validated first, the confirmation is compared only when that passes, and the
 * two results are stored in newVerify and confirmVerify. Both fields show an inline OK or not-OK
 * message through their TextInputLayouts. When both checks pass, the progress overlay is shown and
 * the call is queued with a ResetPasswordCallback, which reads this activity's TAG and
 * progressOverlay and hides the overlay when done.
 */
package com.renmebex.xzdc;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResetPassword extends AppCompatActivity {

    final String TAG = getClass().getSimpleName();

    /**
     * The same rule as registration: a digit, a lower-case and an upper-case letter, no whitespace
     * and at least 4 characters, with the handler demanding at least 8.
     */
    private static final String regex = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=\\S+$).{4,}$";
    EditText newPass, confirmPass;
    TextInputLayout newPassLayout, confirmPassLayout;
    TextInputEditText newPassword;
    TextInputEditText confirmPassword;
    Button submitButton;
    /**
     * Each field is set to 1 for a passed check and 0 for a failed one on a submit; the request is
     * sent only when both are 1.
     */
    int newVerify, confirmVerify;
    View progressOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        progressOverlay = findViewById(R.id.progress_overlay);

        Pattern pattern = Pattern.compile(regex);

        submitButton = findViewById(R.id.reset_btn);
        newPassLayout = findViewById(R.id.new_password_layout);
        confirmPassLayout = findViewById(R.id.confirm_password_layout);
        newPassword = findViewById(R.id.new_password);
        confirmPassword = findViewById(R.id.confirm_password);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        submitButton.setOnClickListener(v -> {

            Intent intent = getIntent();
            // Read again on every click, and passed to the service unchanged.
            String emailString = intent.getStringExtra("user");

            String newPassString = newPassword.getText().toString().trim();
            String confirmPassString = confirmPassword.getText().toString().trim();

            Matcher matcher = pattern.matcher(newPassString);

            // E.g. "NewPass12" passes, "newpass12" fails for lack of an upper-case letter, and
            // "Ab1" fails the length check.
            if (newPassString.length() >= 8 && matcher.matches()) {
                newVerify = 1;
                newPassLayout.setErrorTextColor(ColorStateList.valueOf(getResources()
                        .getColor(R.color.colorSuccess, getTheme())));
                // setError with the OK string in the success colour serves as a positive marker,
                // not as an error.
                newPassLayout.setError(getString(R.string.button_ok));

            } else {
                newVerify = 0;
                Toast.makeText(this, getString(R.string.password_error_message),
                        Toast.LENGTH_SHORT).show();
                newPassLayout.setErrorTextColor(ColorStateList.valueOf(getResources()
                        .getColor(R.color.colorError, getTheme())));
                newPassLayout.setError(getString(R.string.error_message_not_ok));
            }

            // The confirmation is checked only after the new password passes, so a failing new
            // password shows just one toast.
            if (newVerify == 1) {
                // Both values were trimmed, so surrounding spaces do not cause a mismatch.
                if (confirmPassString.equals(newPassString) && !confirmPassString.isEmpty()) {

                    confirmVerify = 1;
                    confirmPassLayout.setErrorTextColor(ColorStateList.valueOf(getResources()
                            .getColor(R.color.colorSuccess, getTheme())));
                    confirmPassLayout.setError(getString(R.string.button_ok));

                } else {
                    confirmVerify = 0;
                    Toast.makeText(this, getString(R.string.registration_password_not_matching),
                            Toast.LENGTH_SHORT).show();
                    confirmPassLayout.setErrorTextColor(ColorStateList.valueOf(getResources()
                            .getColor(R.color.colorError, getTheme())));
                    confirmPassLayout.setError(getString(R.string.error_message_not_ok));
                }
            }

            // When newVerify is 0 this fails whatever confirmVerify holds, so a value left over
            // from an earlier submit never sends a request on its own.
            if (newVerify == 1 && confirmVerify == 1) {

                Utils.animateView(progressOverlay, View.VISIBLE, 0.8f, 200);
                // Sends the confirmation value, which equals the new password at this point;
                // ResetPasswordCallback reports the result.
                APIClient.getUserService().resetPassword(emailString, confirmPassString)
                        .enqueue(new ResetPasswordCallback(ResetPassword.this));

            }

        });

    }
}
