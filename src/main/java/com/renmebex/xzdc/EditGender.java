/*
 * Lets the user switch the stored gender between the male and female radio buttons and sends the
 * choice to the user service. onCreate checks a button from the User in the "user" intent extra
 * and enables save once the checked button changes. The save click maps the checked button to a
 * number, reads the token and user id from the LOGIN preferences, shows the overlay and calls
 * updateGender. That method reads the "response" field of the JSON reply; only "success" stores
 * the number in the USER preferences and the User, returns RESULT_OK and closes the screen.
 */
package com.renmebex.xzdc;

import retrofit2.Response;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class EditGender extends androidx.appcompat.app.AppCompatActivity {
    private final String TAG = getClass().getSimpleName();

    Toolbar toolbar;
    RadioGroup radioGroup;
    RadioButton maleRadio, femaleRadio;
    Button saveGender;
    TextView mTitle;
    User user;
    View progressOverlay;

    /**
     * Sends gender as a number (1 for male, 2 for female, as set by the save click). Retrofit runs
     * these callbacks on the Android main thread, so views and toasts can be used directly.
     */
    private void updateGender(String user_id, String jwt, int gender){
        APIClient.getUserService().updateUserGender(user_id, jwt, gender).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx status or an empty body ends here before any parsing, with the same
                // toast as a "failed" reply.
                if (!response.isSuccessful() || (response.body()) == null) {
                    Toast.makeText(EditGender.this, "Update Gender Failed.", Toast.LENGTH_SHORT).show();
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
                        case "success":

                            // The number is stored with putInt, so readers of the USER preferences
                            // must read gender as an int.
                            SharedPreferences preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putInt("gender", gender);
                            editor.apply();
                            user.setGender(gender);

                            // The result intent carries no extras, so the caller gets only
                            // RESULT_OK and reads the new value from the USER preferences.
                            Intent in = new Intent();
                            setResult(Activity.RESULT_OK, in);
                            Log.i(TAG, "UPDATE SUCCESS");
                            // hide overlay
                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                            finish();
                            break;

                        case "failed":
                            Toast.makeText(EditGender.this, "Update Gender Failed.", Toast.LENGTH_SHORT).show();
                            // hide overlay
                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                            Log.i(TAG, "UPDATE FAILED");
                            break;

                        case "invalid":
                            Log.i(TAG, "INVALID TOKEN");
                            Toast.makeText(EditGender.this, "Invalid Token", Toast.LENGTH_SHORT).show();
                            // hide overlay
                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                            break;

                        case "error":
                            Toast.makeText(EditGender.this, "Update Gender Failed.", Toast.LENGTH_SHORT).show();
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
                Toast.makeText(EditGender.this, "Error: EditGender call failure. " + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e(TAG, "Error: EditGender call failure. " + t.getMessage());
                // hide overlay
                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_gender);

        progressOverlay = findViewById(R.id.progress_overlay);
        radioGroup = findViewById(R.id.radio_group);
        maleRadio = findViewById(R.id.radio_male);
        femaleRadio = findViewById(R.id.radio_female);
        saveGender = findViewById(R.id.gender_save_button);
        mTitle = findViewById(R.id.toolbar_title);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(v -> EditGender.this.onBackPressed());
        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        saveGender.setEnabled(false);
        mTitle.setText(R.string.gender);

        // retrieve User obj from intent extra
        user = getIntent().getParcelableExtra("user");

        // set gender
        if(user.getGender() == 1){
            maleRadio.setChecked(true);
        }else{
            femaleRadio.setChecked(true);
        }

        // The button is checked above before this listener is added, so the screen opens with save
        // off. Any later change enables it, even switching back to the stored value.
        radioGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> saveGender.setEnabled(true));

        saveGender.setOnClickListener(v -> {
            SharedPreferences pref = getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
            String jwt = pref.getString("jwt", null);
            String user_id = pref.getString("user_id", null);
            // One button is always checked from onCreate, so this matches one of the two cases
            // below; 0 is sent only if neither id matches.
            int gender_id = radioGroup.getCheckedRadioButtonId();
            int gender = 0;

            switch (gender_id){
                case R.id.radio_male:
                    // Male is sent as 1 and female as 2, the same numbers that onCreate reads back
                    // from the User.
                    gender = 1;
                    break;
                case R.id.radio_female:
                    gender = 2;
                    break;
            }

            // show overlay
            Utils.animateView(progressOverlay, View.VISIBLE, 0.4f, 200);
            updateGender(user_id, jwt, gender);
        });
    }

}
