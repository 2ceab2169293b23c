/*
 * Collects and saves a user's profile right after login. The screen is prefilled from the User
 * passed in the intent, where "NIL" marks a value the server holds as empty. On submit it checks
 * the required fields and builds a new User. It then chains three asynchronous calls: validateJWT,
 * then updateUserInfoFull, then retrieveUser, each started only from the success branch of the one
 * before. The progress overlay is shown on submit and hidden by each failure branch, and the last
 * success saves the user and offers the tutorial or the home screen.
 */
package com.renmebex.xzdc;

import retrofit2.Response;
import retrofit2.Call;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.hbb20.CountryCodePicker;
import com.renmebex.xzdc.models.Country;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.models.UserCurrency;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.tutorial.HomeScreenTutorial;
import com.renmebex.xzdc.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the intent extras "user" and "currency". onCreate reads the user's fields without a null
 * check, so the "user" extra must be present.
 */
public class WelcomeUserInfo extends androidx.appcompat.app.AppCompatActivity{

    EditText fullName, displayName, phoneNum, wechatID;
    ArrayList<Country> countries;
    RadioGroup radioGroup;
    RadioButton maleRadio;
    RadioButton femaleRadio;
    CountryCodePicker countryCodePicker;
    UserCurrency currency;
    CountryCodePicker phoneCCP;
    Button submitButton;
    Spinner countryList;
    ImageView fullname_error, displayname_error, wechat_error, phone_error;
    TextView birthDate;
    DatePickerDialog picker;
    SharedPreferences sharedPref;
    Spinner countryPhone;
    /**
     * phone and code hold the number and dial code split out of the stored telephone. countryCode
     * is the upper-case code of the spinner's current item, and it is written only by the
     * spinner's selection listener.
     */
    String phone, countryCode;
    int code;
    /**
     * The profile passed in from login. Its account type decides whether a WeChat ID is required,
     * and its user id is reused for the update.
     */
    User user;
    /**
     * Made visible at the start of a valid submit. It is hidden again only in failure branches, or
     * left up while the activity moves on.
     */
    View progressOverlay;

    final String TAG = this.getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_user_info);
        if(getSupportActionBar()!=null)
        getSupportActionBar().hide(); 

        progressOverlay = findViewById(R.id.progress_overlay);
        fullName = findViewById(R.id.user_fullname);
        displayName = findViewById(R.id.user_displayname);
        birthDate = findViewById(R.id.birthdate_picker);
        phoneNum = findViewById(R.id.user_phone_input);
        wechatID = findViewById(R.id.user_wechatID);
        radioGroup = findViewById(R.id.radioGroup);
        maleRadio = findViewById(R.id.radio_male);
        femaleRadio = findViewById(R.id.radio_female);
        phoneCCP = findViewById(R.id.phone_ccp);
        submitButton = findViewById(R.id.submit);
        fullname_error = findViewById(R.id.fullname_error);
        displayname_error = findViewById(R.id.displayname_error);
        phone_error = findViewById(R.id.phone_error);
        wechat_error = findViewById(R.id.wechat_error);
        // All four error icons start hidden. Submit shows the icon for each failing field and
        // hides it again once that field passes.
        fullname_error.setVisibility(View.GONE);
        displayname_error.setVisibility(View.GONE);
        phone_error.setVisibility(View.GONE);
        wechat_error.setVisibility(View.GONE);
        countryList = findViewById(R.id.country_picker);


        // A JSONException is only printed and not rethrown, so the screen carries on with whatever
        // countries holds.
        try {
            countries = Utils.getCountriesList(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The spinner shows each Country through its toString, and spinner positions match list
        // indexes. The country preselection below depends on that match.
        ArrayAdapter<Country> countriesArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, countries);

        countriesArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countryList.setAdapter(countriesArrayAdapter);

        Intent login = getIntent();
        user = login.getParcelableExtra("user");
        currency = login.getParcelableExtra("currency");
        // Keeps the soft keyboard closed when the screen first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        phoneCCP.setCcpDialogShowTitle(false);
        phoneCCP.setCcpDialogShowFlag(false);

        phoneCCP.setCcpDialogShowNameCode(false);

        // An empty name leaves the field untouched. "NIL" clears it, so the user has to type a
        // real name before submit passes.
        if(!user.getFullname().isEmpty()){
            if(user.getFullname().equals("NIL"))
                fullName.setText(null);
            else
                fullName.setText(user.getFullname());
        }

        if(!user.getDisplayname().isEmpty()){
            if(user.getDisplayname().equals("NIL"))
                displayName.setText(null);
            else
                displayName.setText(user.getDisplayname());
        }

        // Unlike the other fields, the WeChat ID may be null, so it is null-checked before isEmpty
        // is called.
        if(user.getWechat_id() == null)
            wechatID.setText(null);
        else {
            if (!user.getWechat_id().isEmpty())
                wechatID.setText(user.getWechat_id());
        }

        if(!user.getBirthdate().isEmpty())
            birthDate.setText(user.getBirthdate());


        // Stored telephone is "+<code>-<number>"
        if (!user.getTelephone().isEmpty() && !user.getTelephone().equals("NIL")) {
            // For "+65-91234567", indexOf("-") is 3, so phone becomes "91234567" and substring(1,
            // 3) gives code 65. The value needs a '-' after a numeric code, or the substring or
            // parseInt call throws.
            phone = user.getTelephone().substring(user.getTelephone().indexOf("-") + 1);
            code = Integer.parseInt(user.getTelephone().substring(1, user.getTelephone().indexOf("-")));

            phoneNum.setText(phone);
            // Selects the picker's country for that dial code, so submit rebuilds the same "+65"
            // prefix.
            phoneCCP.setCountryForPhoneCode(code);
        }else {
            phoneNum.setText(null);
        }

        // The stored country is lower-cased and compared with each list code. If several entries
        // match, the last one is selected; with no match the spinner keeps its current item.
        if(!user.getCountry().equals("NIL")){
            for (int i=0;i<countries.size();i++){
                if(user.getCountry().toLowerCase().equals(countries.get(i).getCode()))
                    countryList.setSelection(i);
            }
        }

        // Gender 1 checks male. Any other value, including 0 for unset, checks female.
        if(user.getGender() == 1){
            maleRadio.setChecked(true);
            femaleRadio.setChecked(false);
        }else{
            femaleRadio.setChecked(true);
            maleRadio.setChecked(false);
        }


        // Each listener unchecks the other button, so only one stays checked whatever the layout
        // grouping. Submit reads the result through the group's checked id.
        maleRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                femaleRadio.setChecked(false);

        });

        femaleRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                maleRadio.setChecked(false);
        });

        // The dialog always opens on today's date, not on the birthdate already shown.
        birthDate.setOnClickListener(v -> {
            final Calendar cldr = Calendar.getInstance();
            int day = cldr.get(Calendar.DAY_OF_MONTH);
            int month = cldr.get(Calendar.MONTH);
            int year = cldr.get(Calendar.YEAR);
            // date picker dialog
            picker = new DatePickerDialog(WelcomeUserInfo.this,
                    (view, year1, monthOfYear, dayOfMonth) -> birthDate.setText(year1 + "-" + (monthOfYear + 1) + "-" + dayOfMonth), year, month, day);
            picker.show();
        });

        countryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    // An exception here, such as a null selected item, is printed and leaves
                    // countryCode unchanged.
                    Utils.hideKeyboard(WelcomeUserInfo.this);
                    Country country = (Country) countryList.getSelectedItem();
                    // Upper-cased for the server. The stored value round-trips because onCreate
                    // lower-cases it before comparing.
                    countryCode = country.getCode().toUpperCase();
                    Log.d(TAG, "onItemSelected: SELECTED COUNTRY CODE: " + countryCode);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // validFields counts the checks that pass. WECHAT accounts need 4 (the WeChat ID plus
        // name, display name and phone), and others need 3. Below that count, nothing is sent, and
        // each failing field shows its icon and shakes.
        submitButton.setOnClickListener(v -> {
            int gender;

            // Number of valid fields
            int validFields = 0;
            if(user.getAccount_type().equals("WECHAT")){
                // A WeChat ID typed as "NIL" is treated the same as an empty one.
                if(wechatID.getText().toString().trim().isEmpty() || wechatID.getText().toString().trim().equals("NIL")){
                    wechat_error.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.Shake).playOn(wechatID);
                }else {
                    wechat_error.setVisibility(View.GONE);
                    validFields += 1;
                }

            }

            // Text is trimmed before the check, so whitespace alone fails just like empty text.
            if (!TextUtils.isEmpty(fullName.getText().toString().trim())  && !fullName.getText().toString().trim().equals("NIL")) {
                fullname_error.setVisibility(View.GONE);
                validFields += 1;
            } else {
                fullname_error.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.Shake).playOn(fullName);
            }

            if (!TextUtils.isEmpty(displayName.getText().toString().trim()) && !displayName.getText().toString().trim().equals("NIL")) {
                displayname_error.setVisibility(View.GONE);
                validFields += 1;
            } else {
                displayname_error.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.Shake).playOn(displayName);
            }

            if (!TextUtils.isEmpty(phoneNum.getText().toString().trim()) && !phoneNum.getText().toString().trim().equals("NIL")) {
                phone_error.setVisibility(View.GONE);
                validFields += 1;
            } else {
                phone_error.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.Shake).playOn(phoneNum);
            }

            if(user.getAccount_type().equals("WECHAT")){
                if(validFields == 4){
                    // From here the overlay stays up until a callback in the request chain hides
                    // it or the activity finishes.
                    Utils.animateView(progressOverlay, View.VISIBLE, 1, 200);
                    Utils.hideKeyboard(WelcomeUserInfo.this);
                    String fullname = fullName.getText().toString().trim();
                    String displayname = displayName.getText().toString().trim();
                    // The birthdate text is sent as shown, so it is empty if it was never set and
                    // no date was picked.
                    String birthdate = birthDate.getText().toString().trim();

                    String wechat_id = wechatID.getText().toString().trim();

                    // The country picked in the spinner; the saved region while it has none.
                    String country = countryCode != null ? countryCode : Utils.getCountryCodeSharedPref(this);

                    int rb_id = radioGroup.getCheckedRadioButtonId();

                    // Rebuilds the stored "+<code>-<number>" form: "+65" plus "-" plus "91234567"
                    // gives "+65-91234567", the form onCreate parses.
                    String phone_number = phoneCCP.getSelectedCountryCodeWithPlus().concat("-").concat(phoneNum.getText().toString().trim());

                    // getCheckedRadioButtonId returns -1 when nothing is checked, which maps to
                    // gender 0.
                    if(rb_id == R.id.radio_male)
                        gender = 1;
                    else if(rb_id == R.id.radio_female)
                        gender = 2;
                    else
                        gender = 0;

                    sharedPref = getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
                    // The token saved at login under "LOGIN", or null if none was saved. It is
                    // passed on as it is.
                    String jwt = sharedPref.getString("jwt",null);

                    User userInfo = new User(user.getUser_id(), fullname, displayname, birthdate, phone_number, country, wechat_id, gender);
                    // Starts the request chain. The profile is sent only after the token check
                    // succeeds.
                    validateJWT(jwt, userInfo);
                }
            }else{
                // Mirrors the WECHAT branch, except that the WeChat ID is optional here.
                if(validFields == 3 ){
                    Utils.animateView(progressOverlay, View.VISIBLE, 1, 200);
                    Utils.hideKeyboard(WelcomeUserInfo.this);
                    String fullname = fullName.getText().toString().trim();
                    String displayname = displayName.getText().toString().trim();
                    String birthdate = birthDate.getText().toString().trim();

                    String wechat_id;
                    // An empty optional WeChat ID is sent as the "NIL" placeholder, matching how
                    // onCreate reads it back.
                    if(wechatID.getText().toString().trim().isEmpty())
                        wechat_id = "NIL";
                    else
                        wechat_id = wechatID.getText().toString().trim();

                    String country = countryCode != null ? countryCode : Utils.getCountryCodeSharedPref(this);

                    int rb_id = radioGroup.getCheckedRadioButtonId();

                    String phone_number = phoneCCP.getSelectedCountryCodeWithPlus().concat("-").concat(phoneNum.getText().toString().trim());

                    if(rb_id == R.id.radio_male)
                        gender = 1;
                    else if(rb_id == R.id.radio_female)
                        gender = 2;
                    else
                        gender = 0;

                    sharedPref = getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
                    String jwt = sharedPref.getString("jwt",null);

                    User userInfo = new User(user.getUser_id(), fullname, displayname, birthdate, phone_number, country, wechat_id, gender);
                    validateJWT(jwt, userInfo);
                }
            }

        });
    }

    /**
     * Sends every profile field in one call. The server replies with a JSON "response" string:
     * "success" leads to reloading the user, while "none" and any other reply ("update", "failed")
     * show a toast and hide the overlay.
     */
    private void updateUserInfoFull(User user, String jwt){
        String user_id = user.getUser_id();
        String fullname = user.getFullname();
        String display_name = user.getDisplayname();
        String phone_num = user.getTelephone();
        String birthdate = user.getBirthdate();
        String country = user.getCountry();
        String wechat_id = user.getWechat_id();
        int gender = user.getGender();

        // enqueue returns at once, and Retrofit on Android delivers these callbacks on the main
        // thread, so they may touch views and show toasts directly.
        APIClient.getUserService().updateUserInfoFull(jwt, user_id, fullname, display_name, birthdate, phone_num, country, wechat_id, gender).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            // The body stream can be read only once. A reply without a "response"
                            // string throws JSONException, which the catch turns into hiding the
                            // overlay.
                            JSONObject obj = new JSONObject(response.body().string());
                            String res = obj.getString("response");
                            switch (res) {
                                case "update":
                                case "failed":
                                default:
                                    Toast.makeText(WelcomeUserInfo.this, "Update Info Failed.", Toast.LENGTH_SHORT).show();
                                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                                    Log.i(TAG, "UPDATE FAILED");
                                    break;
                                case "success":
                                    // The overlay is left visible here because retrieveUser takes
                                    // over and hides it on its own failures.
                                    retrieveUser(user_id, jwt);
                                    Log.i(TAG, "UPDATE SUCCESS");
                                    break;
                                case "none":
                                    Log.i(TAG, "NO USER");
                                    Toast.makeText(WelcomeUserInfo.this, "No User Found", Toast.LENGTH_SHORT).show();
                                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                                    break;
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                        }
                    }
                } else {
                    // Non-2xx HTTP statuses land here, separate from a 2xx reply whose JSON
                    // reports failure.
                    Toast.makeText(WelcomeUserInfo.this, "Update Info Failed.", Toast.LENGTH_SHORT).show();
                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                Toast.makeText(WelcomeUserInfo.this, "Error: UserInfoFull call failure. " + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e(TAG, "Error: UserInfoFull call failure. " + t.getMessage());
                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
            }
        });
    }

    /**
     * Retrieve User Info
     */
    private void retrieveUser(String user_id, String token){
        Intent home = new Intent(WelcomeUserInfo.this, Home.class);
        Log.i(TAG, "USER ID: " + user_id);

        // Called only after a "success" update. It fetches the stored profile again, so the next
        // screen receives the server's copy rather than the locally built User.
        APIClient.getUserService()
                .retrieveUser(user_id, token).enqueue(new retrofit2.Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // Retrofit returns a null body for unsuccessful HTTP statuses, so this branch
                // covers those as well as empty replies.
                if(response.body() != null){
                    if(response.body().isSuccess()){
                        // Utils builds the User from the response; a null result goes to the
                        // error-toast branch.
                        User user_info = Utils.loadUserData(response);

                        if(user_info != null){
                            Utils.saveUserDetails(WelcomeUserInfo.this, user_info);
                            Log.i(TAG, "USER INFO RETRIEVED SUCCESS");
                            // Ask whether to show the home screen tutorial
                            new AlertDialog.Builder(WelcomeUserInfo.this).setCancelable(false).setMessage(R.string.home_tutorial_prompt)
                                    .setPositiveButton(R.string.yes, (dialog1, which) -> {
                                        dialog1.dismiss();
                                        Intent home_tutorial = new Intent(WelcomeUserInfo.this, HomeScreenTutorial.class);

                                        home_tutorial.putExtra("user", user_info);
                                        Log.d(TAG, "onResponse: " + "DEBUG USER " + user_info.getUser_id());
                                        home_tutorial.putExtra("currency", currency);
                                        // Only the tutorial path gets "fromLogin" set to 1.
                                        home_tutorial.putExtra("fromLogin", 1);
                                        startActivity(home_tutorial);
                                        finish();
                                    }).setNegativeButton(R.string.no, (dialog12, which) -> {
                                dialog12.cancel();
                                Intent home_tutorial = new Intent(WelcomeUserInfo.this, Home.class);

                                home_tutorial.putExtra("user", user_info);
                                Log.d(TAG, "onResponse: " + "DEBUG USER " + user_info.getUser_id());
                                home_tutorial.putExtra("currency", currency);
                                startActivity(home_tutorial);

                                // Declining the tutorial also records FIRST_RUN = false in the
                                // "NOTICE" preferences. apply writes in the background, after the
                                // next activity has been started.
                                sharedPref = getSharedPreferences("NOTICE", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();

                                editor.putBoolean("FIRST_RUN", false);
                                editor.apply();
                                finish();
                            }).show();
                        }else{
                            Utils.makeFancyErrorToast(WelcomeUserInfo.this, "Error: User Data Null");
                            Log.d(TAG, "onResponse: " + "User Data Null");
                        }
                    }else {
                        Toast.makeText(WelcomeUserInfo.this, "Retrieve User failed.", Toast.LENGTH_SHORT).show();
                        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                    }
                }else {
                    Toast.makeText(WelcomeUserInfo.this, "Error on Retrieve User response body.", Toast.LENGTH_SHORT).show();
                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Toast.makeText(WelcomeUserInfo.this, "Retrieve User Failure: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e(TAG, "Retrieve User Failure: " + t.getMessage());
                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
            }
        });
    }


    /**
     * Writes the profile into the "USER" preferences under one key per field. Account and
     * verification levels are stored as ints, and the rest as strings.
     */
    private void saveUserDetails(User user){
        sharedPref = getSharedPreferences("USER", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString("user_id", user.getUser_id());
        editor.putString("fullname", user.getFullname());
        editor.putString("email", user.getEmail());
        editor.putString("displayname", user.getDisplayname());
        editor.putInt("gender", user.getGender());
        editor.putString("phone", user.getTelephone());
        editor.putString("birthdate", user.getBirthdate());
        editor.putString("wechat_id", user.getWechat_id());
        editor.putString("country", user.getCountry());
        editor.putString("account_type", user.getAccount_type());
        editor.putInt("verified_email", user.getVerified_email());
        editor.putInt("account_level", user.getAccount_level());
        editor.putInt("station_level", user.getStation_level());
        editor.putInt("gan_level", user.getGan_level());

        editor.apply();

        Log.d(TAG, "saveUserDetails: SAVED!");
    }

    /**
     * Asks the server whether the token is still valid. A reply with "success" true passes the
     * same user and token on to updateUserInfoFull, and any other outcome shows a toast and hides
     * the overlay.
     */
    private void validateJWT(String jwt, User user){
        APIClient.getUserService().validateJWT(jwt).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()){
                    if(response.body() != null){
                        try {
                            JSONObject out = new JSONObject(response.body().string());
                            // getBoolean throws JSONException when the key is missing or not a
                            // boolean. The catch below then hides the overlay without a toast.
                            boolean data = out.getBoolean("success");
                            if(data) {
                                updateUserInfoFull(user, jwt);
                                Log.i(TAG, "JWT PASS");
                            }else {
                                Log.i(TAG, "INVALID TOKEN");
                                Toast.makeText(WelcomeUserInfo.this, "Invalid Token", Toast.LENGTH_SHORT).show();
                                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                        }
                    }
                } else {
                    // Shows the HTTP status code so a rejected token check can be told apart from
                    // a network failure.
                    Toast.makeText(WelcomeUserInfo.this, "Verify JWT Failure: " + response.code(), Toast.LENGTH_SHORT).show();
                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                Toast.makeText(WelcomeUserInfo.this, "Verify JWT Failure: " +
                        t.getMessage(), Toast.LENGTH_SHORT).show();
                // Logged under the tag "Error" rather than TAG.
                Log.e("Error", "Verify JWT Failure: " + t.getMessage());
                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
            }
        });
    }
}
