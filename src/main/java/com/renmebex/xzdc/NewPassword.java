/*
 * Lets a logged-in user set a new password. On each tap, save validates the new password, then its
 * confirmation, and sends the request only when both checks pass, using the jwt token and user id
 * read from LOGIN. A translucent overlay covers the screen while a request runs and is faded out
 * by each handled outcome. On success a dialog's only button calls logoutUser, which clears stored
 * data through Utils and replaces the task with Login once the server confirms.
 */
package com.renmebex.xzdc;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPassword extends androidx.appcompat.app.AppCompatActivity {

    final String TAG = getClass().getSimpleName();

    /**
     * Needs at least one digit, one lowercase letter, one uppercase letter, no whitespace and four
     * or more characters; the click handler adds its own minimum of 8. For example, "Abc12345"
     * passes, "abc12345" fails for lack of an uppercase letter, and "Ab1 2345" fails because of
     * the space.
     */
    private static final String regex = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=\\S+$).{4,}$";

    /**
     * Set to 1 when the last check passed and 0 otherwise. confirmVerify keeps its old value when
     * the new password fails, but the send needs newVerify to be 1, and then confirmVerify has
     * just been checked again.
     */
    int newVerify;
    int confirmVerify;
    Button submitButton;
    TextInputEditText newPassword;
    TextInputEditText confirmPassword;

    EditText newPass;
    TextView newPassCheck;
    EditText confirmPass;
    TextView confirmPassCheck;
    View progressOverlay;

    TextInputLayout newPassLayout;
    TextInputLayout confirmPassLayout;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);
        progressOverlay = findViewById(R.id.view_overlay);

        // Compiled once in onCreate and reused on every click.
        Pattern pattern = Pattern.compile(regex);
        submitButton = findViewById(R.id.password_save);

        newPassLayout = findViewById(R.id.new_pass_layout);
        confirmPassLayout = findViewById(R.id.new_confirmpass_layout);

        newPassword = findViewById(R.id.newpassword);
        confirmPassword = findViewById(R.id.newpassword_confirm);

        toolbar = findViewById(R.id.new_pass_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        submitButton.setOnClickListener(view -> {
            // Read at click time; a missing token or id is null and is sent as is.
            SharedPreferences myPref = getSharedPreferences("LOGIN", MODE_PRIVATE);
            String token = myPref.getString("jwt", null);
            String userID = myPref.getString("user_id", null);

            String sNewPassword = newPassword.getText().toString();
            String sConfirmPassword = confirmPassword.getText().toString();

            Matcher matcher = pattern.matcher(sNewPassword);

            // matches() needs the whole string to fit the pattern, and the length test raises the
            // pattern's minimum of 4 to 8.
            if (sNewPassword.length() >= 8 && matcher.matches()) {
                newVerify = 1;
                // setError shows both outcomes; only the text colour tells success from failure.
                newPassLayout.setErrorTextColor(ColorStateList.valueOf(getResources().getColor(R.color.verify_success, getTheme())));
                newPassLayout.setError(getString(R.string.verify_success));
            } else {
                newVerify = 0;
                Toast.makeText(NewPassword.this, getString(R.string.new_pass_hint), Toast.LENGTH_SHORT).show();
                newPassLayout.setErrorTextColor(ColorStateList.valueOf(getResources().getColor(R.color.error_red, getTheme())));
                newPassLayout.setError(getString(R.string.error_invalid));
            }

            // The confirmation is checked only after the new password is valid, so a bad new
            // password gives one toast instead of two.
            if (newVerify == 1) {
                if (sConfirmPassword.equals(sNewPassword) && !sConfirmPassword.isEmpty()) {
                    confirmVerify = 1;
                    confirmPassLayout.setErrorTextColor(ColorStateList.valueOf(getResources().getColor(R.color.verify_success, getTheme())));
                    confirmPassLayout.setError(getString(R.string.verify_success));
                } else {
                    confirmVerify = 0;
                    Toast.makeText(NewPassword.this, getString(R.string.confirm_pass_hint), Toast.LENGTH_SHORT).show();
                    confirmPassLayout.setErrorTextColor(ColorStateList.valueOf(getResources().getColor(R.color.error_red, getTheme())));
                    confirmPassLayout.setError(getString(R.string.error_invalid));
                }
            }

            if (newVerify == 1 && confirmVerify == 1) {
                Utils.animateView(progressOverlay, View.VISIBLE, 0.8f, 200);
                // Sends the confirmation text, which equals the new password at this point.
                Call<ResponseBody> newPassCall = APIClient.getUserService().updatePassword(token, userID, sConfirmPassword);
                newPassCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        Toast.makeText(NewPassword.this, getString(R.string.global_server_error2) + t.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "Error: NewPassword call failure. " + t.getMessage());
                        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                    }

                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                try {
                                    // string() can throw IOException, which the catch below
                                    // handles along with JSONException. The body must be JSON with
                                    // a "response" string.
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    switch (jsonObject.getString("response")) {
                                        case "success":
                                            // Reuses the notice popup layout: the checkbox is
                                            // hidden and the title, body and button texts are
                                            // replaced.
                                            final Dialog dialog = new Dialog(NewPassword.this);
                                            dialog.setContentView(R.layout.popup_info_two);
                                            TextView title = dialog.findViewById(R.id.popup_info_title);
                                            TextView body = dialog.findViewById(R.id.popup_info_content);
                                            Button button = dialog.findViewById(R.id.popup_info_depositBtn);
                                            CheckBox noMorePopup = dialog.findViewById(R.id.popup_info_misabBox);
                                            noMorePopup.setVisibility(View.GONE);

                                            title.setText(R.string.update_success);
                                            body.setText(R.string.update_success_pass);
                                            button.setText(R.string.verify_success);
                                            button.setOnClickListener(view -> {
                                                dialog.dismiss();
                                                // Reads the token and user id again through Utils
                                                // instead of the values read at click time.
                                                logoutUser(Utils.getTokenFromShared(NewPassword.this), Utils.getUserIdFromShared(NewPassword.this));
                                            });
                                            // With cancelling off, the button is the only way to
                                            // close the dialog, so logout always follows a
                                            // success.
                                            dialog.setCancelable(false);
                                            dialog.show();

                                            Log.i(TAG, "UPDATE SUCCESS");
                                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                                            break;
                                        case "failed":
                                        // "failed" and "error" share this branch.
                                        case "error":
                                            Toast.makeText(NewPassword.this, getString(R.string.global_server_error), Toast.LENGTH_SHORT).show();
                                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                                            Log.i(TAG, "UPDATE FAILED");
                                            break;
                                        case "none":
                                            Log.i(TAG, "NO USER");
                                            Toast.makeText(NewPassword.this, "No User Found", Toast.LENGTH_SHORT).show();
                                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                                            break;
                                        case "invalid":
                                            Log.i(TAG, "INVALID TOKEN");
                                            Toast.makeText(NewPassword.this, "Invalid Token", Toast.LENGTH_SHORT).show();
                                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                                            break;
                                    }
                                } catch (JSONException | IOException e) {
                                    e.printStackTrace();
                                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                                }
                            }
                        } else {
                            // Reached on an HTTP error status; the overlay is hidden so the form
                            // can be used again.
                            Toast.makeText(NewPassword.this, getString(R.string.global_server_error), Toast.LENGTH_SHORT).show();
                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                        }
                    }
                });
            }
        });
    }

    private void resetChecks() {

        newPassCheck.setVisibility(View.INVISIBLE);
        confirmPassCheck.setVisibility(View.INVISIBLE);
    }

    /**
     * Asks the server to end the session. The plain-text reply "true" logs out and "false" shows a
     * retry warning; any other body or error status does nothing.
     */
    final void logoutUser(String token, String userID) {
        Call<String> logout = APIClient.getUserService().logoutUser(userID, token);
        logout.enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Log.e(TAG, "USER LOGOUT: CALL FAILURE: " + t.getMessage());
                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                Utils.makeFancyErrorToast(NewPassword.this, "Server Timeout");
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().equals("true")) {
                        Utils.makeFancySuccessToast(NewPassword.this, getString(R.string.logout_success));
                        Log.i(TAG, "USER LOGOUT: SUCCESS");
                        // Stored data is cleared through Utils before Login is started.
                        Utils.clearSharedPreferences(NewPassword.this);
                        Intent intent = new Intent(NewPassword.this, Login.class);
                        // finishAffinity closes this activity and the ones under it in the task,
                        // so back from Login can't reach the signed-in screens.
                        finishAffinity();
                        startActivity(intent);
                    } else if (response.body().equals("false")) {
                        Log.d(TAG, "USER LOGOUT: FAILED");
                        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                        Utils.makeFancyWarningToast(NewPassword.this, "Failed to log out! Please retry.");
                    }
                }
            }
        });
    }
}
