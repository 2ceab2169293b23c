/*
 * Lets the user change their phone number, kept in the form "+<country code>-<number>", using a
 * country code picker and a number field. onCreate splits the stored telephone of the parcelled
 * User into those two parts, and the text watcher and the country listener toggle the save button.
 * Saving joins the parts again, and updateUserPhone posts them with the JWT and user ID from the
 * "LOGIN" preferences. The server replies with a JSON object whose "response" field decides the
 * outcome. On "success" the number is saved under "phone" in the "USER" preferences and the
 * activity returns RESULT_OK.
 */
package com.renmebex.xzdc;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.hbb20.CountryCodePicker;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPhone extends androidx.appcompat.app.AppCompatActivity  {
    private final String TAG = this.getClass().getSimpleName();
    User user;
    EditText phoneNumber;
    View progressOverlay;
    String countryCode, number, phone;
    /**
     * code holds the country code parsed from the stored number, or 0 when none is stored.
     */
    int stringLength, code;
    Button saveButton;
    Toolbar toolbar;
    CountryCodePicker countryCodePicker;
    TextView toolbar_title;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_phone_layout);
        progressOverlay = findViewById(R.id.loading_overlay);
        toolbar = findViewById(R.id.toolbar);
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(view -> this.onBackPressed());
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        user = getIntent().getParcelableExtra("user");
    
        Log.i(TAG, "UserPhone: " + user.getTelephone() + "onCreate");
    
        countryCodePicker = findViewById(R.id.country_code_picker);
        saveButton = findViewById(R.id.submitBtn);
        phoneNumber = findViewById(R.id.phone_number);
        toolbar_title.setText(R.string.team_phone);
        // The stored number is loaded before the watcher is attached, so the button stays disabled
        // until the user changes something.
        saveButton.setEnabled(false);
        countryCodePicker.setCcpDialogShowTitle(false);
        countryCodePicker.setCcpDialogShowFlag(false);
        countryCodePicker.setCcpDialogShowNameCode(false);
    
        // An empty string or "NIL" means no number is stored, which leaves code at 0.
        if ((user.getTelephone().isEmpty()) || user.getTelephone().equals("NIL")) {
            phoneNumber.setText("");
        } else {
            Log.i(TAG, "Full Number: " + user.getTelephone());
            // The value must contain a dash with only digits between the leading plus and that
            // dash. For "+12-345678", indexOf("-") is 3, so the number is "345678" and
            // substring(1, 3) gives "12", parsed to 12.
            phone = user.getTelephone().substring(user.getTelephone().indexOf("-") + 1);
            Log.i(TAG, "Number: " + phone);
            code = Integer.parseInt(user.getTelephone().substring(1, user.getTelephone().indexOf("-")));
            Log.i(TAG, "Code: " + code);
            phoneNumber.setText(phone);
            stringLength = phone.length();
            countryCodePicker.setCountryForPhoneCode(code);
        }
    
        phoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher and the country listener each set the button state, so whichever of
                // them fired last decides it.
                saveButton.setEnabled(s.length() != 0);
            }
        
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
            }
        
            @Override
            public void afterTextChanged(Editable s) {
                number = phoneNumber.getText().toString().trim();
            }
        });
    
        countryCodePicker.setOnCountryChangeListener(() -> {
            int newCode = countryCodePicker.getSelectedCountryCodeAsInt();
            // Picking the code that was loaded disables save. With no stored number code is 0, so
            // any pick enables it.
            saveButton.setEnabled(code != newCode);
            Utils.hideKeyboard(this);
        });
        
        saveButton.setOnClickListener(view -> {
            // Re-reads the field instead of relying on the watcher's copy, then rejects empty or
            // whitespace-only input.
            number = phoneNumber.getText().toString().trim();
            if (TextUtils.isEmpty(number)) {
                Toast.makeText(EditPhone.this, R.string.error_edittext, Toast.LENGTH_SHORT).show();
            } else {
                Utils.animateView(progressOverlay, View.VISIBLE, 0.4f, 200);
                SharedPreferences preferences = getSharedPreferences("LOGIN", MODE_PRIVATE);
                String token = preferences.getString("jwt", null);
                // The user ID comes from the "LOGIN" preferences, not from the parcelled User.
                String userID = preferences.getString("user_id", null);
                countryCode = countryCodePicker.getSelectedCountryCodeWithPlus();
                // Rebuilds the stored format, so "+12" and "345678" give "+12-345678", which
                // onCreate can split again; this local shadows the phone field.
                String phone = countryCode.concat("-").concat(number);
                Log.i(TAG, "Full number: " + phone);
                updateUserPhone(token, userID, phone);
            }
        });
    }
    
    private void updateUserPhone(String token, String user_id, String phone) {
        Call<ResponseBody> call = APIClient.getUserService().updateUserPhone(token, user_id, phone);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            // The body stream can be read only once, so it is parsed straight into
                            // a JSON object.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            String result = jsonObject.getString("response");
                            switch (result) {
                                case "success":
                                    // The new number is written to the preferences and to this
                                    // activity's User copy; the result intent itself carries no
                                    // extras.
                                    SharedPreferences.Editor editor = getSharedPreferences("USER", MODE_PRIVATE).edit();
                                    editor.putString("phone", phone);
                                    editor.apply();
                                    user.setTelephone(phone);
                                    Intent intent = new Intent();
                                    setResult(RESULT_OK, intent);
                                    Log.i(TAG, "UPDATE SUCCESS");
                                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                                    finish();
                                    break;
                                case "failed":
                                case "error":
                                    Toast.makeText(EditPhone.this, "Update Phone Failed.", Toast.LENGTH_SHORT).show();
                                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                                    Log.i(TAG, "UPDATE FAILED");
                                    break;
                                case "invalid":
                                    Log.i(TAG, "INVALID TOKEN");
                                    Toast.makeText(EditPhone.this, "Invalid Token", Toast.LENGTH_SHORT).show();
                                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                                    break;
                            }
                        } catch (JSONException | IOException e) {
                            // A body that is not JSON or has no "response" field ends up here;
                            // only the overlay is hidden, and no message is shown.
                            e.printStackTrace();
                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                    
                        }
                        return;
                    }
                }
                // Reached for non-2xx codes and for a successful response with a null body.
                Toast.makeText(EditPhone.this, "Update Phone Failed.", Toast.LENGTH_SHORT).show();
                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
            }
            
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(EditPhone.this, "Error: EditPhone call failure. " + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e(TAG, "Error: EditPhone call failure. " + t.getMessage());
                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
            }
        });
    }
}
