/*
 * Runs the signed-in main screen. A two-page ViewPager2 shows a home page, built from the user and
 * currency passed in the launching Intent, and a profile page, and a bottom navigation bar drives
 * it. onCreate reads the saved jwt token and asks Utils to check the user's purchase and redeemer
 * records. When the user's notice flag is 0, onCreate also shows a notice dialog that can't be
 * cancelled, filled by setNoticeContent. The nav listener moves the pager and the pager callback
 * checks the matching menu item, so bar and pages stay in step both ways. It also holds a chained
 * IP and location lookup over OkHttp that stores its results in the LOCATION preferences.
 */
package com.renmebex.xzdc;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.snackbar.Snackbar;
import com.renmebex.xzdc.fragments.HomeFragment;
import com.renmebex.xzdc.fragments.ProfileFragment;
import com.renmebex.xzdc.locale.LocaleHelper;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.models.UserCurrency;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;

import de.mateware.snacky.Snacky;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Home extends AppCompatActivity {

    final String TAG = getClass().getSimpleName();
    ViewPager2 viewPager2;

    BottomNavigationView bottomNav;
    boolean notice = false;

    GoogleSignInClient mGoogleSignInClient;

    FragmentContainerView fragmentContainer;

    Fragment selectedFragment = null;

    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;

    /**
     * Read from the "user" extra in onCreate and used right away for its id, so a launch without
     * that extra throws a NullPointerException there; the dialog, dashboard button and home page
     * read it later.
     */
    User user;
    UserCurrency currency;

    FragmentStateAdapter fragmentStateAdapter;
    View homeFrag;

    /**
     * Finds the public IP in up to two steps. The first service replies with {"ip": ...}, which is
     * handed to getLocation for country details. If that request fails at the network level, a
     * second service is tried, and its "IP" and "Country" values are stored directly. Every
     * callback runs on an OkHttp worker thread, so errors are shown through showErrorToast, which
     * posts to the UI thread.
     */
    private void getIPAddress() {
        Request request = new Request.Builder()
                .url("https://api.ipify.org/?format=json")
                .build();
        // A new client is built for each lookup; the backup request inside onFailure reuses this
        // same instance.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            // Called only for IOExceptions such as no connection. An HTTP error status goes to
            // onResponse instead, where a body without the "ip" key ends in the JSONException
            // branch.
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Falls back to a second lookup service when the first request fails
                Request backup = new Request.Builder()
                        .url("https://www.trackip.net/ip?json")
                        .build();
                okHttpClient.newCall(backup).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        Log.e(TAG, "Request failed:" + e.getMessage());
                        showErrorToast();
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        // string() reads the whole body and closes it, so it can be read only once
                        // per response.
                        String jsonData = Objects.requireNonNull(response.body()).string();
                        Log.e(TAG, "Request success:" + jsonData);

                        try {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            // This service uses capitalised keys, unlike the first one's "ip".
                            // getString throws JSONException when a key is absent, so nothing is
                            // stored unless both keys are present.
                            String IP = jsonObject.getString("IP");
                            String Country = jsonObject.getString("Country");
                            Log.e(TAG, "IP Address: " + IP);
                            Log.e(TAG, "Country: " + Country);

                            // Uses the same LOCATION keys as getLocation but writes no "location"
                            // entry, so any value stored there earlier is kept. This local editor
                            // shadows the field of the same name.
                            SharedPreferences.Editor editor = getSharedPreferences("LOCATION", MODE_PRIVATE).edit();
                            editor.putString("ip_address", IP);
                            editor.putString("country_code", Country);
                            editor.apply();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            showErrorToast();
                        }
                    }
                });
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String jsonData = Objects.requireNonNull(response.body()).string();

                Log.e(TAG, "Request success:" + jsonData);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    // On success nothing is stored yet; storing happens only after getLocation's
                    // request answers.
                    String IP = jsonObject.getString("ip");
                    Log.e(TAG, "IP Address: " + IP);
                    getLocation(IP);

                } catch (JSONException e) {
                    e.printStackTrace();
                    showErrorToast();
                }
            }
        });
    }

    /**
     * Resolves an IP to a country name and two-letter code and stores them with the IP under
     * LOCATION. "country_name" is saved as "location" and "country_code2" as "country_code". If
     * either key is missing, the catch runs before the editor exists, so none of the three values
     * is written.
     */
    private void getLocation(String ipAddress) {
        String url = "https://api.iplocation.net/?ip=" + ipAddress;
        Request request = new Request.Builder()
                .url(url)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

                Log.e(TAG, "Request failed:" + e.getMessage());
                showErrorToast();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String jsonData = Objects.requireNonNull(response.body()).string();

                Log.e(TAG, "Request success:" + jsonData);

                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    String location = jsonObject.getString("country_name");
                    String country_code = jsonObject.getString("country_code2");
                    Log.e(TAG, "Location: " + location);
                    Log.e(TAG, "Country Code: " + country_code);

                    SharedPreferences.Editor editor = getSharedPreferences("LOCATION", MODE_PRIVATE).edit();
                    editor.putString("ip_address", ipAddress);
                    editor.putString("location", location);
                    editor.putString("country_code", country_code);
                    editor.apply();

                } catch (JSONException e) {
                    e.printStackTrace();
                    showErrorToast();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        viewPager2 = findViewById(R.id.viewPager2);
        // The bar is hidden here; navigation comes from bottomNav and the dash button instead.
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        Intent i = getIntent();
        user = i.getParcelableExtra("user");
        currency = i.getParcelableExtra("currency");
        sharedPref = getSharedPreferences("LOGIN", MODE_PRIVATE);
        // Null when no token is saved; it is passed on unchanged to the Utils checks and to the
        // notice update call.
        String token = sharedPref.getString("jwt", null);
        String lang = LocaleHelper.getLanguage(this);

        // Checks this user's records with the saved token; the log line after each check prints
        // what Utils reports at that moment.
        Utils.checkUserPurchaseRecord(this, token, user.getUser_id());
        Log.i(TAG, "onCreate: User Purchase Record " + Utils.getUserPurchaseRecord(this));

        Utils.checkUserRedeemer(this, token, user.getUser_id());
        Log.i(TAG, "onCreate: User Redeemer " + Utils.getUserRedeemerFlag(this));

        // The popup appears only when getNotice() is 0. Its title stays hidden, and OK stays
        // disabled until setNoticeContent's request is answered.
        if (user.getNotice() == 0) {
            final Dialog dialog = new Dialog(Home.this);
            dialog.setContentView(R.layout.popup_info_two);
            Button dialogOK = dialog.findViewById(R.id.popup_info_depositBtn);
            CheckBox noMorePopup = dialog.findViewById(R.id.popup_info_misabBox);
            TextView dialogTitle = dialog.findViewById(R.id.popup_info_title);
            TextView dialogContent = dialog.findViewById(R.id.popup_info_content);
            ProgressBar progressBar = dialog.findViewById(R.id.popup_advance_progress);
            progressBar.setVisibility(View.VISIBLE);
            dialogContent.setVisibility(View.INVISIBLE);
            dialogTitle.setVisibility(View.GONE);
            dialogOK.setEnabled(false);
            // setNoticeContent starts before the OK listener is attached. Retrofit delivers its
            // callbacks on the main thread, so they can't run until onCreate has returned and the
            // dialog is showing.
            setNoticeContent(lang, dialogContent, progressBar, dialogOK);
            dialogOK.setOnClickListener(view -> {
                // The server update goes out only when the box is ticked. Either way the dialog
                // closes at once, without waiting for the reply.
                if (noMorePopup.isChecked()) {
                    retrofit2.Call<String> updateNoticeView = APIClient.getUserService().updateNoticeView(user.getUser_id(), token);
                    updateNoticeView.enqueue(new retrofit2.Callback<String>() {
                        @Override
                        public void onFailure(@NonNull retrofit2.Call<String> call, @NonNull Throwable t) {
                            Toast.makeText(Home.this, "Update Notice View Call Failure: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                            Log.d(TAG, "Update Notice View Call Failure: " + t.getMessage());
                        }

                        @Override
                        public void onResponse(@NonNull retrofit2.Call<String> call, @NonNull retrofit2.Response<String> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                // The switch on a String compares with equals. Any reply other
                                // than these four, and any failure, changes nothing on the device.
                                switch (response.body()) {
                                    case "success":
                                        // The next auto-login reads the user from USER, so the
                                        // viewed notice is kept there too.
                                        getSharedPreferences("USER", MODE_PRIVATE).edit().putInt("notice", 1).apply();
                                        Log.i(TAG, "UPDATE NOTICE VIEW SUCCESS");
                                        break;
                                    case "failed":
                                        Log.i(TAG, "UPDATE NOTICE VIEW FAILED");
                                        break;
                                    case "error":
                                        Log.i(TAG, "UPDATE NOTICE VIEW ERROR");
                                        break;
                                    case "invalid":
                                        Log.i(TAG, "UPDATE NOTICE VIEW INVALID");
                                        break;
                                }
                            }
                        }
                    });
                }
                dialog.dismiss();
            });
            // With cancelling off, back presses and outside taps can't close the dialog, so OK is
            // the only way out.
            dialog.setCancelable(false);
            dialog.show();
        }

        // Asks for an ID token and the email address; the client built from these options is kept
        // in mGoogleSignInClient.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        bottomNav = findViewById(R.id.bottomNav);
        // navListener is a field initialiser, so it already exists before onCreate runs and is not
        // null here.
        bottomNav.setOnItemSelectedListener(navListener);
        ImageView dashBtn = findViewById(R.id.dash_btn);

        // Level 1 accounts need station level 3 or more; level 2 and above go straight in; lower
        // levels do nothing. For example, account 1 with station 2 gets the snackbar, while
        // account 2 with station 0 opens GanDashboard.
        dashBtn.setOnClickListener(e -> {
            if (user.getAccount_level() == 1) {
                if (user.getStation_level() >= 3) {
                    Intent dashIntent = new Intent(Home.this, GanDashboard.class);
                    dashIntent.putExtra("user", user);
                    startActivity(dashIntent);
                } else {
                    // The snackbar is attached to the tapped view e, which gives it a parent
                    // layout.
                    Snacky.builder()
                            .setBackgroundColor(getResources().getColor(R.color.nav_inactive_color, getTheme()))
                            .setText(R.string.gan_check_lev)
                            .setTextSize(18f)
                            .setView(e)
                            .setIcon(R.drawable.ic_star_yellow)
                            .setDuration(Snackbar.LENGTH_LONG)
                            .build()
                            .show();
                }
            } else if (user.getAccount_level() >= 2) {
                Intent dashIntent = new Intent(Home.this, GanDashboard.class);
                dashIntent.putExtra("user", user);
                startActivity(dashIntent);
            }
        });

        // Uses position as a menu index, so the menu order must match the pages: 0 is home, 1 is
        // profile.
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                bottomNav.getMenu().getItem(position).setChecked(true);
            }
        });

        // Position 1 builds the profile page and any other position the home page from user and
        // currency. Since getItemCount is 2, the home page is always page 0.
        fragmentStateAdapter = new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                if (position == 1) {
                    return new ProfileFragment();
                } else
                    return HomeFragment.newInstance(user, currency);
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        };

        viewPager2.setAdapter(fragmentStateAdapter);
        // With swiping off, pages change only through the nav bar or a back press.
        viewPager2.setUserInputEnabled(false);
    }

    /**
     * Set by the first back press on the home tab and reset 2000 ms later.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // Away from the home tab, back returns there first. Setting the selected id fires
        // navListener, which moves the pager to 0, and the next line sets page 0 again.
        if (bottomNav.getSelectedItemId() != R.id.nav_home) {
            bottomNav.setSelectedItemId(R.id.nav_home);
            viewPager2.setCurrentItem(0);
        } else {
            // A second press within the two-second window leaves the activity through the default
            // back handling.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, R.string.click_back, Toast.LENGTH_SHORT).show();

            // A Handler made this way uses the current thread's looper, which is the main thread
            // here. For example, a press at t=0 and another at t=2.5 s only shows the toast twice.
            new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
        }
    }

    /**
     * Maps menu ids to pages. Returning true marks the tapped item as selected, even for an id
     * that moves no page.
     */
    private final NavigationBarView.OnItemSelectedListener navListener = item -> {

        int id = item.getItemId();
        if (id == R.id.nav_home) {
            viewPager2.setCurrentItem(0);
        } else if (id == R.id.nav_profile) {
            viewPager2.setCurrentItem(1);
        }

        return true;
    };

    /**
     * Loads the notice text for the given language into the dialog. OK is enabled only here: with
     * the text once non-empty text arrives, or without it (the spinner hidden) on a failure, an
     * error status or empty text, so the popup can still be closed.
     */
    private void setNoticeContent(String language, TextView content, ProgressBar progressBar, Button dialogOK) {
        // Sends the language code from LocaleHelper as the only argument of the request.
        retrofit2.Call<String> noticeCall = APIClient.getUserService().retrieveNotice(language);
        noticeCall.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onFailure(@NonNull retrofit2.Call<String> call, @NonNull Throwable t) {
                Toast.makeText(Home.this, "Notice Call Failure: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.d(TAG, "Notice Call Failure: " + t.getMessage());
                progressBar.setVisibility(View.GONE);
                dialogOK.setEnabled(true);
            }

            @Override
            public void onResponse(@NonNull retrofit2.Call<String> call, @NonNull retrofit2.Response<String> response) {
                // Only here does the text become visible. For an error status or an empty body the
                // content stays INVISIBLE, leaving just the checkbox and OK.
                if (response.isSuccessful()) {
                    if (response.body() != null && !response.body().isEmpty()) {
                        content.setText(response.body());
                        content.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        dialogOK.setEnabled(true);
                        Log.i(TAG, "Notice Content: " + response.body());
                    }
                }
                // These run on every response, repeating what the success branch already did.
                progressBar.setVisibility(View.GONE);
                dialogOK.setEnabled(true);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Needed because the OkHttp callbacks run off the main thread and a toast must be shown from
     * the UI thread; it uses the application context and the activity's string resource.
     */
    private void showErrorToast() {
        runOnUiThread(() -> Utils.makeFancyErrorToast(getApplicationContext(), Home.this.getString(R.string.global_server_neterror)));
    }
}
