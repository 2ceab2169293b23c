/*
 * Runs the app's startup gate, which decides whether a launch goes to the login screen or straight
 * to the landing screen. While the "NOTICE" preference "FIRST_RUN" is unset, the user must accept
 * a policy dialog and then pick a country, which is saved before anything else happens. After
 * that, a stored user id and JWT are checked in a chain of server calls: verify the token, check
 * login status, issue a new JWT, load the user, load the user's currency, then open Landing. The
 * shared loginIntent collects the "user" and "currency" extras along the way. Any step that fails
 * either shows the retry button or clears stored data and opens Login.
 */
package com.renmebex.xzdc;

import static androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.renmebex.xzdc.locale.LocaleHelper;
import com.renmebex.xzdc.models.Country;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.models.UserCurrency;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {
    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";
    final String TAG = getClass().getSimpleName();
    private final java.text.SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Built fresh on each showCountryDialog call; the submit handler dismisses it after starting
     * navigation.
     */
    Dialog countryDialog;
    /**
     * Written by the spinner and radio listeners in the country dialog and read only when Submit
     * is pressed, so it always holds the last choice made.
     */
    String countryCode;
    String countryName;
    ProgressBar loginProgress;
    ImageView imageView;
    Button retryButton;
    /**
     * Reassigned to the "LOGIN" preferences by several callbacks before they read "user_id" and
     * "jwt"; onStart uses a local variable of the same name instead.
     */
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;

    /**
     * Created once in onCreate and aimed at Landing; retrieveUser adds "user" and
     * retrieveUserCurrency adds "currency" before it is started, so the landing screen gets both
     * extras.
     */
    Intent loginIntent;
    /**
     * Dismissed by the next button and also by the IP location callbacks, so those callbacks need
     * showPolicyDialog to have run first or this field is null.
     */
    Dialog policyDialog;
    Dialog specialDialog;

    /**
     * Third step of the saved-login chain, reached only after verifySavedLogin succeeds; the
     * server's reply is a bare string and is matched exactly.
     */
    private void checkLoginStatus(String user_id) {

        retrofit2.Call<String> CheckLoginStatusCall = APIClient.getUserService().checkLoginStatus(user_id);

        CheckLoginStatusCall.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> parentCall, retrofit2.Response<String> response) {
                if (response.isSuccessful() && response.body() != null) {

                    // A body of "false" leads on to createUserJWT and "true" sends the user to
                    // Login; any other text, such as "error", is appended to the failure toast and
                    // the retry button appears.
                    if (response.body().equals("false")) {
                        createUserJWT(user_id);
                        Log.i(TAG, "Account is logged in.");
                    } else if (response.body().equals("true")) {
                        Log.i(TAG, "Account is logged out.");
                        // go to Login Page
                        Intent i = new Intent(SplashScreen.this, Login.class);
                        startActivity(i);
                        finish();
                    } else {
                        Toast.makeText(SplashScreen.this, getString(R.string.failure_check_login) + response.body(), Toast.LENGTH_SHORT).show();
                        retryButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Covers both a non-2xx status and a 2xx with no body; the HTTP code, for
                    // example 500, is appended to the toast.
                    Toast.makeText(SplashScreen.this, getString(R.string.failure_check_login) + response.code(), Toast.LENGTH_SHORT).show();
                    retryButton.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(retrofit2.Call<String> parentCall, Throwable t) {
                // Transport failures such as a timeout end here; the retry button reruns onStart,
                // which starts the whole chain again.
                Toast.makeText(SplashScreen.this, getString(R.string.failure_check_login) + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e(TAG, "Error: Check Logged Status call failure: " + t.getMessage());
                retryButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Requests a new JWT for the user with two fixed string arguments, passed unchanged, and the
     * user id. It goes through enqueueWithRetry, unlike checkLoginStatus. On success the token is
     * stored and retrieveUser continues the chain.
     */
    private void createUserJWT(String user_id) {
        retrofit2.Call<User> CreateJWTCall = APIClient.getUserService().createJWT("WGluZ1poaURldmVsb3BtZW50Q2VudHJl", "QXElwgZspRF0xL3fCJO3A0X8vN7a", user_id);
        APIClient.enqueueWithRetry(CreateJWTCall, new retrofit2.Callback<User>() {
            @Override
            public void onResponse(retrofit2.Call<User> parentCall, retrofit2.Response<User> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // An empty error string means success; getError and getTokenJWT are called
                        // without null checks, so the server must send both fields.
                        if (response.body().getError().isEmpty()) {
                            if (!response.body().getTokenJWT().isEmpty()) {
                                String jwt = response.body().getTokenJWT();
                                // save JWT
                                sharedPref = getSharedPreferences("LOGIN", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("jwt", jwt);
                                editor.apply();
                                Log.i(TAG, "JWT refreshed");
                                // go to home page
                                retrieveUser(user_id, jwt);
                            } else {
                                Toast.makeText(SplashScreen.this, getString(R.string.failure_create_jwt_empty), Toast.LENGTH_SHORT).show();
                                retryButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Only these four error codes get their own toast and hide the
                            // progress bar; any other code matches no case, so the bar stays
                            // visible and only the retry button below appears.
                            switch (response.body().getError()) {
                                case "unauthorised":
                                    Log.i(TAG, "JWT: NO PERMISSION");
                                    Toast.makeText(SplashScreen.this, getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                                    loginProgress.setVisibility(View.INVISIBLE);
                                    break;
                                case "null_user":
                                    Log.i(TAG, "JWT: NULL USER");
                                    Toast.makeText(SplashScreen.this, getString(R.string.null_user), Toast.LENGTH_SHORT).show();
                                    loginProgress.setVisibility(View.INVISIBLE);
                                    break;
                                case "null_access":
                                    Log.i(TAG, "JWT: NO ACCESS");
                                    Toast.makeText(SplashScreen.this, getString(R.string.null_access), Toast.LENGTH_SHORT).show();
                                    loginProgress.setVisibility(View.INVISIBLE);
                                    break;
                                case "invalid":
                                    Log.i(TAG, "JWT: INVALID");
                                    Toast.makeText(SplashScreen.this, getString(R.string.error_invalid), Toast.LENGTH_SHORT).show();
                                    loginProgress.setVisibility(View.INVISIBLE);
                                    break;
                            }
                            // Shown after every error code, whether or not it was recognised, so
                            // the user can always restart the chain.
                            retryButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(SplashScreen.this, getString(R.string.failure_create_jwt_null), Toast.LENGTH_SHORT).show();
                        retryButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(SplashScreen.this, getString(R.string.failure_create_jwt_error) + response.code(), Toast.LENGTH_SHORT).show();
                    retryButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<User> parentCall, Throwable t) {
                Toast.makeText(SplashScreen.this, getString(R.string.failure_create_jwt_error) + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e(TAG, "JWT Failure: " + t.getMessage());
                retryButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Finds the device's public IP and country in up to two hops. The primary service returns only
     * the IP, which getLocation then resolves to a country. If the primary request fails at
     * transport level, a fallback service is asked instead and returns both IP and country in one
     * reply. The view v is passed along so any failure can fade it out through showErrorToast.
     */
    private void getIPAddress(View v) {
        // Define the endpoint URL
        String url = "https://api.ipify.org/?format=json";

        // Create a new GET request to the endpoint URL
        Request request = new Request.Builder()
                .url(url)
                .build();

        // Create a new OkHttpClient instance
        OkHttpClient client = new OkHttpClient.Builder().build();

        // Execute the request asynchronously
        client.newCall(request).enqueue(new Callback() {
            // Fallback path, taken only on an IOException from the primary request; an HTTP error
            // status from the primary still arrives in onResponse.
            @Override
            public void onFailure(Call call, IOException e) {
                // Define the endpoint URL
                String url = "https://www.trackip.net/ip?json";

                // Create a new GET request to the endpoint URL
                Request request = new Request.Builder()
                        .url(url)
                        .build();

                // Execute the request asynchronously
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Handle the error
                        Log.e(TAG, "Request failed:" + e.getMessage());
                        showErrorToast(v);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Parse the JSON response to get the IP address
                        String jsonData = Objects.requireNonNull(response.body()).string();
                        // The body is read exactly once into jsonData; requireNonNull throws
                        // rather than passing a null body on.
                        Log.e(TAG, "Request success:" + jsonData);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            // This service uses the capitalised keys "IP" and "Country"; if either
                            // is missing, getString throws JSONException, which the catch below
                            // turns into the error toast.
                            String ipAddress = jsonObject.getString("IP");
                            String country_code = jsonObject.getString("Country");
                            Log.e(TAG, "IP Address: " + ipAddress);
                            Log.e(TAG, "Country: " + country_code);

                            // Unlike getLocation, this path stores no "location" name, only the IP
                            // and the country code.
                            SharedPreferences.Editor editor = getSharedPreferences("LOCATION", MODE_PRIVATE).edit();
                            editor.putString("ip_address", ipAddress);
                            editor.putString("country_code", country_code);
                            editor.apply();
                            sharedPref = getSharedPreferences("LOGIN", MODE_PRIVATE);
                            String savedID = sharedPref.getString("user_id", null);
                            String savedJWT = sharedPref.getString("jwt", null);
                            // Same branch as onStart: a stored user id starts token verification
                            // and no id goes to Login.
                            if (savedID != null) {
                                verifySavedLogin(savedID, savedJWT);
                            } else {
                                Intent i = new Intent(SplashScreen.this, Login.class);
                                startActivity(i);
                                finish();
                            }
                            // Runs after navigation has already started, on this OkHttp callback
                            // thread.
                            policyDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showErrorToast(v);
                        }
                    }
                });
            }

            // The primary reply carries the address under lowercase "ip"; a missing key throws
            // JSONException and shows the error toast, with no fallback tried.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Parse the JSON response to get the IP address
                String jsonData = Objects.requireNonNull(response.body()).string();
                Log.e(TAG, "Request success:" + jsonData);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    String ipAddress = jsonObject.getString("ip");
                    Log.e(TAG, "IP Address: " + ipAddress);

                    // Starts the second request; the location, not the IP alone, is what gets
                    // saved and what leads on to navigation.
                    getLocation(ipAddress, v);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showErrorToast(v);
                }
            }
        });
    }

    /**
     * Resolves an IP address to a country name and two-letter code, saves them with the IP under
     * "LOCATION", then continues with the same saved-login branch as onStart.
     */
    private void getLocation(String ipAddress, View v) {
        // Define the endpoint URL
        String url = "https://api.iplocation.net/?ip=" + ipAddress;

        // Create a new GET request to the endpoint URL
        Request request = new Request.Builder()
                .url(url)
                .build();

        // Create a new OkHttpClient instance
        OkHttpClient client = new OkHttpClient.Builder().build();

        // Execute the request asynchronously
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Handle the error
                Log.e(TAG, "Request failed:" + e.getMessage());
                showErrorToast(v);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Parse the JSON response to get the location
                String jsonData = Objects.requireNonNull(response.body()).string();
                Log.e(TAG, "Request success:" + jsonData);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    String country_name = jsonObject.getString("country_name");
                    // The two-letter code is read from "country_code2"; both keys must be present
                    // or the whole reply is treated as a failure.
                    String country_code = jsonObject.getString("country_code2");
                    Log.e(TAG, "Location: " + country_name);
                    Log.e(TAG, "Country Code: " + country_code);

                    // Writes "ip_address", "location" and "country_code" together with one apply,
                    // so readers see either all three new values or none.
                    SharedPreferences.Editor editor = getSharedPreferences("LOCATION", MODE_PRIVATE).edit();
                    editor.putString("ip_address", ipAddress);
                    editor.putString("location", country_name);
                    editor.putString("country_code", country_code);
                    editor.apply();
                    sharedPref = getSharedPreferences("LOGIN", MODE_PRIVATE);
                    String savedID = sharedPref.getString("user_id", null);
                    String savedJWT = sharedPref.getString("jwt", null);
                    if (savedID != null) {
                        verifySavedLogin(savedID, savedJWT);
                    } else {
                        Intent i = new Intent(SplashScreen.this, Login.class);
                        startActivity(i);
                        finish();
                    }
                    // Dismissed even though the next activity may already be starting; this
                    // requires policyDialog to be non-null.
                    policyDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    showErrorToast(v);
                }
            }
        });
    }

    /**
     * Fourth step of the chain. A user cached by Utils skips the network call entirely; otherwise
     * the server copy is fetched, cached through Utils.saveUserDetails, and attached to
     * loginIntent. Either way it moves on to retrieveUserCurrency with the same id and token.
     */
    private void retrieveUser(String user_id, String token) {
        User savedUser = Utils.loadUserDataFromSharedPref(this);
        if (savedUser != null){
            // The cached object becomes the "user" extra without checking it against the server.
            loginIntent.putExtra("user", savedUser);
            // get user currency
            retrieveUserCurrency(user_id, token);
        } else {

            retrofit2.Call<User> RetrieveUserCall = APIClient.getUserService().retrieveUser(user_id, token);
            APIClient.enqueueWithRetry(RetrieveUserCall, new retrofit2.Callback<User>() {
                @Override
                public void onResponse(retrofit2.Call<User> call, retrofit2.Response<User> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // A 2xx reply whose isSuccess is false means the server has no such
                            // user; stored preferences are cleared through Utils so the next start
                            // begins from Login.
                            if (response.body().isSuccess()) {
                                User user = Utils.loadUserData(response);
                                // send intent to next screen
                                loginIntent.putExtra("user", user);
                                if (user != null) {
                                    Log.d(TAG, "onResponse: DEBUG USER: " + user.getUser_id());
                                    Utils.saveUserDetails(SplashScreen.this, user);
                                    // get user currency
                                    retrieveUserCurrency(user_id, token);
                                } else {
                                    Utils.makeFancyErrorToast(SplashScreen.this, "Error: User Data Null");
                                    Log.d(TAG, "onResponse: User Data Null");
                                }
                            } else {
                                Utils.makeFancyWarningToast(SplashScreen.this, "Server Response No User");
                                Log.d(TAG, "onResponse: No User");
                                // The same clear-and-go-to-Login handling is used for a missing
                                // body and for a non-2xx status just below.
                                Utils.clearSharedPreferences(SplashScreen.this);
                                Intent i = new Intent(SplashScreen.this, Login.class);
                                startActivity(i);
                                finish();
                            }
                        } else {
                            Utils.makeFancyWarningToast(SplashScreen.this, getString(R.string.user_data_load_failure));
                            Log.d(TAG, "onResponse: Null Body");
                            Utils.clearSharedPreferences(SplashScreen.this);
                            Intent i = new Intent(SplashScreen.this, Login.class);
                            startActivity(i);
                            finish();
                        }
                    } else {
                        Utils.makeFancyWarningToast(SplashScreen.this, getString(R.string.user_data_load_failure));
                        Log.d(TAG, "onResponse: Unsuccessful");
                        Utils.clearSharedPreferences(SplashScreen.this);
                        Intent i = new Intent(SplashScreen.this, Login.class);
                        startActivity(i);
                        finish();
                    }
                }

                // Transport failures keep the stored login and offer retry, whereas HTTP-level
                // failures above clear it and go to Login.
                @Override
                public void onFailure(retrofit2.Call<User> call, Throwable t) {
                    Log.e("Error", "Retrieve User Failure: " + t.getMessage());
                    Utils.makeFancyErrorToast(SplashScreen.this, getString(R.string.user_data_load_failure) + t.getMessage());
                    retryButton.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    /**
     * Last step of the chain. It adds the "currency" extra to loginIntent, which already holds
     * "user", starts Landing and finishes this activity. A cached currency skips the network call;
     * otherwise the server copy is saved through Utils before navigating.
     */
    private void retrieveUserCurrency(String user_id, String token) {
        UserCurrency savedUserCurrency = Utils.loadUserCurrencyFromSharedPref(this);
        if (savedUserCurrency != null) {
            loginIntent.putExtra("currency", savedUserCurrency);
            startActivity(loginIntent);
            finish();
        } else {

            retrofit2.Call<UserCurrency> RetrieveUserCurrentCall = APIClient.getUserService().retrieveUserCurrency(user_id, token);
            APIClient.enqueueWithRetry(RetrieveUserCurrentCall, new retrofit2.Callback<UserCurrency>() {
                @Override
                public void onResponse(retrofit2.Call<UserCurrency> call, retrofit2.Response<UserCurrency> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // Utils builds the object from the whole response; a null result
                            // leaves this activity open with only a toast.
                            UserCurrency user = Utils.loadUserCurrencyFromServer(response);
                            // send intent to next screen
                            loginIntent.putExtra("currency", user);
                            if (user != null) {
                                Log.d(TAG, "onResponse: DEBUG USER: " + user.getUserID());
                                Utils.saveUserCurrencyToSharedPref(SplashScreen.this, user);
                                // Starts Landing only after the currency has been cached, so the
                                // next launch takes the cached branch above.
                                startActivity(loginIntent);
                                finish();
                            } else {
                                Utils.makeFancyErrorToast(SplashScreen.this, "Error: User Data Null");
                                Log.d(TAG, "onResponse: User Currency Data Null");
                            }
                        } else {
                            Utils.makeFancyWarningToast(SplashScreen.this, getString(R.string.user_data_load_failure));
                            Log.d(TAG, "onResponse: Null Body");
                            Utils.clearSharedPreferences(SplashScreen.this);
                            Intent i = new Intent(SplashScreen.this, Login.class);
                            startActivity(i);
                            finish();
                        }
                    } else {
                        // A non-2xx status clears stored preferences and returns to Login, the
                        // same as a null body.
                        Utils.makeFancyWarningToast(SplashScreen.this, getString(R.string.user_data_load_failure));
                        Log.d(TAG, "onResponse: Unsuccessful");
                        Utils.clearSharedPreferences(SplashScreen.this);
                        Intent i = new Intent(SplashScreen.this, Login.class);
                        startActivity(i);
                        finish();
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<UserCurrency> call, Throwable t) {
                    // Network failure keeps stored data and shows the retry button, which reruns
                    // onStart.
                    Log.e("Error", "Retrieve User Currency Failure: " + t.getMessage());
                    Utils.makeFancyErrorToast(SplashScreen.this, getString(R.string.user_data_load_failure) + t.getMessage());
                    retryButton.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    /**
     * Applies the language stored through LocaleHelper, or the device's language code (for example
     * "zh") when none is stored, so a first run follows the system setting.
     */
    private void setAppLanguage() {
        String prefLang = LocaleHelper.getLanguage(this);
        String systemLanguage = Locale.getDefault().getLanguage();
        Log.d(TAG, "SYSTEM LANG: " + systemLanguage);

        if (prefLang == null) {
            Log.d(TAG, "prefLang is null");
            LocaleHelper.setLocale(this, systemLanguage);
        } else {
            Log.d(TAG, "prefLang is NOT null - " + prefLang);
            LocaleHelper.setLocale(this, prefLang);
        }

        Log.d(TAG, "setAppLanguage: System Language: " + systemLanguage);
        Log.d(TAG, "setAppLanguage: User Prefs Language: " + prefLang);
    }

    /**
     * Builds and shows a modal country picker with four quick radio choices and a spinner holding
     * the full list from Utils. Either path sets countryName and countryCode; the radio listener
     * locks the spinner, and the clear button unlocks it. Submit saves the pair through Utils and
     * then follows the same saved-login branch as onStart.
     */
    private void showCountryDialog() {
        ArrayList<Country> countriesList = new ArrayList<>();
        countryDialog = new Dialog(this);
        countryDialog.setContentView(R.layout.dialog_select_country);

        Spinner countryListSpinner = countryDialog.findViewById(R.id.dialog_select_country_spinner);
        Button submitButton = countryDialog.findViewById(R.id.dialog_select_country_button_done);
        Button clearButton = countryDialog.findViewById(R.id.dialog_select_country_clear);
        RadioGroup radioGroup = countryDialog.findViewById(R.id.dialog_select_country_radiogroup);
        RadioButton radio1 = countryDialog.findViewById(R.id.dialog_select_country_radio1);
        RadioButton radio2 = countryDialog.findViewById(R.id.dialog_select_country_radio2);
        RadioButton radio3 = countryDialog.findViewById(R.id.dialog_select_country_radio3);
        RadioButton radio4 = countryDialog.findViewById(R.id.dialog_select_country_radio4);
        Country country1 = new Country();
        Country country2 = new Country();
        Country country3 = new Country();
        Country country4 = new Country();
        // Codes are fixed uppercase values, while the display names depend on the language check
        // below.
        country1.setCode("CN");
        country2.setCode("HK");
        country3.setCode("MY");
        country4.setCode("SG");
        // Only the exact value "en" picks English names; every other stored language gets the
        // Chinese names.
        if (LocaleHelper.getLanguage(this).equals("en")) {
            country1.setCountryName("China");
            country2.setCountryName("Hong Kong, China");
            country3.setCountryName("Malaysia");
            country4.setCountryName("Singapore");
        } else {
            country1.setCountryName("中国");
            country2.setCountryName("香港");
            country3.setCountryName("马来西亚");
            country4.setCountryName("新加坡");
        }

        // If the list can't be parsed, countriesList stays the empty list created above, so the
        // spinner has no entries and only the radio choices can enable Submit.
        try {
            countriesList = Utils.getCountriesList(this);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // setup spinner adapter
        ArrayAdapter<Country> adapter = new ArrayAdapter<>(SplashScreen.this, android.R.layout.simple_spinner_item, countriesList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countryListSpinner.setAdapter(adapter);

        // Submit stays off until either a radio is ticked or the spinner lands on an item whose
        // code isn't "NN".
        submitButton.setEnabled(false);

        countryListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A ticked region stays: ticking one resets the list to item 0, which also lands here.
                if (radioGroup.getCheckedRadioButtonId() != -1) return;
                try {
                    Utils.hideKeyboard(SplashScreen.this);
                    Country selectedCountry = (Country) countryListSpinner.getSelectedItem();
                    countryName = selectedCountry.getCountryName();
                    // The code is uppercased to match the radio codes, so a list entry of "my" is
                    // stored as "MY".
                    countryCode = selectedCountry.getCode().toUpperCase();
                    Log.d(TAG, "onItemSelected: SELECTED COUNTRY CODE: " + countryCode);
                    // An item whose code is "NN" disables Submit; any other item enables it.
                    submitButton.setEnabled(!countryCode.equals("NN"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Set a listener for checked changes
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Any check enables Submit at once, since every radio maps to a fixed code below.
            submitButton.setEnabled(true);
            countryListSpinner.setSelection(0);
            // The spinner is disabled and dimmed to half opacity so the radio choice is the only
            // active one until Clear is pressed.
            countryListSpinner.setEnabled(false);
            countryListSpinner.setAlpha(0.5f);
            // An id matching no case leaves countryName and countryCode as they were.
            switch (checkedId) {
                case R.id.dialog_select_country_radio1:
                    countryName = country1.getCountryName();
                    countryCode = country1.getCode();
                    break;
                case R.id.dialog_select_country_radio2:
                    countryName = country2.getCountryName();
                    countryCode = country2.getCode();
                    break;
                case R.id.dialog_select_country_radio3:
                    countryName = country3.getCountryName();
                    countryCode = country3.getCode();
                    break;
                case R.id.dialog_select_country_radio4:
                    countryName = country4.getCountryName();
                    countryCode = country4.getCode();
                    break;
            }
        });

        // Set an OnClickListener for the button
        clearButton.setOnClickListener(v -> {
            // clearCheck fires the checked-change listener with -1, which enables Submit and locks
            // the spinner; the lines after it must run afterwards to undo that.
            radioGroup.clearCheck();
            countryListSpinner.setSelection(0);
            countryListSpinner.setEnabled(true);
            countryListSpinner.setAlpha(1.0f);
            // countryName and countryCode keep their last values here, so Submit stays disabled
            // until a new choice is made.
            submitButton.setEnabled(false);
        });

        submitButton.setOnClickListener(v -> {
            // The chosen pair is saved before navigation starts, so later screens can read the
            // country through Utils.
            Utils.setCountryCodeSharedPref(SplashScreen.this, countryName, countryCode);
            sharedPref = getSharedPreferences("LOGIN", MODE_PRIVATE);
            String savedID = sharedPref.getString("user_id", null);
            String savedJWT = sharedPref.getString("jwt", null);
            if (savedID != null) {
                verifySavedLogin(savedID, savedJWT);
            } else {
                Intent i = new Intent(SplashScreen.this, Login.class);
                startActivity(i);
                finish();
            }
            // Dismissed after startActivity has been requested; finish happens only on the
            // no-saved-id branch.
            countryDialog.dismiss();
        });

        // Disable back button and outside click
        countryDialog.setCancelable(false);
        // Not cancelable, so the back button and outside taps can't close it; only Submit does.
        countryDialog.show();
    }

    /**
     * Used by the OkHttp callbacks, which run off the main thread, so both the view animation and
     * the toast are posted with runOnUiThread.
     */
    private void showErrorToast(View v) {
        runOnUiThread(() -> {
            Utils.animateView(v, View.GONE, 0.4f, 200);
            Utils.makeFancyErrorToast(getApplicationContext(), getString(R.string.error_determine_country));
        });
    }

    /**
     * Shows the first-run notice with three localised policy links. Next stays disabled until the
     * checkbox is ticked and then opens the country picker; cancel asks for confirmation before
     * closing the whole app.
     */
    private void showPolicyDialog() {
        String langPref = LocaleHelper.getLanguage(this);

        policyDialog = new Dialog(this);
        policyDialog.setContentView(R.layout.dialog_notice);
        View heading = policyDialog.findViewById(R.id.dialog_notice_heading);
        Button nextButton = policyDialog.findViewById(R.id.dialog_notice_button_next);
        Button cancelButton = policyDialog.findViewById(R.id.dialog_notice_button_cancel);
        CheckBox policyCheckBox = policyDialog.findViewById(R.id.dialog_notice_checkBox);

        TextView appPolicyTv = policyDialog.findViewById(R.id.dialog_notice_tv_part1);
        TextView userPolicyTv = policyDialog.findViewById(R.id.dialog_notice_tv_part2);
        TextView TermsConditionTv = policyDialog.findViewById(R.id.dialog_notice_tv_part3);

        String appPolicyURL;
        String userPolicyURL;
        String TermsConditionURL;

        // Matches the exact value "en"; every other language gets the other set of links, and a
        // null language would throw here.
        if (langPref.equals("en")){
            appPolicyURL = "<a href='" + "https://policy-host.example/" + "policy/en/index.html'>";
            userPolicyURL = "<a href='" + "https://policy-host.example/" + "policy/en/user-en.html'>";
            TermsConditionURL = "<a href='" + "https://policy-host.example/" + "policy/en/terms-en.html'>";
        } else {
            appPolicyURL = "<a href='" + "https://policy-host.example/" + "policy/zh/index.html'>";
            userPolicyURL = "<a href='" + "https://policy-host.example/" + "policy/zh/user-zh.html/'>";
            TermsConditionURL = "<a href='" + "https://policy-host.example/" + "policy/zh/terms-zh.html'>";
        }
        // Each localised link label is wrapped in the anchor, giving HTML such as the anchor tag,
        // the notice1 text, and a closing tag.
        String appPolicyHTML = appPolicyURL + getString(R.string.notice1) + "</a>";
        String userPolicyHTML = userPolicyURL + getString(R.string.notice2) + "</a>";
        String TermsConditionHTML = TermsConditionURL + getString(R.string.notice3) + "</a>";

        Spanned appPolicyText = androidx.core.text.HtmlCompat.fromHtml(appPolicyHTML, FROM_HTML_MODE_LEGACY);
        // Without LinkMovementMethod the parsed link would be styled but taps on it would do
        // nothing.
        appPolicyTv.setMovementMethod(LinkMovementMethod.getInstance());
        appPolicyTv.setText(appPolicyText);

        Spanned userPolicyText = androidx.core.text.HtmlCompat.fromHtml(userPolicyHTML, FROM_HTML_MODE_LEGACY);
        userPolicyTv.setMovementMethod(LinkMovementMethod.getInstance());
        userPolicyTv.setText(userPolicyText);

        Spanned TermsConditionText = androidx.core.text.HtmlCompat.fromHtml(TermsConditionHTML, FROM_HTML_MODE_LEGACY);
        TermsConditionTv.setMovementMethod(LinkMovementMethod.getInstance());
        TermsConditionTv.setText(TermsConditionText);

        // Starts disabled; the checkbox listener below is the only thing that turns it on or off.
        nextButton.setEnabled(false);

        // Unticking disables the button again, so Next works only while the box is ticked.
        policyCheckBox.setOnCheckedChangeListener((group, isChecked) -> nextButton.setEnabled(isChecked));

        // Dismisses the notice first, so only the country dialog is on screen.
        nextButton.setOnClickListener(v -> {
            policyDialog.dismiss();
            // get country code
            showCountryDialog();
        });

        cancelButton.setOnClickListener(v -> {
            // The positive button closes the notice and calls finishAffinity, ending every
            // activity in this task; the negative button closes only this alert, leaving the
            // notice open.
            new androidx.appcompat.app.AlertDialog.Builder(SplashScreen.this)
                    .setMessage(getString(R.string.alert_message_exit))
                    .setCancelable(false)
                    .setPositiveButtonIcon(androidx.appcompat.content.res.AppCompatResources.getDrawable(SplashScreen.this, R.drawable.dialog_background_round_corners_green))
                    .setNegativeButtonIcon(androidx.appcompat.content.res.AppCompatResources.getDrawable(SplashScreen.this, R.drawable.baseline_exit_to_app_24))
                    .setPositiveButton(null, (dialog1, which) -> {
                        // dismiss dialog
                        policyDialog.dismiss();
                        // exit the app
                        finishAffinity();
                    })
                    .setNegativeButton(null, (dialog1, which) -> dialog1.cancel())
                    .create()
                    .show();
        });

        // Disable back button and outside click
        policyDialog.setCancelable(false);
        // Not cancelable, so the back button can't skip the policy step.
        policyDialog.show();
    }

    /**
     * First step of the saved-login chain. Only the token is sent; user_id is passed on to
     * checkLoginStatus once the server reports success. A null body, which includes any non-2xx
     * reply, sends the user to Login without clearing stored data.
     */
    private void verifySavedLogin(String user_id, String token) {

        retrofit2.Call<User> VerifySavedLoginCall = APIClient.getUserService().verifySavedLogin(token);
        APIClient.enqueueWithRetry(VerifySavedLoginCall, new retrofit2.Callback<User>() {
            @Override
            public void onResponse(retrofit2.Call<User> call, retrofit2.Response<User> response) {
                if (response.body() != null) {
                    // isSuccess false means the stored token was rejected; the user goes to Login,
                    // where a new login is expected to replace it.
                    if (response.body().isSuccess()) {
                        // proceed to homepage
                        checkLoginStatus(user_id);
                    } else {
                        Toast.makeText(SplashScreen.this, getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "onResponse: Invalid JWT");
                        Intent i = new Intent(SplashScreen.this, Login.class);
                        startActivity(i);
                        finish();
                    }
                } else {
                    Toast.makeText(SplashScreen.this, getString(R.string.failure_verify), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "onResponse: Null Login Response");
                    Intent i = new Intent(SplashScreen.this, Login.class);
                    startActivity(i);
                    finish();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<User> call, Throwable t) {
                // Network failure offers retry rather than sending the user to Login, so a stored
                // login survives a temporary outage.
                Toast.makeText(SplashScreen.this, getString(R.string.failure_verify_error) + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e(TAG, "Verify Saved Login Failure: " + t.getMessage());
                retryButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Only sets up views and the Landing intent; the startup flow itself runs from onStart, which
     * follows this on every launch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        loginProgress = findViewById(R.id.splash_progressBar);
        imageView = findViewById(R.id.splashscreen_IV);
        retryButton = findViewById(R.id.splashscreen_btn_retry);

        // Created here so that retrieveUser and retrieveUserCurrency can add extras to the same
        // instance across asynchronous callbacks.
        loginIntent = new Intent(this, Landing.class);

        Glide.with(this)
                .load(R.drawable.splash_screen)
                .into(imageView);

        // Calls onStart directly to rerun the whole startup check without a lifecycle change; the
        // button is hidden first so it can't be tapped again while the calls run.
        retryButton.setOnClickListener(v -> {
            retryButton.setVisibility(View.GONE);
            onStart();
        });

    }

    /**
     * Runs on every start, including a return from the background, so the startup check repeats
     * each time this activity becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();

        SharedPreferences sharedPref = getSharedPreferences("NOTICE", MODE_PRIVATE);
        // A missing key reads as true, so a fresh install always shows the policy dialog first.
        boolean firstRun = sharedPref.getBoolean("FIRST_RUN", true);
        if (firstRun){
            showPolicyDialog();
        } else {
            sharedPref = getSharedPreferences("LOGIN", MODE_PRIVATE);
            String savedID = sharedPref.getString("user_id", null);
            String savedJWT = sharedPref.getString("jwt", null);
            // A stored id with a null token still goes to verifySavedLogin, which sends the token
            // as it is.
            if (savedID != null) {
                verifySavedLogin(savedID, savedJWT);
            } else {
                Intent i = new Intent(SplashScreen.this, Login.class);
                startActivity(i);
                finish();
            }
        }
    }
}
