/*
 * Lets the user pick a new birthdate and sends it to the user service. onCreate fills the field
 * from the User in the "user" intent extra and opens a DatePickerDialog when the field is tapped.
 * It enables save once the text changes, and a text watcher copies that text into newDOB. The save
 * click reads the token and user id from the LOGIN preferences, shows the progress overlay and
 * calls updateBirthdate. Only a "success" reply stores the date in the USER preferences, returns
 * RESULT_OK and closes the screen.
 */
package com.renmebex.xzdc;

import retrofit2.Response;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;

import java.io.IOException;
import java.util.Calendar;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class EditBirthdate extends androidx.appcompat.app.AppCompatActivity {
    private final String TAG = getClass().getSimpleName();

    Toolbar toolbar;
    TextView toolbar_title;
    EditText birthdate;
    DatePickerDialog picker;
    Button saveButton;
    View progressOverlay;
    User user;
    /**
     * Set by the text watcher after each change; save is enabled only by a change, so a click
     * always finds the last picked date here.
     */
    String newDOB;

    /**
     * Sends the date as the picker formatted it and acts on the JSON reply's "response" field;
     * Retrofit runs these callbacks on the Android main thread, so the views and toasts can be
     * used directly.
     */
    private void updateBirthdate(String user_id, String jwt, String birthdate) {
        APIClient.getUserService().updateUserBirthdate(user_id, jwt, birthdate).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx status or an empty body ends here before any parsing, with the same
                // toast as a "failed" reply.
                if (!response.isSuccessful() || (response.body()) == null) {
                    Toast.makeText(EditBirthdate.this, "Update Birthdate Failed.", Toast.LENGTH_SHORT).show();
                    // hide overlay
                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                    return;
                }

                try {

                    // string() reads the whole body; an IOException while reading it, or a body
                    // that is not JSON or lacks "response", goes to the catch below.
                    JSONObject jsonObject = new JSONObject(Objects.requireNonNull(response.body()).string());
                    String msg = jsonObject.getString("response");

                    switch (msg){
                        case "success":

                            // The new date is written to the USER preferences and to the in-memory
                            // User, so both match what the server accepted.
                            SharedPreferences preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("birthdate", birthdate);
                            editor.apply();
                            user.setBirthdate(birthdate);

                            // The result intent carries no extras, so the caller gets only
                            // RESULT_OK and must read the new date from the USER preferences.
                            Intent in = new Intent();
                            setResult(Activity.RESULT_OK, in);
                            Log.i(TAG, "UPDATE SUCCESS");
                            // hide overlay
                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                            finish();
                            break;

                        case "failed":
                            Toast.makeText(EditBirthdate.this, "Update Birthdate Failed.", Toast.LENGTH_SHORT).show();
                            // hide overlay
                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                            Log.i(TAG, "UPDATE FAILED");
                            break;

                        case "invalid":
                            Log.i(TAG, "INVALID TOKEN");
                            Toast.makeText(EditBirthdate.this, "Invalid Token", Toast.LENGTH_SHORT).show();
                            // hide overlay
                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                            break;

                        case "error":
                            Toast.makeText(EditBirthdate.this, "Update Birthdate Failed.", Toast.LENGTH_SHORT).show();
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
                Toast.makeText(EditBirthdate.this, "Error: EditBirthdate call failure. " + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e(TAG, "Error: EditBirthdate call failure. " + t.getMessage());
                // hide overlay
                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_birthdate);

        saveButton = findViewById(R.id.birthdate_save_button);
        progressOverlay = findViewById(R.id.progress_overlay);
        birthdate = findViewById(R.id.birthdate);

        toolbar = findViewById(R.id.toolbar);
        toolbar_title =findViewById(R.id.toolbar_title);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(v -> EditBirthdate.this.onBackPressed());

        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        toolbar_title.setText(R.string.birthdate);
        // Save stays off until the date text changes, so an untouched screen can't resend the
        // stored value.
        saveButton.setEnabled(false);

        // retrieve User obj from intent extra
        user = getIntent().getParcelableExtra("user");

        // This runs before the text watcher is added, so showing the current birthdate does not
        // enable save.
        birthdate.setText(user.getBirthdate());
        // With no input type the field takes no typed text, and the picker becomes the only way to
        // set it.
        birthdate.setInputType(InputType.TYPE_NULL);
        birthdate.setOnClickListener(v -> {
            // The picker always opens on today's date, not on the stored birthdate.
            final Calendar cldr = Calendar.getInstance();
            int day = cldr.get(Calendar.DAY_OF_MONTH);
            int month = cldr.get(Calendar.MONTH);
            int year = cldr.get(Calendar.YEAR);

            // date picker dialog
            picker = new DatePickerDialog(EditBirthdate.this,
                    (view, year1, monthOfYear, dayOfMonth) -> birthdate.setText(year1 + "-" + (monthOfYear + 1) + "-" + dayOfMonth), year, month, day);
            // The picker's month is zero-based, hence the +1, and no zero padding is added: 5
            // January 1990 becomes "1990-1-5".
            picker.show();
        });

        birthdate.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // enable save button
                saveButton.setEnabled(true);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                newDOB = birthdate.getText().toString();
            }
        });

        saveButton.setOnClickListener(v -> {
            // Both values are null if LOGIN has no entry; they are passed to the service as they
            // are.
            SharedPreferences pref = getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
            String jwt = pref.getString("jwt", null);
            String user_id = pref.getString("user_id", null);

            // show overlay
            Utils.animateView(progressOverlay, View.VISIBLE, 0.4f, 200);
            updateBirthdate(user_id, jwt, newDOB);
        });
    }
}
