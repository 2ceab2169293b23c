/*
 * Shows the settings screen, where cards open other screens and the logout button runs a sign-out
 * flow. The User comes from the launching intent and is passed on to AccountSecurity. Logout first
 * shows the loading overlay. For accounts of type "GOOGLE" it then starts clearing credential
 * state, and it always sends the stored JWT and the user id to the logout endpoint. Only a reply
 * body of "true" clears local preferences, sets the LOGOUT result and finishes; every other
 * outcome hides the overlay and shows a toast. onCreate must set user, and credentialStateRequest
 * for Google accounts, before signOut can run.
 */
package com.renmebex.xzdc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.exceptions.ClearCredentialException;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.renmebex.xzdc.locale.Language;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.tutorial.TutorialMain;
import com.renmebex.xzdc.util.Utils;

import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Settings extends AppCompatActivity {
    CardView about, language, account, contact, help;
    Button logoutButton;
    Toolbar toolbar;
    /**
     * Shared scratch fields: clearSharedPreferences and signOut reassign sharedPref to whichever
     * named store they need next, so its value depends on the last call.
     */
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    View loadingScreen;
    GoogleSignInClient mGoogleSignInClient;
    CredentialManager credentialManager;
    ClearCredentialStateRequest credentialStateRequest;
    User user;
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Wipes five named preference stores one after another, each through its own editor; apply()
     * queues each write asynchronously instead of blocking the UI thread.
     */
    private void clearSharedPreferences() {
        //  LOGIN SHARED PREFERENCES
        sharedPref = getSharedPreferences("LOGIN", MODE_PRIVATE);
        editor = sharedPref.edit();
        editor.clear().apply();

        //  PHOTO SHARED PREFERENCES
        sharedPref = getSharedPreferences("PHOTO", MODE_PRIVATE);
        editor = sharedPref.edit();
        editor.clear().apply();

        //  NOTICE SHARED PREFERENCES
        sharedPref = getSharedPreferences("NOTICE", MODE_PRIVATE);
        editor = sharedPref.edit();
        editor.clear().apply();

        //  USER SHARED PREFERENCES
        sharedPref = getSharedPreferences("USER", MODE_PRIVATE);
        editor = sharedPref.edit();
        editor.clear().apply();

        //  GAN SHARED PREFERENCES
        sharedPref = getSharedPreferences("GAN", MODE_PRIVATE);
        editor = sharedPref.edit();
        editor.clear().apply();
        Log.d(TAG, "clearSharedPreferences: CLEARED!");
    }

    /**
     * Only a successful HTTP response whose body is exactly the string "true" counts as logged
     * out. An empty body, any other text, an error status or a transport failure keeps the user
     * signed in and hides the overlay that the logout button showed.
     */
    private void logoutUser(String jwt, String user_id) {
        Call<String> caller = APIClient.getUserService().logoutUser(user_id, jwt);
        APIClient.enqueueWithRetry(caller, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().equals("true")) {
                        Utils.makeFancySuccessToast(Settings.this, getString(R.string.logout_success_toast));
                        Log.i(TAG, "USER LOGOUT: SUCCESS");
                        // Local data is cleared and the LOGOUT result code is set before finish(),
                        // so the calling activity gets that code when this screen closes.
                        Utils.clearSharedPreferences(Settings.this);
                        setResult(Utils.LOGOUT);
                        finish();
                    } else {
                        Log.d(TAG, "USER LOGOUT: FAILED");
                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                        Utils.makeFancyWarningToast(Settings.this, getString(R.string.unknown_error_toast));
                    }
                } else {
                    Log.d(TAG, "USER LOGOUT: FAILED");
                    Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                    Utils.makeFancyWarningToast(Settings.this, getString(R.string.unknown_error_toast));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, "USER LOGOUT: CALL FAILURE: " + t.getMessage());
                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                Utils.makeFancyErrorToast(Settings.this, getString(R.string.network_error_toast));
            }
        });
    }

    //  Revoke the app's access
    private void revokeAccess() {
        mGoogleSignInClient.revokeAccess()
                .addOnCompleteListener(this, task -> Log.i(TAG, "Google access revoked."));
    }

    /**
     * Clearing the credential state runs on a new single-thread executor and is not awaited. The
     * logout request below is sent right away, whatever that clearing returns.
     */
    private void signOut() {
        //  Check account type
        if (user.getAccount_type().equals("GOOGLE")){
            // Clear your user's credential state for all credential providers.
            credentialManager.clearCredentialStateAsync(
                    credentialStateRequest,
                    new CancellationSignal(),
                    Executors.newSingleThreadExecutor(),
                    new CredentialManagerCallback<Void, ClearCredentialException>() {
                        @Override
                        public void onResult(Void result) {
                            Log.i(TAG, "onResult: GOOGLE CREDENTIALS CLEARED");
                        }

                        /**
                         * Handles the exception thrown when clearing the credential state fails
                         * @param e - the exception thrown if failed to clear credential state
                         */
                        @Override
                        public void onError(ClearCredentialException e) {
                            Log.e(TAG, "onError: CLEARING GOOGLE CREDENTIALS ERROR", e);
                        }
                    }
            );
        }
        sharedPref = getSharedPreferences("LOGIN", MODE_PRIVATE);
        // Falls back to null when no token is stored, and that null is passed unchanged to the
        // logout call.
        String jwt = sharedPref.getString("jwt", null);
        //  Config logout API call
        logoutUser(jwt, user.getUser_id());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        about = findViewById(R.id.aboutCard);
        language = findViewById(R.id.languageCard);
        account = findViewById(R.id.accountCard);
        contact = findViewById(R.id.contactCard);
        help = findViewById(R.id.helpCard);
        logoutButton = findViewById(R.id.logoutButton);
        loadingScreen = findViewById(R.id.loadingScreen);

        /* Create Toolbar*/
        toolbar = findViewById(R.id.account_settings_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_chevron_left_24);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        //  Remove app name from title
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        //  INITIALIZE CREDENTIAL MANAGER
        credentialManager = CredentialManager.create(this);
        //  GAIN access to user object
        user = getIntent().getParcelableExtra("user");
        // The user extra is dereferenced here and in the checks below, so the launching intent
        // must carry a User under "user".
        Log.i(TAG, "UserPhone: " + user.getTelephone() + "onCreate");
        //  If google is the user's account type config sign out settings
        if (user.getAccount_type().equals("GOOGLE")) {
            new com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption.Builder("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                    .setNonce(Utils.generateNonce()).build();
            // Built only for Google accounts; other account types leave it null, and signOut never
            // reads it for them.
            credentialStateRequest = new ClearCredentialStateRequest("androidx.credentials.TYPE_CLEAR_CREDENTIAL_STATE");
        }
        //  CardView Click actions
        account.setOnClickListener(v -> {
            Intent accountSecurityIntent = new Intent(this, AccountSecurity.class);
            // Hands the same User instance on, so the account screen starts from the data this
            // screen holds.
            accountSecurityIntent.putExtra("user", user);
            startActivity(accountSecurityIntent);
        });
        language.setOnClickListener(v -> {
            Intent languageIntent = new Intent(this, Language.class);
            startActivity(languageIntent);
        });
        about.setOnClickListener(v -> {
            Intent aboutIntent = new Intent(this, About.class);
            startActivity(aboutIntent);
        });
        contact.setOnClickListener(v -> {
            Intent contactIntent = new Intent(this, ContactUs.class);
            startActivity(contactIntent);
        });
        help.setOnClickListener(v -> {
            Intent aboutIntent = new Intent(this, TutorialMain.class);
            startActivity(aboutIntent);
        });

        logoutButton.setOnClickListener(v -> {
            // The overlay goes visible before signOut, and every failure path in logoutUser
            // animates it back to GONE so the screen becomes usable again.
            Utils.animateView(loadingScreen, View.VISIBLE, 0.8f, 200);
            signOut();
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences userPref = getSharedPreferences("USER", MODE_PRIVATE);

        String phone = userPref.getString("phone", null);
        user.setTelephone(phone);
    }
}
