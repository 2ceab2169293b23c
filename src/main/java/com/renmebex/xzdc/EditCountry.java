/*
 * Lets the user choose a country from a spinner and saves its code to the user service. onCreate
 * loads the list with Utils.getCountriesList, preselects the country saved in the User from the
 * "user" intent extra and keeps save disabled until a different country is chosen. The save click
 * shows the overlay and calls updateCountry with the chosen upper-case code. A plain "true" reply
 * passes the code to updateUserDetails, which stores it in the USER preferences and in the User,
 * and then the screen returns RESULT_OK and closes.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.hbb20.CountryCodePicker;
import com.renmebex.xzdc.models.Country;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONException;

/**
 * Also a Comparator that orders Country objects by name.
 */
public class EditCountry extends androidx.appcompat.app.AppCompatActivity implements Comparator<Country> {

    final String TAG = getClass().getSimpleName();
    CountryCodePicker countryCodePicker;
    Button saveButton;
    Spinner countryList;
    ArrayList<Country> allCountriesList;
    ArrayList<Country> selectedCountriesList;
    ArrayList<Country> countries;
    /**
     * The country saved before this screen opened, or null when the user's country is "NIL".
     */
    String selectedCountry;
    /**
     * The upper-case code of the spinner's current choice; this is the value that save sends.
     */
    String countryCode;
    User user;
    Toolbar toolbar;
    View progressOverlay;

    /**
     * Unlike the other edit screens, this service takes no token and replies with a bare string,
     * not JSON.
     */
    private void updateCountry(final String user_id, final String country){
        APIClient.getUserService().updateUserCountry(user_id, country).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, Response<String> response) {
                if((response.body()) != null){
                    // Only the exact body "true" counts as success; any other body is shown in a
                    // toast and the screen stays open.
                    if(response.body().equals("true")){
                        updateUserDetails(country);
                        Intent in = new Intent();
                        setResult(Activity.RESULT_OK, in);
                        finish();
                    }else{
                        Toast.makeText(EditCountry.this, "Update User Country Failure: " + response.body(), Toast.LENGTH_SHORT).show();
                    }
                    // Reached after finish() too, so the overlay is hidden in both outcomes of a
                    // non-null body.
                    Utils.animateView(progressOverlay, View.GONE, 0.4f,  200);
                }else{
                    // A null body, such as from an error status, is reported by its HTTP code.
                    Toast.makeText(EditCountry.this, "Update User Country Failure: " + response.code(), Toast.LENGTH_SHORT).show();
                    Utils.animateView(progressOverlay, View.GONE, 0.4f,  200);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                Toast.makeText(EditCountry.this, "Update User Country Failure: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.w("Error", "Update User Country Failure: " + t.getMessage());

                Utils.animateView(progressOverlay, View.GONE, 0.4f,  200);
            }
        });
    }

    /**
     * Keeps the USER preferences and the in-memory User in step with the saved country code.
     */
    private void updateUserDetails(String country) {
        SharedPreferences userPref = getSharedPreferences("USER", Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = userPref.edit();
        userEditor.putString("country", country);
        userEditor.apply();
        user.setCountry(country);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_country);

        progressOverlay = findViewById(R.id.progress_overlay);
        countryCodePicker =  findViewById(R.id.country_code_picker);
        saveButton = findViewById(R.id.save_button);
        countryList = findViewById(R.id.country_list);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(v -> EditCountry.this.onBackPressed());
        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        // retrieve User obj from intent extra
        user = getIntent().getParcelableExtra("user");

        saveButton.setEnabled(false);
        // This only affects the country code picker widget; the saved value comes from the
        // spinner.
        countryCodePicker.setAutoDetectedCountry(true);

        // create and set adapter for the country list
        // get countries list from json file
        try {
            countries = Utils.getCountriesList(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The spinner shows each Country through its toString, in the order the list was loaded.
        ArrayAdapter<Country> adapter = new ArrayAdapter<>(EditCountry.this, android.R.layout.simple_spinner_item, countries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countryList.setAdapter(adapter);

        // set selected country to the one that is already previously saved
        if(!user.getCountry().equals("NIL")){
            selectedCountry = user.getCountry();
            // loop through all the countries and find the selected country and set it so
            // that it is shown by default in the spinner
            for(int i=0; i < countries.size(); i++){
                // Saved codes are upper case and list codes are matched in lower case: a saved
                // "FR" becomes "fr" and selects that entry's index. The loop does not stop early,
                // so with several matches the last one stays selected.
                if(selectedCountry.toLowerCase().equals(countries.get(i).getCode())){
                    countryList.setSelection(i);
                }
            }
        }

        countryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try{
                    Utils.hideKeyboard(EditCountry.this);
                    Country country = (Country) countryList.getSelectedItem();
                    String code = country.getCode();
                    // List codes are lower case, so they are upper-cased to be compared with and
                    // sent in the saved form.
                    countryCode = code.toUpperCase();
                    // enable save button when the chosen country differs from the saved one
                    saveButton.setEnabled(!countryCode.equals(selectedCountry));
                    Log.d(TAG, "onItemSelected: SELECTED COUNTRY CODE: " + countryCode);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });



        saveButton.setOnClickListener(v -> {
            Utils.animateView(progressOverlay, View.VISIBLE, 0.4f, 200);
            updateCountry(user.getUser_id(), countryCode);
        });


    }

    @Override
    public int compare(Country a, Country b) {
        // Compares names with String.compareTo, so the order is case-sensitive and lexicographic.
        return a.getCountryName().compareTo(b.getCountryName());
    }
}
