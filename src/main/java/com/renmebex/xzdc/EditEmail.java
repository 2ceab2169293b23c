/*
 * Updates the user's email address through the user service, then asks the user to confirm it.
 * onCreate shows the current address from the "user" intent extra and tracks the typed address in
 * newEmail. The save click checks that the address is non-empty and well formed, shows the overlay
 * and calls the static updateUserEmail. That method reads the token from the LOGIN preferences,
 * sends the request and maps each "response" value of the JSON reply to a toast or, on "success",
 * a dialog. A success changes no stored data here and sets no result; the screen closes only when
 * that dialog is confirmed.
 */
package com.renmebex.xzdc;

import retrofit2.Response;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;

import java.io.IOException;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class EditEmail extends androidx.appcompat.app.AppCompatActivity {
    final String TAG = getClass().getSimpleName();

    Button saveButton;
    TextView currEmail;
    EditText updateEmail;
    String newEmail;
    View progressOverlay;
    User user;
    Toolbar toolbar;

    private static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * The token is read here rather than by the caller. This service takes the token first, then
     * the user id, then the address. WelcomeUserEmail sends its address through here too.
     */
    static void updateUserEmail(Activity activity, View progressOverlay, final String user_id, final String new_email) {
        final String TAG = activity.getClass().getSimpleName();
        SharedPreferences pref = activity.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        // Null when LOGIN has no token; it is sent as it is.
        String jwt = pref.getString("jwt", null);

        APIClient.getUserService().updateUserEmail(jwt, user_id,  new_email).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx status or an empty body ends here before the body is parsed.
                if (!response.isSuccessful() || (response.body()) == null) {
                    Toast.makeText(activity, "Update email failed.", Toast.LENGTH_SHORT).show();
                    // hide overlay
                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                    return;
                }

                try {
                    // An IOException while reading the body, or a body that is not JSON or lacks
                    // "response", goes to the catch below.
                    JSONObject jsonObject = new JSONObject(Objects.requireNonNull(response.body()).string());
                    String msg = jsonObject.getString("response");

                    switch (msg){
                        case "error":
                            Toast.makeText(activity, "Update email failed.", Toast.LENGTH_SHORT).show();
                            // hide overlay
                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                            Log.i(TAG, "UPDATE FAILED");
                            break;

                        case "success":
                            // The dialog reuses a generic layout. Its checkbox is hidden and its
                            // text is replaced with a notice that a verification email was sent.
                            final Dialog dialog = new Dialog(activity);
                            dialog.setContentView(R.layout.generic_dialog_layout);

                            TextView dialogTitle = dialog.findViewById(R.id.dialog_title);
                            TextView dialogMessage = dialog.findViewById(R.id.dialog_message);
                            Button dialogButton = dialog.findViewById(R.id.positive_button);
                            CheckBox dialogCheckbox = dialog.findViewById(R.id.show_checkbox);

                            dialogCheckbox.setVisibility(View.GONE);
                            dialogTitle.setText(R.string.notification);
                            dialogMessage.setText(activity.getString(R.string.verification_email_is_sent));
                            dialogButton.setText(R.string.okay);
                            dialogButton.setOnClickListener(v -> {
                                dialog.dismiss();
                                // exit activity
                                activity.finish();
                            });
                            // The dialog can't be cancelled, so the user must press the button,
                            // which dismisses it and closes the activity.
                            dialog.setCancelable(false);
                            dialog.show();

                            Log.i(TAG, "UPDATE EMAIL SUCCESS");
                            // hide overlay
                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                            break;

                        case "failed":
                            Toast.makeText(activity, "Update email failed.", Toast.LENGTH_SHORT).show();
                            // hide overlay
                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                            Log.i(TAG, "UPDATE FAILED");
                            break;

                        case "invalid":
                            Log.i(TAG, "INVALID TOKEN");
                            Toast.makeText(activity, "Invalid Token", Toast.LENGTH_SHORT).show();
                            // hide overlay
                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                            break;

                        // "duplicate" means the server already has this address registered to an
                        // account.
                        case "duplicate":
                            Log.i(TAG, "DUPLICATE EMAIL");
                            Toast.makeText(activity, "Email already registered.", Toast.LENGTH_SHORT).show();
                            // hide overlay
                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                            break;

                        // "mail_error" shows the same toast as a general failure, so the user sees
                        // no difference between the two.
                        case "mail_error":
                            Toast.makeText(activity, "Update email failed.", Toast.LENGTH_SHORT).show();
                            // hide overlay
                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                            Log.i(TAG, "UPDATE FAILED");
                            break;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    // hide overlay
                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                }

            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                // hide overlay
                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                Toast.makeText(activity, "Error: EditEmail call failure. " + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e(TAG, "Error: EditEmail call failure. " + t.getMessage());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_email);
        progressOverlay = findViewById(R.id.progress_overlay);
        updateEmail  = findViewById(R.id.update_email);
        saveButton = findViewById(R.id.email_save_button);
        currEmail = findViewById(R.id.current_email);

        saveButton.setEnabled(false);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(v -> EditEmail.this.onBackPressed());
        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        user = getIntent().getParcelableExtra("user");

        currEmail.setText(user.getEmail());

        updateEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // enable save button
                saveButton.setEnabled(s.length() != 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                newEmail = updateEmail.getText().toString().trim();
            }
        });

        saveButton.setOnClickListener(v -> {

            // Only when both checks pass is the overlay shown and the request sent.
            if(TextUtils.isEmpty(newEmail)){
                Toast.makeText(EditEmail.this, R.string.please_input_a_valid_email, Toast.LENGTH_SHORT).show();
            }
            else if(!isValidEmail(newEmail)) {
                Toast.makeText(EditEmail.this, R.string.invalid_email, Toast.LENGTH_SHORT).show();
            }
            else {
                // show overlay
                Utils.animateView(progressOverlay, View.VISIBLE, 0.4f, 200);
                // The user id comes from the intent's User, not from the LOGIN preferences as in
                // the birthdate and gender screens.
                updateUserEmail(this, progressOverlay, user.getUser_id(), newEmail);
                Log.i(TAG, "User: " + user.getUser_id());
                Log.i(TAG, "New Email: " + newEmail);
            }
        });
    }
}
