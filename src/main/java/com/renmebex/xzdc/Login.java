/*
 * Signs a user in by one of three routes: email and password, a Google credential, or WeChat
 * authorization. Each route ends in the same chain. A backend login reply yields a user id, then
 * createUserJWT gets and stores a token, then retrieveUser saves the profile, and
 * retrieveUserCurrency saves currency data before starting Landing through loginIntent. Every
 * server reply arrives as an asynchronous callback, and each failure branch hides progressOverlay,
 * most of them also re-enabling the inputs. The WeChat route leaves the app: loginWeiXin sets
 * wxLogin, and onResume picks up the code WXEntryActivity left in a static field to continue
 * through token exchange, WeChatUserInfoCallback and validateWeChatUser.
 */
package com.renmebex.xzdc;

import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;

import androidx.credentials.exceptions.GetCredentialException;

import android.animation.AnimatorSet;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.common.SignInButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.renmebex.xzdc.locale.Language;
import com.renmebex.xzdc.models.Country;
import com.renmebex.xzdc.models.RegisterRequest;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.models.UserCurrency;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.retrofit.APIContract;
import com.renmebex.xzdc.util.Utils;
import com.renmebex.xzdc.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Package-private rather than private because WeChatUserInfoCallback logs under the same tag
     * through its Login reference.
     */
    final String TAG = getClass().getSimpleName();
    AnimatorSet animatorSet;
    /**
     * Reassigned to whichever preferences file the last save used (LOGIN or USER), so it does not
     * hold one fixed file between calls.
     */
    SharedPreferences sharedPref;
    /**
     * Built once in onCreate for Landing; retrieveUser adds the "user" extra and
     * retrieveUserCurrency adds "currency", and it is started only after both steps succeed.
     */
    Intent loginIntent;
    private String url = null;

    /**
     * Profile photo URL set by the Google path in validateGoogleUser or the WeChat path in
     * WeChatUserInfoCallback; retrieveUserCurrency writes it to the PHOTO preferences only when it
     * is non-null at the end of the chain.
     */
    String wxPhoto = null;

    ArrayList<Country> allCountriesList;

    String country = null;
    /**
     * Set to 1 by loginWeiXin just before control leaves for WeChat; onResume acts on the WeChat
     * result only while it is 1 and sets it back to 0, so ordinary resumes (returning from
     * Register, for instance) skip that branch.
     */
    int wxLogin = 0;

    Button engButton, chnButton; // for selecting language
    Button loginButton; // login button
    TextView changeLanguage, registerLink, forgotPassword; // change language link, register link, forgot password link
    TextInputEditText logEmail, logPassword; // email and password fields
    TextInputLayout emailLayout, passwordLayout;//email and password layout
    SignInButton signInButton; // Google sign in button
    ImageView wechatLogin; // WeChat button
    ProgressBar loginProgress; // login progress
    View progressOverlay; // progress overlay
    /**
     * Created and registered in onCreate before the WeChat listener exists; loginWeiXin uses it to
     * check that the app is installed and to send the authorization request.
     */
    private IWXAPI api;
    TextView appVersion; // app version

    /**
     * Built once in onCreate and reused by every signIn call.
     */
    CredentialManager credentialManager;
    private static final int RC_SIGN_IN = 0;
    /**
     * The nonce is generated when this request is built in onCreate, so every Google attempt made
     * from one activity instance carries the same nonce.
     */
    GetCredentialRequest request;

    J3.AnimationHelper animationHelper;

    /**
     * An activity result launcher; its {@link androidx.activity.result.ActivityResult} result is not handled.
     */
    androidx.activity.result.ActivityResultLauncher<Intent> intentLauncher =
            registerForActivityResult(
                    new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                    new androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult>() {
                        @Override
                        public void onActivityResult(androidx.activity.result.ActivityResult result) {
                        }
                    });

    /**
     * Order matters here: the layout is inflated before any findViewById, and the Google request,
     * Credential Manager and WeChat API are all created before the listeners that use them can
     * fire.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Hide the title bar if it exists
        if (getSupportActionBar() != null) {
            // getSupportActionBar can return null when the theme has no action bar, hence the
            // check before hiding.
            getSupportActionBar().hide();
        }

        // Find the ProgressBar
        progressOverlay = findViewById(R.id.overlay);

        // Google ID option
        com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption googleIdOption =
                new com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption.Builder("YOUR_GOOGLE_SERVER_CLIENT_ID.apps.googleusercontent.com")
                        .setNonce(Utils.generateNonce())
                        .build();

        // Credential request
        request = new GetCredentialRequest.Builder().addCredentialOption(googleIdOption).build();

        // Initialize the Credential Manager
        credentialManager = androidx.credentials.CredentialManager.create(this);

        // Find elements
        logEmail = findViewById(R.id.logEmail);
        emailLayout = findViewById(R.id.logEmailLayout);
        logPassword = findViewById(R.id.logPassword);
        passwordLayout = findViewById(R.id.logPasswordLayout);
        loginButton = findViewById(R.id.loginButton);
        registerLink = findViewById(R.id.regLink2);
        signInButton = findViewById(R.id.google_sign_in_button);
        // The button size is set once here; it only affects the Google button's look, not its
        // behaviour.
        signInButton.setSize(SignInButton.SIZE_STANDARD); // SIZE_ICON_ONLY, SIZE_STANDARD, SIZE_WIDE (Adjust as needed)
        wechatLogin = findViewById(R.id.wechat_login);
        forgotPassword = findViewById(R.id.forgotPassword);
        changeLanguage = findViewById(R.id.changeLanguage);
        appVersion = findViewById(R.id.appVersion);
        appVersion.setText("Version "
                + "2.8.3"
                + " | Build "
                + 42);

        // Initialize the animation helper
        animationHelper = new J3.AnimationHelper();

        // Initialize the AnimatorSet once
        animatorSet = new AnimatorSet();

        // Login intent
        loginIntent = new Intent(this, Landing.class); //initialize intent

        // on login button click
        loginButton.setOnClickListener(view -> {
            // Both fields are read at click time, so edits made after a failed attempt are picked
            // up on the next tap.
            String logEmail2 = logEmail.getText().toString();//get email
            String logPassword2 = logPassword.getText().toString(); //get password
            // TextUtils.isEmpty treats null and "" as empty but not whitespace, so a field holding
            // only spaces passes this check and is sent to the server.
            if (TextUtils.isEmpty(logEmail2) || TextUtils.isEmpty(logPassword2)) { //if email and password is empty
                Toast.makeText(this, R.string.error_empty_field, Toast.LENGTH_SHORT).show(); //output message
                //animate login and password fields using shake effect
                YoYo.with(Techniques.Shake).playOn(emailLayout);
                // Both layouts shake even if only one field is empty, since the check does not say
                // which one failed.
                YoYo.with(Techniques.Shake).playOn(passwordLayout);
            } else {
                // The keyboard step is wrapped so that any exception it throws is only printed and
                // the login request below still goes out.
                try {
                    Utils.hideKeyboard(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The overlay fades in over 200 ms before the request leaves; every failure branch
                // in the login chain fades it back out with View.GONE at alpha 0.4.
                Utils.animateView(progressOverlay, View.VISIBLE, 1f, 200); // Show the ProgressBar
                loginUser(logEmail2, // send login details to the server
                        logPassword2);
            }
        });

        // Forgot Password Listener
        forgotPassword.setOnClickListener(view -> {
            // send user to account recovery
            Intent intent = new Intent(Login.this, AccountRecovery.class);
            startActivity(intent);
        });

        // Lnguage Config
        changeLanguage.setOnClickListener(view -> {
            Intent intent = new Intent(Login.this, Language.class);
            startActivity(intent);
        });

        // Register Listener
        registerLink.setOnClickListener(view -> {
            Intent intent = new Intent(Login.this, Register.class);
            startActivity(intent);
        });

        // Google Sign In
        signInButton.setOnClickListener(view -> {
            // The overlay is shown and the inputs disabled before the country check, so both the
            // CN branch and the missing-location branch must undo them, which they do.
            Utils.animateView(progressOverlay, View.VISIBLE, 1f, 200); // show the progress bar
            setViewElementsEnabled(false);

            // The country code is read at click time rather than taken from onStart, so the value
            // stored at the moment of the tap decides whether sign-in may proceed.
            SharedPreferences country_pref = getSharedPreferences("LOCATION", MODE_PRIVATE);
            String country_code = country_pref.getString("country_code", null);
            Log.d(TAG, "onCreate: COUNTRY " + country_code);

            // A missing code (never stored) blocks Google sign-in entirely with a location error;
            // only a stored code other than "CN" reaches signIn.
            if (country_code != null) {
                if (country_code.equals("CN")) {
                    Utils.makeFancyInfoToast(this,
                            getString(R.string.info_no_country_support));
                    Utils.animateView(progressOverlay,
                            View.GONE,
                            0.4f,
                            200); // hide the progress bar
                    setViewElementsEnabled(true);
                }
                else {
                    signIn();
                }
            }
            else {
                Utils.makeFancyErrorToast(this,
                        getString(R.string.fetch_location_error));
                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                setViewElementsEnabled(true);
            }
        });

        // WeChat Login (Get WeChat API Instance)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // The same app id is passed to createWXAPI and registerApp; the registration result is
        // only logged, so a false result does not disable the WeChat button.
        boolean wx_reg = api.registerApp("YOUR_WECHAT_APP_ID");
        Log.d(TAG, "APP Registration Success: " + wx_reg);
        // WeChat Sign In
        wechatLogin.setOnClickListener(view -> {
            // Unlike the Google path, the inputs stay enabled here; loginWeiXin either hands
            // control to WeChat or hides the overlay again itself.
            Utils.animateView(progressOverlay, View.VISIBLE, 1f, 200); // Show the ProgressBar
            loginWeiXin();
        });
    }

    /**
     * Resumes the WeChat login once the user returns. Example: with wxLogin 1 and a code of
     * "abc123", the token exchange starts, the code is cleared and wxLogin goes back to 0. With
     * "CANCEL", "DENIED" or "BANNED", or with no code at all, only the overlay is hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: WX CODE: " + WXEntryActivity.code);
        if (wxLogin == 1) {
            if (WXEntryActivity.code != null) {
                // Those three values are compared as plain strings; any other non-null value is
                // treated as a real authorization code and sent for exchange.
                if ((!WXEntryActivity.code.equals("CANCEL")) &&
                        (!WXEntryActivity.code.equals("DENIED")) &&
                        (!WXEntryActivity.code.equals("BANNED"))) {
                    getWeiXinAccessToken(WXEntryActivity.code);
                }
                else {
                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                }
                // Cleared because the field is static and outlives this activity; a later resume
                // or a second login attempt would otherwise reuse a code already sent for
                // exchange.
                WXEntryActivity.code = null;
            } else {
                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
            }
            wxLogin = 0;
        }
    }

    /**
     * Runs on every start, but only ever hides the Google button; nothing here makes it visible
     * again, so it stays hidden for the life of this activity instance once a "CN" code was seen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Hide Google Sign-In button in CN Region
        SharedPreferences country_pref = getSharedPreferences("LOCATION", MODE_PRIVATE);
        String country_code = country_pref.getString("country_code", null);
        Log.d(TAG, "onCreate: COUNTRY " + country_code);
        if (country_code != null) {
            // getString returns null when no code is stored, and the null check above keeps this
            // equals call from throwing.
            if (country_code.equals("CN")) signInButton.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the Google Sign-In process by requesting a credential from the Credential Manager.
     *
     * <p>The result is passed to {@link #handleSignInResult(GetCredentialResponse)}; on error a message is shown
     * and the UI is restored.</p>
     */
    private void signIn() {
        // getCredentialAsync shows the system account picker and reports back on the main
        // executor, so both callbacks may update views directly.
        try {
            // A new CancellationSignal is made for each call and not kept, so an outstanding
            // request cannot be cancelled from this class.
            credentialManager.getCredentialAsync(
                    this,
                    request,
                    new CancellationSignal(),
                    androidx.core.content.ContextCompat.getMainExecutor(this),
                    new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                        public void onResult(GetCredentialResponse result) {
                            handleSignInResult(result);
                        }

                        // GetCredentialException also covers the user dismissing the picker, so a
                        // cancelled sign-in shows this failure toast as well and restores the
                        // inputs.
                        public void onError(GetCredentialException e) {
                            // Handle error
                            String error = e.getMessage();
                            Toast.makeText(Login.this,
                                    "Sign-in failed: Code " + error, Toast.LENGTH_SHORT).show();
                            Log.e(TAG, "Sign-in error", e);
                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                            setViewElementsEnabled(true);
                        }
                    }
            );
        } catch (Exception e) {
            // Handle initialization failure
            String error = e.getMessage();
            // This catch sees only exceptions thrown while starting the request; errors after it
            // has started arrive through onError instead.
            Toast.makeText(this, "Sign-in initialization failed: Code " + error, Toast.LENGTH_SHORT).show();
            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
            setViewElementsEnabled(true);
            Log.e(TAG, "Sign-in initialization error", e);
        }
    }

    /**
     * Handles the result of the Google Sign-In process.
     *
     * <p>This method is called after the user attempts to sign in with their Google account.
     * If the credential is a Google ID token credential, it calls {@link #validateGoogleToken(com.google.android.libraries.identity.googleid.GoogleIdTokenCredential)}.
     * If the credential cannot be parsed, it displays an error message and updates the UI.</p>
     *
     */
    private void handleSignInResult(GetCredentialResponse result) {
        // Successfully signed in
        androidx.credentials.Credential credential = result.getCredential();

        // Only a CustomCredential of the Google ID token type is handled; any other credential
        // kind or type takes no branch and the method returns without a message.
        if (credential instanceof CustomCredential) {
            if ("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL".equals(credential.getType())) {
                // Use googleIdTokenCredential and extract id to validate and
                // authenticate on your server.
                try {
                    // createFrom reads the credential's data Bundle and throws when it does not
                    // hold a valid Google ID token, which the catch below turns into a toast and a
                    // restored UI.
                    com.google.android.libraries.identity.googleid.GoogleIdTokenCredential googleIdTokenCredential =
                            com.google.android.libraries.identity.googleid.GoogleIdTokenCredential.createFrom(credential.getData());
                    // Validate the token
                    validateGoogleToken(googleIdTokenCredential);
                } catch (Exception e) {
                    Log.e(TAG, "Received an invalid Google ID token response" + e.getMessage());
                    e.printStackTrace();
                    Toast.makeText(this, "Handle Sign In Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                    setViewElementsEnabled(true);
                }
            }
        }
    }

    /**
     * Validates the Google ID token by making an API call to the backend service.
     *
     * <p>If the token is valid, the Google user is logged in through
     * {@link #validateGoogleUser(com.google.android.libraries.identity.googleid.GoogleIdTokenCredential)}; otherwise an error message is shown and the UI is restored.</p>
     */
    private void validateGoogleToken(com.google.android.libraries.identity.googleid.GoogleIdTokenCredential googleIdTokenCredential) {
        // Despite the local name, this is the signed ID token string, and it is what the backend
        // is asked to verify.
        String userId = googleIdTokenCredential.getIdToken();

        // Retrofit runs these callbacks on the main thread on Android, so they touch views without
        // runOnUiThread.
        APIClient.getUserService().validateGoogleToken(userId).enqueue(
                new retrofit2.Callback<User>() {
                    @Override
                    public void onFailure(@NonNull retrofit2.Call<User> call, @NonNull Throwable t) {
                        //Log error in case of network or conversion issues
                        Toast.makeText(Login.this,
                                "Verify Google Token Failure: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.w(TAG, "Verify Google Token Failure: " + t.getMessage());
                        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                        setViewElementsEnabled(true);
                    }

                    @Override
                    public void onResponse(@NonNull retrofit2.Call<User> call, @NonNull retrofit2.Response<User> response) {
                        // Retrofit leaves body() null for non-2xx responses, so HTTP errors and
                        // empty bodies both fall into the else branch.
                        if (response.body() != null) {
                            User user = response.body();
                            // A valid token leads to the login attempt; the overlay stays up and
                            // the inputs stay disabled through the rest of the chain.
                            if (user.isSuccess()) { // token is valid
                                // Validate Google Login
                                validateGoogleUser(googleIdTokenCredential);
                            }
                            else { // token is invalid
                                Toast.makeText(Login.this, // invalid user
                                        "Error: Invalid Google token.", Toast.LENGTH_SHORT).show();
                                setViewElementsEnabled(true);
                                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                            }
                        } else {
                            // Handle error response
                            Toast.makeText(Login.this, "Validate Google Token Body Null Failure", Toast.LENGTH_SHORT).show();
                            Log.w(TAG, "Validate Google Token Body Null Failure");
                            setViewElementsEnabled(true);
                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                        }
                    }
                }
        );
    }

    /**
     * Reached from validateGoogleUser when the login reply names no known status, meaning the
     * account does not exist yet. On a successful registration it calls validateGoogleUser again,
     * so the new account goes through the same login and token steps as an existing one.
     */
    private void registerGoogleUser(com.google.android.libraries.identity.googleid.GoogleIdTokenCredential googleIdTokenCredential) {

        // Get data from Google Sign In Account
        String openid_google = googleIdTokenCredential.getId();
        String email_google = googleIdTokenCredential.getId();
        // getProfilePictureUri may be null, and then null is sent as the photo instead of the text
        // "null".
        String wx_photo = googleIdTokenCredential.getProfilePictureUri() != null ? googleIdTokenCredential.getProfilePictureUri().toString() : null;
        // String concatenation turns a missing part into the text "null"; a given name "Ana" with
        // no family name gives "Ana null".
        String nickname_google = googleIdTokenCredential.getGivenName() + " " + googleIdTokenCredential.getFamilyName();

        // Build the registration data object
        RegisterRequest user = new RegisterRequest(openid_google, nickname_google, email_google, wx_photo, "GOOGLE");

        // Make an API call
        APIClient.getUserService().registerUser(user).enqueue(
                new retrofit2.Callback<User>() {
                    @Override
                    public void onFailure(@NonNull retrofit2.Call<User> call, @NonNull Throwable t) {
                        //Log error in case of network or conversion issues
                        Toast.makeText(Login.this,
                                "Google User Register Failure: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.w(TAG, "Google User Register Failure: " + t.getMessage());
                        setViewElementsEnabled(true);
                        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                    }

                    @Override
                    public void onResponse(@NonNull retrofit2.Call<User> call, @NonNull retrofit2.Response<User> response) {
                        // A null body covers non-2xx responses as well as empty ones, so both show
                        // the same "Body Null" toast.
                        if (response.body() != null) {
                            User user = response.body();
                            // After a successful registration the login is tried again with the
                            // same credential instead of going straight to the token step.
                            if (user.isSuccess()) { // registration success, validate new user
                                validateGoogleUser(googleIdTokenCredential);
                            }
                            else { // registration failed due to unknown error
                                Toast.makeText(Login.this, R.string.error_register_failed, Toast.LENGTH_SHORT).show();
                                setViewElementsEnabled(true);
                                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                            }
                        } else {
                            // Handle error response
                            Toast.makeText(Login.this, "Register User Body Null Failure", Toast.LENGTH_SHORT).show();
                            Log.w(TAG, "Register User Body Null Failure");
                            setViewElementsEnabled(true);
                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                        }
                    }
                }
        );
    }

    /**
     * Validates a Google user by making an API call to the backend service.
     * If the user exists, a JWT token is generated for the user.
     *
     * @param account The Google user details, including ID and email.
     */
    private void validateGoogleUser(com.google.android.libraries.identity.googleid.GoogleIdTokenCredential account) {
        // Retrieve user_id and login method
        String passedUserId = account.getId();
        String email = account.getId();
        // String.valueOf turns a null Uri into the text "null", so wxPhoto is never null after
        // this line, and retrieveUserCurrency will always write some value to the PHOTO
        // preferences on this path.
        wxPhoto = String.valueOf(account.getProfilePictureUri());
        Log.i(TAG, "validateGoogleUser: Google photo " + wxPhoto);
        // The same "GOOGLE" tag is passed on to createUserJWT and ends up stored as the account
        // type in the LOGIN preferences.
        String loginMethod = "GOOGLE";
        // On the email path the fourth argument of loginUser carries the password; the Google path
        // sends an empty string there.
        String phone = "";

        // Make an API call
        APIClient.getUserService().loginUser(loginMethod,
                passedUserId,
                email,
                phone
        ).enqueue(new retrofit2.Callback<User>() {
            @Override
            public void onFailure(@NonNull retrofit2.Call<User> call, @NonNull Throwable t) {
                // Log error in case of network or conversion issues
                Toast.makeText(Login.this,
                        "Google User Login Failure: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.w(TAG, "Google User Login Failure: " + t.getMessage());
                setViewElementsEnabled(true);
                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
            }

            @Override
            public void onResponse(@NonNull retrofit2.Call<User> call, @NonNull retrofit2.Response<User> response) {
                if (response.body() != null) {
                    User user = response.body();
                    // Unless the reply reports success, its user id field carries a status:
                    // "error", "logged" (already signed in elsewhere), or anything else, which is
                    // taken to mean no account yet and leads to registration.
                    if (user.isSuccess()) {
                        String userId = user.getUser_id();
                        createUserJWT(userId, loginMethod);
                    } else if (user.getUser_id().equals("error")) {
                        Toast.makeText(Login.this,
                                getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                        setViewElementsEnabled(true);
                    } else if (user.getUser_id().equals("logged")) {
                        Toast.makeText(Login.this,
                                getString(R.string.account_logged_in), Toast.LENGTH_SHORT).show();
                        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                        setViewElementsEnabled(true);
                    } else {
                        // The same credential object is handed on, so registration reads the name
                        // and photo from the account the user just picked.
                        registerGoogleUser(account);
                    }
                } else {
                    // Handle error response
                    Toast.makeText(Login.this, "Login Google User Body Null Failure", Toast.LENGTH_SHORT).show();
                    Log.w(TAG, "Login Google User Body Null Failure");
                    setViewElementsEnabled(true);
                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                }
            }
        });
    }

    /**
     * Handles the user login process.
     * @param passedUserEmail Email of the user.
     * @param passedUserPassword Password of the user.
     */
    public void loginUser(String passedUserEmail, String passedUserPassword) {

        // Perform login using Retrofit
        APIClient.getUserService().loginUser("XZDC",
                "",
                passedUserEmail,
                passedUserPassword
        ).enqueue(new retrofit2.Callback<User>() {
            // The email login sends "XZDC" as the method and an empty id, with the email and
            // password as the last two arguments.
            @Override
            public void onFailure(@NonNull retrofit2.Call<User> call, @NonNull Throwable t) {
                //Log error in case of network or conversion issues
                Toast.makeText(Login.this,
                        getString(R.string.unknown_error) + ":" + t.getMessage(),
                        Toast.LENGTH_SHORT).show();
                Log.w(TAG, "Login User Failure: " + t.getMessage());
                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                setViewElementsEnabled(true);
            }

            @Override
            public void onResponse(@NonNull retrofit2.Call<User> call, @NonNull retrofit2.Response<User> response) {
                if (response.body() != null) {
                    User user = response.body();
                    // On success a toast is shown right away, even though the token, profile and
                    // currency steps that follow can still fail.
                    if (user.isSuccess()) {
                        // Login successful
                        String userId = user.getUser_id();
                        Toast.makeText(Login.this,
                                getString(R.string.success_login), Toast.LENGTH_SHORT).show();
                        createUserJWT(userId, "XZDC");
                    } else if (user.getUser_id().equals("error")) {
                        // an error occurred
                        Toast.makeText(Login.this,
                                getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                    } else if (user.getUser_id().equals("logged")) {
                        // account is already logged in
                        Toast.makeText(Login.this,
                                getString(R.string.account_logged_in), Toast.LENGTH_SHORT).show();
                        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                    } else { // login failed
                        // Beyond "error" and "logged", only "none" gets its own message; every
                        // other status, such as "fail", is reported as incorrect details.
                        if (user.getUser_id().equals("none")) {
                            // account does not exist
                            Toast.makeText(Login.this,
                                    getString(R.string.user_not_exists), Toast.LENGTH_SHORT).show();
                        } else { // user id='fail'
                            Toast.makeText(Login.this,
                                    getString(R.string.incorrect_details), Toast.LENGTH_SHORT).show();
                        }
                        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                        // Re-enabling here undoes no disable on this path, since the login button
                        // listener never disables the inputs.
                        setViewElementsEnabled(true);
                    }
                } else {
                    // Handle error response
                    Toast.makeText(Login.this,
                            getString(R.string.error_null_login_user), Toast.LENGTH_SHORT).show();
                    Log.w(TAG, "Login User Body Null Failure");
                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                    setViewElementsEnabled(true);
                }
            }
        });
    }

    /**
     * Creates a JWT token for the logged-in or registered user.
     *
     * @param userId      The unique ID of the user.
     * @param loginMethod The login method used by the user
     */
    private void createUserJWT(String userId, String loginMethod) {
        // API keys for JWT encoding
        String wxAPIKey = "WGoqK3sukLZlhvGgt4OiAO45T3HbmNXy";
        String xzdcAPIKey = "QXElwgZspRF0xL3fCJO3A0X8vN7a";

        // Request a JWT using Retrofit
        APIClient.getUserService().createJWT(
                wxAPIKey,
                xzdcAPIKey,
                userId
        ).enqueue(new retrofit2.Callback<User>() {
            @Override
            public void onFailure(retrofit2.Call<User> call, Throwable t) {
                //Log error in case of network or conversion issues
                Toast.makeText(Login.this,
                        "Create JWT Failure: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.w(TAG, "Create JWT Failure: " + t.getMessage());
                setViewElementsEnabled(true);
                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
            }

            @Override
            public void onResponse(retrofit2.Call<User> call, retrofit2.Response<User> response) {
                // isSuccessful is true only for HTTP 2xx; any other status shows the numeric code
                // in the else branch at the bottom.
                if (response.isSuccessful()) {
                    // Handle successful response
                    if (response.body() != null) {
                        // An empty error string marks success; even then a non-empty token is
                        // still needed before anything is saved.
                        if (response.body().getError().isEmpty()) {
                            // create jwt success
                            // Get JWT
                            if (!response.body().getTokenJWT().isEmpty()) {
                                String jwt_token = response.body().getTokenJWT();
                                // The token, user id and account type are saved before the profile
                                // request, so they stay in the LOGIN preferences even if
                                // retrieveUser or the currency step fails afterwards.
                                saveLoginDetails(jwt_token, userId, loginMethod);
                                // retrieve user details
                                retrieveUser(userId, jwt_token);
                            } else {
                                // Create JWT Problem
                                Toast.makeText(Login.this,
                                        "Error on Create JWT success.", Toast.LENGTH_SHORT).show();
                                setViewElementsEnabled(true);
                                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                            }
                        } else {
                            // fail to create jwt
                            switch (Objects.requireNonNull(response.body().getError())) {
                                case "null_access":
                                    // API key null
                                    Log.i(TAG, "JWT: NO ACCESS");
                                    Toast.makeText(Login.this,
                                            "JWT Error: No Access.", Toast.LENGTH_SHORT).show();
                                    setViewElementsEnabled(true);
                                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                                    break;
                                case "unauthorised":
                                    // API unauthorised
                                    Log.i(TAG, "JWT: NO PERMISSION");
                                    Toast.makeText(Login.this,
                                            "JWT Error: Unauthorised.", Toast.LENGTH_SHORT).show();
                                    setViewElementsEnabled(true);
                                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                                    break;
                                case "invalid":
                                    // API invalid
                                    Log.i(TAG, "JWT: INVALID");
                                    Toast.makeText(Login.this,
                                            "JWT Error: Invalid.", Toast.LENGTH_SHORT).show();
                                    setViewElementsEnabled(true);
                                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                                    break;
                                case "null_user":
                                    // API null_user
                                    Log.i(TAG, "JWT: NULL USER");
                                    Toast.makeText(Login.this,
                                            "JWT Error: No User.", Toast.LENGTH_SHORT).show();
                                    setViewElementsEnabled(true);
                                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                                    break;
                            }
                        }
                    } else {
                        // Create JWT Problem on Response body
                        Toast.makeText(Login.this, "Error on Create JWT response body.", Toast.LENGTH_SHORT).show();
                        setViewElementsEnabled(true);
                        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                    }
                } else {
                    Toast.makeText(Login.this, "Create JWT Failure: " + response.code(), Toast.LENGTH_SHORT).show();
                    setViewElementsEnabled(true);
                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                }
            }
        });
    }

    /**
     * Saves the logged-in user's authentication details to shared preferences.
     * These details include the JWT token, user ID, and account type.
     */
    private void saveLoginDetails(String jwt_token, String user_id, String account_type) {
        // save user ID, jwt token, and account type in shared preferences
        sharedPref = getSharedPreferences("LOGIN", MODE_PRIVATE);
        // A single editor holds all three keys so they are committed together; apply writes to
        // disk in the background and returns at once.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("jwt", jwt_token); // jwt
        editor.putString("user_id", user_id); // user ID
        editor.putString("account", account_type); // account type
        editor.apply(); // save changes
        Log.d(TAG, "saveLoginDetails: LOGIN DETAILS SAVED!");
    }

    /**
     * Saves the user's details to the "USER" shared preferences.
     *
     * @param user The user whose details are saved.
     */
    private void saveUserDetails(User user) {
        // Writes to the USER preferences under these exact key names; any code reading that file
        // needs the same names and types, for example gender, verified_email and the two level
        // fields are stored as ints.
        sharedPref = getSharedPreferences("USER", MODE_PRIVATE);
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
        editor.apply(); // save changes
        Log.d(TAG, "saveUserDetails: SAVED!");
    }

    /**
     * Retrieves the logged-in user's details from the server and saves them to shared preferences.
     *
     * @param userId The unique ID of the user.
     * @param jwt The JWT token for authentication.
     */
    private void retrieveUser(String userId, String jwt) {
        // Third step of the chain: it needs the token createUserJWT just obtained, and it only
        // passes control on once the profile has been parsed and saved.
        APIClient.getUserService().retrieveUser(userId, jwt)
                .enqueue(new retrofit2.Callback<User>() {
                    @Override
                    public void onFailure(retrofit2.Call<User> call, Throwable t) {
                        //Log error in case of network or conversion issues
                        Toast.makeText(Login.this,
                                "Retrieve User Failure: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "Retrieve User Failure: " + t.getMessage());
                        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                        setViewElementsEnabled(true);
                    }

                    @Override
                    public void onResponse(retrofit2.Call<User> call, retrofit2.Response<User> response) {
                        // Handle successful response
                        if (response.body() != null) {
                            // The success flag inside the body decides; an HTTP-level success
                            // whose body reports failure goes to the "User Data Failure" toast.
                            if (response.body().isSuccess()) {
                                // user found
                                User userObj = Utils.loadUserData(response);
                                // The user is attached before the null check, but the intent is
                                // started only later in retrieveUserCurrency, so the null branch
                                // never starts it.
                                loginIntent.putExtra("user", userObj);
                                // Save user details locally
                                if (userObj != null) {
                                    Utils.saveUserDetails(Login.this, userObj);
                                    // The currency request is sent only after the profile has been
                                    // saved, which keeps the order profile, currency, then
                                    // navigation.
                                    retrieveUserCurrency(userId, jwt); // retrieve user currency
                                } else {
                                    Utils.makeFancyErrorToast(Login.this,
                                            "Error: User Data Null");
                                    Log.d(TAG, "onResponse: User Data Null");
                                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                                    setViewElementsEnabled(true);
                                }
                            } else {
                                // Problem loading user data
                                Toast.makeText(Login.this, "Error: User Data Failure", Toast.LENGTH_SHORT).show();
                                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                                setViewElementsEnabled(true);
                            }

                        }
                        else {
                            // Problem loading user data
                            Toast.makeText(Login.this, "Error on Retrieve User response body.", Toast.LENGTH_SHORT).show();
                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                            setViewElementsEnabled(true);
                            Log.d(TAG, "onResponse: User Data Null Body");
                        }
                    }
                });
    }

    /**
     * Retrieves the user's currency details from the server and saves them to shared preferences.
     *
     * @param userId The unique ID of the user.
     * @param jwt The JWT token for authentication.
     */
    private void retrieveUserCurrency(String userId, String jwt) {
        // Unlike the other backend calls, this one goes through APIClient.enqueueWithRetry instead
        // of a plain enqueue.
        APIClient.enqueueWithRetry(APIClient.getUserService().retrieveUserCurrency(userId, jwt),
                        new retrofit2.Callback<UserCurrency>() {
                    @Override
                    public void onFailure(retrofit2.Call<UserCurrency> call, Throwable t) {
                        //Log error in case of network or conversion issues
                        Toast.makeText(Login.this,
                                "Retrieve User Currency Failure: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "Retrieve User Currency Failure: " + t.getMessage());
                        setViewElementsEnabled(true);
                        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                    }

                    @Override
                    public void onResponse(retrofit2.Call<UserCurrency> call, retrofit2.Response<UserCurrency> response) {
                        if (response.isSuccessful()) {
                            // Handle successful response
                            if (response.body() != null) {
                                UserCurrency userCurrencyObj = Utils.loadUserCurrencyFromServer(response);
                                // Attached before the null check, but loginIntent is started only
                                // inside the non-null branch below.
                                loginIntent.putExtra("currency", userCurrencyObj);

                                // save profile photo if obtained from WeChat or Google login
                                if (wxPhoto != null) {
                                    // Written only on this last step, so a login that fails
                                    // earlier leaves any previous PHOTO value in place; an email
                                    // login in a fresh activity has a null wxPhoto and writes
                                    // nothing.
                                    SharedPreferences photo_prefs = getSharedPreferences("PHOTO", MODE_PRIVATE);
                                    photo_prefs.edit().putString("photo", wxPhoto).apply();
                                    Log.i(TAG, "onResponse: Profile photo saved");
                                } else {
                                    Log.i(TAG, "onResponse: wxPhoto NULL");
                                }

                                // Save user currency locally
                                if (userCurrencyObj != null) {
                                    Utils.saveUserCurrencyToSharedPref(Login.this, userCurrencyObj);
                                    // success, start Landing Page Activity
                                    startActivity(loginIntent);
                                    // finish removes Login from the back stack, so pressing Back
                                    // on Landing does not return to the sign-in screen.
                                    finish();
                                } else {
                                    Utils.makeFancyErrorToast(Login.this,
                                            "Error: User Currency Data Null");
                                    Log.d(TAG, "onResponse: User Currency Data Null");
                                    setViewElementsEnabled(true);
                                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                                }
                            }
                            else {
                                // Problem loading user data
                                Toast.makeText(Login.this, "Error on Retrieve User Currency response body.", Toast.LENGTH_SHORT).show();
                                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                                setViewElementsEnabled(true);
                                Log.d(TAG, "onResponse: User Currency Null Body");
                            }
                        } else {
                            Toast.makeText(Login.this, "Retrieve User Currency Failure: " + response.code(), Toast.LENGTH_SHORT).show();
                            setViewElementsEnabled(true);
                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                        }
                    }
                });
    }

    /**
     * Initiates the WeChat login process.
     * This method checks if the WeChat app is installed on the device. If it is,
     * a WeChat authorization request is sent to allow the user to log in using their WeChat account.
     * If the app is not installed, a message is shown to the user.
     */
    private void loginWeiXin() {
        if (api.isWXAppInstalled()) {
            // Must be set before sendReq leaves the app, because onResume continues the WeChat
            // flow only when this flag is 1.
            wxLogin = 1; // will login from wechat
            // send request
            SendAuth.Req req = new SendAuth.Req();
            // The snsapi_userinfo scope lets the access token obtained later fetch the profile
            // that getUserInfo requests.
            req.scope = "snsapi_userinfo";
            req.state = "xzdc_wechat_login";
            // The send result is only logged; if it is false, wxLogin stays 1 and the overlay
            // stays visible until the next onResume, which finds no code and hides it.
            final boolean result = api.sendReq(req);
            Log.d(TAG, "Send WeChat request: " + result);
        } else {
            // wechat app is not installed in the user's phone
            Toast.makeText(Login.this,
                    getResources().getString(R.string.install_wx), Toast.LENGTH_SHORT).show();
            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
        }
    }

    /**
     * Looks up the device's public IP address and then its location.
     */
    private void getIPAddress() {
        // The reply is expected to be JSON holding an "ip" field, which getLocation then uses.
        Request request = new Request.Builder().url("https://api.ipify.org/?format=json").build();
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder().build();
        // OkHttp runs these callbacks on a background thread, so this code only logs and starts
        // the next request, never touching views.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e(TAG, "Request failed:" + e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                ResponseBody body = response.body();
                // Throws NullPointerException inside the callback when the response has no body,
                // ending the lookup without a result.
                Objects.requireNonNull(body);
                final String result = body.string();
                Log.e(TAG, "Request success:" + result);
                try {
                    String ipAddress = new JSONObject(result).getString("ip");
                    Log.e(TAG, "IP Address: " + ipAddress);
                    getLocation(ipAddress);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks up the location of the given IP address and stores its country code.
     *
     * @param ipAddress The public IP address to look up.
     */
    private void getLocation(String ipAddress) {
        // The address is appended to the query string as is, with no URL encoding.
        String locationUrl = "https://api.iplocation.net/?ip=" + ipAddress;
        Request request = new Request.Builder().url(locationUrl).build();
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder().build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e(TAG, "Request failed:" + e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                ResponseBody body = response.body();
                // Same rule as getIPAddress: a missing body throws here and the lookup ends.
                Objects.requireNonNull(body);
                final String result = body.string();
                Log.e(TAG, "Request success:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String countryName = jsonObject.getString("country_name");
                    // country_code2 holds the two-letter code, the same form as the "CN" value
                    // checked elsewhere in this class.
                    String countryCode = jsonObject.getString("country_code2");
                    Log.e(TAG, "Location: " + countryName);
                    Log.e(TAG, "Country Code: " + countryCode);
                    // Assigned from OkHttp's background thread.
                    country = countryCode;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Exchanges the WeChat authorization code for an access token and openid over HTTP, then hands
     * both to getUserInfo. Responses come back on OkHttp's thread, so every view change is posted
     * with runOnUiThread.
     */
    private void getWeiXinAccessToken(final String code) {
        Log.d(TAG, "WeChat Login code: " + code);
        // The full exchange URL, with app id, secret, code and grant type, is kept in the url
        // field rather than in a local variable.
        url = APIContract.WX_ACCESS_TOKEN_URL +
                "appid=YOUR_WECHAT_APP_ID" +
                "&secret=YOUR_WECHAT_APP_SECRET" +
                "&code=" + code +
                "&grant_type=authorization_code&connect_redirect=1";

        Log.d(TAG, "Request code: " + code);

        // application service
        Request request = new Request.Builder().url(url).build();
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder().build();
        // token request
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e(TAG,"Request failed:" + e.getMessage());
                // Only the overlay is hidden on failure; the WeChat path never disables the
                // inputs, so there is nothing to re-enable.
                runOnUiThread(() -> Utils.animateView(progressOverlay, View.GONE, 0.4f, 200)); // hide the progress bar
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // string() reads and closes the body, so it can be called only once per response.
                final String result = response.body().string();
                Log.e(TAG,"Request success");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String token = jsonObject.getString("access_token");
                    String openId = jsonObject.getString("openid");
                    // store wx openId on shared preferences
                    sharedPref = getSharedPreferences("LOGIN", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("open_id", openId);
                    editor.apply(); // save changes
                    Log.d(TAG, "saveLoginDetails: WECHAT OPENID SAVED!");

                    Log.e(TAG, "Login openId:" + openId);
                    // Called from OkHttp's background thread; this is safe because getUserInfo
                    // only builds and enqueues another request.
                    getUserInfo(token, openId);
                } catch (JSONException e) { // a reply with errcode and errmsg instead of a token
                    e.printStackTrace();
                    runOnUiThread(() -> {
                        Toast.makeText(Login.this, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                    });
                }
            }
        });
    }

    /**
     * Package-private so WeChatUserInfoCallback can call it, which it does on the UI thread. If
     * "unionid" is missing, openid_wx stays empty and the login request is still sent with an
     * empty id. Status handling matches the other paths, and any unknown status leads to
     * registerWeChatUser, which calls this method again after a successful registration.
     */
    final void validateWeChatUser(JSONObject userInfo) {
        // Get the WeChat union ID
        String openid_wx = "";
        try {
            openid_wx = userInfo.getString("unionid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Make an API call
        APIClient.getUserService().loginUser("WECHAT",
                openid_wx,
                "",
                ""
        ).enqueue(new retrofit2.Callback<User>() {
            @Override
            public void onFailure(@NonNull retrofit2.Call<User> call, @NonNull Throwable t) {
                // Log error in case of network or conversion issues
                Toast.makeText(Login.this,
                        "WeChat User Login Failure: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.w(TAG, "WeChat User Login Failure: " + t.getMessage());
                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
            }

            @Override
            public void onResponse(@NonNull retrofit2.Call<User> call, @NonNull retrofit2.Response<User> response) {
                if (response.body() != null) {
                    User user = response.body();
                    if (user.isSuccess()) {
                        String passedUserId = user.getUser_id();
                        Toast.makeText(Login.this,
                                getString(R.string.success_login), Toast.LENGTH_SHORT).show();
                        // "WECHAT" is stored as the account type by saveLoginDetails once the
                        // token arrives.
                        createUserJWT(passedUserId, "WECHAT");
                    } else if (user.getUser_id().equals("error")) {
                        Toast.makeText(Login.this,
                                getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                    } else if (user.getUser_id().equals("logged")) {
                        Toast.makeText(Login.this,
                                getString(R.string.account_logged_in), Toast.LENGTH_SHORT).show();
                        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                    } else {
                        // The full userInfo object is passed on so registration reads its
                        // nickname, sex and country from the same reply.
                        registerWeChatUser(userInfo);
                    }

                } else {
                    // Handle error response
                    Toast.makeText(Login.this, "Login WeChat User Body Null Failure", Toast.LENGTH_SHORT).show();
                    Log.w(TAG, "Login WeChat User Body Null Failure");
                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                }
            }
        });
    }

    /**
     * The fields are read in order, and the first missing key ends parsing with the remaining
     * locals left at their defaults; if "sex" is absent, for example, gender stays 0 and country
     * stays "". The local country hides the field of the same name.
     */
    private void registerWeChatUser(JSONObject userInfo) {
        String userId = "";
        String nickname = "";
        String country = "";
        int gender = 0;
        try {
            userId = userInfo.getString("unionid");
            nickname = userInfo.getString("nickname");
            gender = userInfo.getInt("sex");
            country = userInfo.getString("country");
            Log.i(TAG, "Country: " + country);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Build the registration data object
        RegisterRequest user = new RegisterRequest(userId, nickname, gender, country, "WECHAT");

        // Make an API call
        APIClient.getUserService().registerUser(user).enqueue(
                new retrofit2.Callback<User>() {
                    @Override
                    public void onFailure(@NonNull retrofit2.Call<User> call, @NonNull Throwable t) {
                        //Log error in case of network or conversion issues
                        Toast.makeText(Login.this,
                                "WeChat User Register Failure: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.w(TAG, "WeChat User Register Failure: " + t.getMessage());
                        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                    }

                    @Override
                    public void onResponse(@NonNull retrofit2.Call<User> call, @NonNull retrofit2.Response<User> response) {
                        if (response.body() != null) {
                            User user = response.body();
                            if (user.isSuccess()) { // registration success, validate new user
                                // A successful registration goes back through the login call, so
                                // the new account reaches createUserJWT the same way an existing
                                // one does.
                                validateWeChatUser(userInfo);
                            }
                            else { // registration failed due to unknown error
                                Toast.makeText(Login.this, R.string.error_register_failed, Toast.LENGTH_SHORT).show();
                                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                            }
                        } else {
                            // Handle error response
                            Toast.makeText(Login.this, R.string.error_null_wx_user, Toast.LENGTH_SHORT).show();
                            Log.w(TAG, "Register User Body Null Failure");
                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                        }
                    }
                }
        );
    }

    private void getUserInfo(String token, String openId) {
        // The token and openid are appended to the query string as they are; the reply is parsed
        // by WeChatUserInfoCallback, which holds this activity.
        String url = APIContract.WX_USERINFO_URL +
                "access_token=" + token + "&openid=" + openId;
        Log.e(TAG,"Request openId:" + openId);

        // get WeChat user information
        Request request = new Request.Builder().url(url).build();
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder().build();
        mOkHttpClient.newCall(request).enqueue(new WeChatUserInfoCallback(this));

    }

    /**
     * changeLanguage is not in this list, so it stays clickable while a request is running.
     */
    private void setViewElementsEnabled(boolean enabled) {
        signInButton.setEnabled(enabled);
        loginButton.setEnabled(enabled);
        wechatLogin.setEnabled(enabled);
        logEmail.setEnabled(enabled);
        logPassword.setEnabled(enabled);
        registerLink.setEnabled(enabled);
        forgotPassword.setEnabled(enabled);
    }

    /**
     * Only the bodies "true" and "false" are acted on: "true" moves on to createUserJWT, and
     * "false" reports the failed update and restores the UI.
     */
    private void updateLoginStatus(String user_id, String account_type) {
        APIClient.getUserService().updateLoginStatus(user_id).enqueue(
                new retrofit2.Callback<String>() {
                    @Override
                    public void onFailure(retrofit2.Call<String> call, Throwable t) {
                        //Handle failure
                        Toast.makeText(Login.this,
                                getString(R.string.error_unable_update_logged_status)
                                        + t.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.i(TAG, "Error: Update Logged Status call failure: " + t.getMessage());
                        setViewElementsEnabled(true);
                        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                    }

                    @Override
                    public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                        // Handle successful response
                        if (response.isSuccessful() && response.body() != null) {
                            // Response successful
                            String is_logged = response.body();
                            // Compare string value to response
                            if (is_logged.equals("true")) {
                                createUserJWT(user_id, account_type);
                            } else if (is_logged.equals("false")) { // if failed to update login in database
                                Toast.makeText(Login.this,
                                                getString(R.string.error_unable_update_login),
                                                Toast.LENGTH_SHORT)
                                        .show();
                                Log.i(TAG, "Error: Login status update failed.");
                                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                                setViewElementsEnabled(true);
                            }
                        }

                    }
                });
    }

    /**
     * Checks the login status of the specified user by making an API call to the server.
     * If the user is already logged in, a message is displayed indicating that the account is logged in.
     * If the user is not logged in, the method proceeds to update the user's login status.
     *
     * @param userId      The ID of the user whose login status is being checked.
     * @param accountType The type of the account (e.g., XZDC, GOOGLE, WECHAT).
     * @see #createUserJWT(String, String)
     * @see #updateLoginStatus(String, String)
     */
    private void checkLoginStatus(String userId, String accountType) {
        APIClient.getUserService().checkLoginStatus(userId).enqueue(
                new retrofit2.Callback<String>() {
                    @Override
                    public void onFailure(retrofit2.Call<String> call, Throwable t) {
                        //Handle failure
                        Toast.makeText(Login.this,
                                getString(R.string.error_unable_logged_status)
                                        + t.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.i(TAG, "Error: Check Logged Status call failure: " + t.getMessage());
                        setViewElementsEnabled(true);
                        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                    }

                    @Override
                    public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                        // Handle successful response
                        if (response.isSuccessful() && response.body() != null) {
                            // Response successful
                            String is_logged = response.body();
                            // Compare string value to response
                            if (is_logged.equals("true")) { // if successful in checking login status
                                // A "true" check moves on to updateLoginStatus, which on its own
                                // "true" reaches createUserJWT; a "false" here means the account
                                // is signed in elsewhere.
                                updateLoginStatus(userId, accountType);
                            } else if (is_logged.equals("false")) { // if account is logged in in other devices
                                Toast.makeText(Login.this,
                                        getString(R.string.account_logged_in),
                                                Toast.LENGTH_SHORT)
                                        .show();
                                Log.i(TAG, "Error: Account is already logged in.");
                                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
                                setViewElementsEnabled(true);
                            }
                        }

                    }
                });
    }

}
