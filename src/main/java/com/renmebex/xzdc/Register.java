/*
 * Collects name, email, password, phone and a country for a new account, validates them when the
 * register button is pressed, and sends a RegisterRequest through the user service. A spinner is
 * filled from Utils.getCountriesList, and the selected country's upper-cased code is kept in
 * countryCode for the request. A valid submit shows the progress overlay and queues the call with
 * a RegisterCallback, which reads this activity's TAG and progressOverlay, reports the outcome and
 * hides the overlay again. The show-password checkbox toggles whether the password field masks its
 * text.
 */
package com.renmebex.xzdc;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.hbb20.CountryCodePicker;
import com.renmebex.xzdc.models.Country;
import com.renmebex.xzdc.models.RegisterRequest;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class Register extends AppCompatActivity {

    final String TAG = getClass().getSimpleName();

    /**
     * Requires at least one digit, one lower-case and one upper-case letter, no whitespace and at
     * least 4 characters; the click handler raises the length floor to 8. E.g. "Abcdefg1" passes,
     * "abcdefg1" lacks an upper-case letter and "Abc1" is too short.
     */
    private static final String regex = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=\\S+$).{4,}$";
    JSONObject json;
    CountryCodePicker countryList;
    ArrayList<Country> selectedCountriesList, allCountriesList;
    /**
     * Upper-cased code of the spinner's current country; it stays null until the spinner reports a
     * selection.
     */
    String countryCode;
    TextView registerError;
    ProgressBar registerProgress;
    View progressOverlay;

    /**
     * Rejects null or empty input before applying the platform email pattern.
     */
    private static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS
                .matcher(target).matches();
    }

    /**
     * Sizes the buffer from available(), fills it with a single read and decodes the bytes as
     * UTF-8.
     */
    private String loadStringFromAsset(String fileName) throws Exception {

        InputStream is = getApplicationContext().getAssets().open(fileName);
        byte[] buffer = new byte[is.available()];

        is.read(buffer);
        is.close();

        return new String(buffer, StandardCharsets.UTF_8);
    }

    /**
     * Logs and returns null when the asset cannot be opened or its text is not a JSON object, so
     * callers must check for null.
     */
    public JSONObject loadJsonObjectFromAsset(String fileName) {

        try {
            String jsonString = loadStringFromAsset(fileName);
            return new JSONObject(jsonString);

        } catch (Exception e) {

            Log.e("JsonUtils", e.toString());
        }

        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);

        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        Pattern pattern = Pattern.compile(regex);

        progressOverlay = findViewById(R.id.progress_overlay);

        EditText fullName = findViewById(R.id.full_name);
        EditText email = findViewById(R.id.email);
        EditText password = findViewById(R.id.password);
        EditText phone = findViewById(R.id.phone_number);

        CheckBox showPass = findViewById(R.id.show_pass_reg);
        Spinner countryList = findViewById(R.id.country_spinner_reg);

        Button registerBtn = findViewById(R.id.register_btn);

        registerProgress = findViewById(R.id.register_progress);
        registerError = findViewById(R.id.register_error);

        // On a JSONException the stack trace is printed and allCountriesList stays null.
        try {
            allCountriesList = Utils.getCountriesList(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayAdapter<Country> spinnerAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, allCountriesList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countryList.setAdapter(spinnerAdapter);

        showPass.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        countryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Utils.hideKeyboard(Register.this);
                    // Reads the spinner's selected item rather than the position argument; any
                    // exception here is only printed, which leaves countryCode unchanged.
                    Country currentCountry = (Country) countryList.getSelectedItem();
                    countryCode = currentCountry.getCode().toUpperCase();
                    Log.d(TAG, "onItemSelected: SELECTED COUNTRY CODE: " + countryCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        registerBtn.setOnClickListener(v -> {

            String nameString = fullName.getText().toString().trim();
            String emailString = email.getText().toString().trim();
            // Captured at click time, so the country chosen last before the button is pressed is
            // the one sent.
            String countryCodeString = countryCode;
            String numberString = phone.getText().toString().trim();
            String passwordString = password.getText().toString().trim();

            Matcher matcher = pattern.matcher(passwordString);

            // All four text fields must be non-empty after trimming; the country is not checked
            // here.
            if (!TextUtils.isEmpty(emailString) &&
                    !TextUtils.isEmpty(passwordString) &&
                    !TextUtils.isEmpty(nameString) &&
                    !TextUtils.isEmpty(numberString)) {

                if (!isValidEmail(emailString)){

                    Toast.makeText(this, R.string.notify_email_check, Toast.LENGTH_SHORT)
                            .show();
                    // Focus and the error colour point the user at the bad field, and the return
                    // skips the password check.
                    email.requestFocus();
                    email.setTextColor(getResources().getColor(R.color.colorError, getTheme()));
                    return;
                }

                // The password must be at least 8 characters and match the regex; e.g. "Passw0rd"
                // passes both checks.
                if (passwordString.length() >= 8 && matcher.matches()) {

                    // Shows the overlay before the call is queued; RegisterCallback hides it on
                    // each outcome.
                    Utils.animateView(progressOverlay, View.VISIBLE, 1, 200);

                    RegisterRequest registerRequest = new RegisterRequest(
                            nameString, emailString, passwordString, numberString,
                            countryCodeString, "XZDC");

                    registerUser(registerRequest);
                    // Clears any earlier password error once the input is accepted; the request
                    // itself runs asynchronously.
                    registerError.setVisibility(View.GONE);

                } else {
                    registerError.setText(R.string.password_error_message);
                    registerError.setVisibility(View.VISIBLE);
                    password.requestFocus();
                    password.setTextColor(getResources().getColor(R.color.colorError, getTheme()));
                }

            } else {
                Toast.makeText(Register.this, R.string.empty_login,
                        Toast.LENGTH_SHORT).show();
            }

        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Queues the request asynchronously; the result arrives in RegisterCallback, which holds this
     * activity so it can show dialogs and toasts.
     */
    public void registerUser(RegisterRequest registerRequest) {

        Call<User> userCall = APIClient.getUserService().registerUser(registerRequest);
        userCall.enqueue(new RegisterCallback(Register.this));

    }

}
