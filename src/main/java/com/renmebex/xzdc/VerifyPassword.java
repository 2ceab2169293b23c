/*
 * Asks the user to re-enter their current password and checks it against the server before
 * allowing a password change. onCreate wires the views and the back-navigating toolbar. The submit
 * handler reads the saved login token and user id, rejects empty input, shows a progress overlay
 * and enqueues the verify call. The Retrofit callback reads the "response" field of a JSON body
 * and reports the outcome. The oldPassCheck label is hidden at the start of every click and reused
 * for both the error and the success message; a "success" reply opens NewPassword and closes this
 * screen.
 */
package com.renmebex.xzdc;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyPassword extends AppCompatActivity{

    /**
     * Runtime simple class name, used as the log tag.
     */
    final String TAG = getClass().getSimpleName();

    EditText oldPass;
    TextView oldPassCheck;
    Button submitButton;
    View progressOverlay;
    Toolbar toolbar;

    private static final String regex = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=\\S+$).{4,}$";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_password);

        progressOverlay = findViewById(R.id.progress_overlay);
        oldPassCheck = findViewById(R.id.old_password_check);
        // Kept hidden until a submit produces an error or a result to show.
        oldPassCheck.setVisibility(View.INVISIBLE);
        oldPass = findViewById(R.id.old_password_textfield);

        submitButton = findViewById(R.id.submit_password);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.icons8_back_24);
        // The toolbar's back arrow behaves like the system back action.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // The layout supplies its own Toolbar, so the theme's action bar is hidden when one
        // exists.
        if (getSupportActionBar() != null ) {
            getSupportActionBar().hide();
        }

        submitButton.setOnClickListener(view -> {

            // Token and user id are read fresh on each click, so the latest stored login is used;
            // either is null if nothing was saved under that key, and is passed on unchanged.
            final SharedPreferences shrd_user = this.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
            String token = shrd_user.getString("jwt", null);
            String user_id = shrd_user.getString("user_id", null);

            final String oldPassword = oldPass.getText().toString();

            // Clears the previous result so an old message does not stay visible while a new
            // request runs.
            oldPassCheck.setVisibility(View.INVISIBLE);

            // Empty input is caught locally and no request is sent.
            if (oldPassword.isEmpty()){
                Toast.makeText(VerifyPassword.this, getString(R.string.welcome_messageNull), Toast.LENGTH_SHORT).show();
                oldPassCheck.setText(R.string.error_enter_password);
                oldPassCheck.setTextColor(getResources().getColor(R.color.customRed, getTheme()));
                oldPassCheck.setVisibility(View.VISIBLE);

            } else {
                // The overlay is shown before the asynchronous call; the reply branches below hide
                // it again.
                Utils.animateView(progressOverlay, View.VISIBLE, 0.4f, 200);
                // Retrofit on Android delivers onResponse and onFailure on the main thread, so the
                // callbacks can touch views directly.
                APIClient.getUserService().verifyPassword(token, user_id, oldPassword).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                try {
                                    // string() reads the whole body; a read error gives
                                    // IOException, and a non-JSON body or a missing "response" key
                                    // gives JSONException, both caught below.
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    String passwordCheck = jsonObject.getString("response");

                                    // Only these four reply values are handled.
                                    switch (passwordCheck) {
                                        case "success":
                                            oldPassCheck.setText(R.string.save_password_btn);
                                            oldPassCheck.setTextColor(getResources().getColor(R.color.colorGreenBtn, getTheme()));
                                            oldPassCheck.setVisibility(View.VISIBLE);

                                            // finish() removes this screen from the back stack, so
                                            // pressing back in NewPassword does not return to the
                                            // verification step.
                                            Intent intent = new Intent(VerifyPassword.this, NewPassword.class);
                                            startActivity(intent);
                                            finish();

                                            Log.i(TAG, "MATCH SUCCESS");
                                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);

                                            break;
                                        // A wrong password reuses the label with the red error
                                        // text, so the user can retry in place.
                                        case "incorrect":
                                            Toast.makeText(VerifyPassword.this, getString(R.string.label_incorrectPassword1), Toast.LENGTH_SHORT).show();

                                            oldPassCheck.setText(R.string.error_enter_password);
                                            oldPassCheck.setTextColor(getResources().getColor(R.color.customRed, getTheme()));
                                            oldPassCheck.setVisibility(View.VISIBLE);

                                            Log.i(TAG, "MATCH FAILED");
                                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);

                                            break;
                                        case "none":
                                            // No user
                                            Log.i(TAG, "NO USER");
                                            Toast.makeText(VerifyPassword.this, getString(R.string.welcome_noUser), Toast.LENGTH_SHORT).show();
                                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);

                                            break;
                                        case "invalid":
                                            // Invalid token
                                            Log.i(TAG, "INVALID TOKEN");
                                            Toast.makeText(VerifyPassword.this, getString(R.string.error_invalidToken), Toast.LENGTH_SHORT).show();
                                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);

                                            break;
                                    }
                                } catch (JSONException | IOException e) {
                                    // A read or parse failure is only logged; the overlay is still
                                    // hidden so the screen stays usable.
                                    e.printStackTrace();
                                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);

                                }

                            }
                        } else {
                            // Non-2xx status: the HTTP code is appended to the fail label, e.g. a
                            // 401 reply shows that label followed by "401".
                            Toast.makeText(VerifyPassword.this, getString(R.string.label_fail) + response.code(), Toast.LENGTH_SHORT).show();
                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Transport or conversion failure: the throwable's message is appended to
                        // the fail label.
                        Toast.makeText(VerifyPassword.this, getString(R.string.label_fail) + t.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "Error: VerifyPassword check call failure. " + t.getMessage());
                        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);

                    }
                });

                }

        });

    }

}
