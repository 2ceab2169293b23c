/*
 * Shows a welcome text fetched from the server in the app's current language, then forwards the
 * User and UserCurrency received in the launching Intent to WelcomeUserInfo. onCreate disables the
 * agree button and shows a progress bar; setMessageContent's callback fills in the text and
 * enables the button. When the user's new_user flag is 1, agreeing first opens a dialog where a
 * referral code can be submitted or skipped. A "true" reply stores the redeemer flag and shows a
 * success dialog whose OK button appears after a countdown. The skip, OK and existing-user paths
 * all start WelcomeUserInfo with the same two extras and finish this activity.
 */
package com.renmebex.xzdc;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.renmebex.xzdc.locale.LocaleHelper;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.models.UserCurrency;
import com.renmebex.xzdc.retrofit.APIClient;
import android.os.CountDownTimer;
import com.renmebex.xzdc.util.Utils;

public class Welcome extends AppCompatActivity {

    /**
     * Runtime simple class name, used as the log tag.
     */
    final String TAG = getClass().getSimpleName();
    Spanned privacy, terms, userPolicy;
    TextView messageContent, termsService, userAccept, privacyPolicy;
    CheckBox policyCheck;
    Button agreeButton;
    View loadingScreen;
    /**
     * Shared by the three navigation paths; it is rebuilt each time one of them runs.
     */
    Intent agreeIntent;
    ProgressBar progressBar;
    ScrollView welcomeMessage;
    /**
     * Read from the "user" extra in onCreate; its id and new_user flag drive the agree flow, and
     * it is forwarded unchanged.
     */
    User user;
    UserCurrency currency;

    /**
     *  Loads the welcome message from the server into dialogContent.
     *  @param serverCall language of the welcome message
     * **/
    private void setMessageContent(String serverCall, TextView dialogContent, ScrollView welcomeMessage, ProgressBar progressBar) {
        // The serverCall value is sent as the message language, and the reply body is read as a
        // plain string.
        APIClient.getUserService().retrieveWelcomeMessage(serverCall).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The text is revealed and the agree button enabled only for a successful,
                // non-null, non-empty body. In every other case the progress bar stays up and
                // agreeing is not possible.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (!response.body().isEmpty()) {
                            dialogContent.setText(response.body());
                            progressBar.setVisibility(View.GONE);
                            welcomeMessage.setVisibility(View.VISIBLE);
                            // agreeButton is the field assigned in onCreate before this request
                            // starts, so it is set by the time the callback runs.
                            agreeButton.setEnabled(true);
                            Log.i(TAG, "Message Content: " + response.body());
                        }
                    }

                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On failure only a toast and a log entry are produced, and the agree button stays
                // disabled.
                Toast.makeText(Welcome.this, "Message Call Failure: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.d(TAG, "Message Call Failure: " + t.getMessage());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_message);

        // The stored app language decides which welcome text is requested.
        String lang = LocaleHelper.getLanguage(this);

        welcomeMessage = findViewById(R.id.lcw_wrapper);
        agreeButton = findViewById(R.id.welcome_agree);
        policyCheck = findViewById(R.id.confirm_policy_check);
        messageContent = findViewById(R.id.message_content);
        privacyPolicy = findViewById(R.id.privacy_policy_text);
        userAccept = findViewById(R.id.user_accept_text);
        termsService = findViewById(R.id.terms_and_services_text);
        progressBar = findViewById(R.id.progress_bar);
        loadingScreen = findViewById(R.id.loading_screen);

        // Disabled until the message arrives, so the user cannot agree before the text is shown.
        agreeButton.setEnabled(false);

        progressBar.setVisibility(View.VISIBLE);
        welcomeMessage.setVisibility(View.GONE);

        // The request is asynchronous; its callback runs on the main thread after onCreate has
        // finished.
        setMessageContent(lang, messageContent, welcomeMessage, progressBar);

        Intent intent = getIntent();
        // Both extras are later passed unchanged to WelcomeUserInfo; user is dereferenced right
        // below, so the launching Intent has to carry a "user" extra.
        user = intent.getParcelableExtra("user");
        currency = intent.getParcelableExtra("currency");

        Log.d(TAG, "onCreate: DEBUG USER " + user.getUser_id());

        if (getSupportActionBar() != null ) {
            getSupportActionBar().hide();
        }

        // The listener field is initialised when the instance is constructed, before onCreate
        // runs, so it is already non-null here.
        agreeButton.setOnClickListener(welcomeAgreeClickListener);
    }

    private View.OnClickListener welcomeAgreeClickListener = v -> {
        // Only a new_user value of 1 opens the referral dialog; any other value goes straight to
        // WelcomeUserInfo.
        if (user.getNew_user() == 1) {
            final Dialog statusDialog = new Dialog(Welcome.this);
            statusDialog.setContentView(R.layout.new_user_dialog);
            final View progress_overlay = statusDialog.findViewById(R.id.progress_overlay);
            final TextInputLayout referralCode = statusDialog.findViewById(R.id.referral_code_layout);
            final TextInputEditText referralCodeID = statusDialog.findViewById(R.id.referral_code);
            final Button processCode = statusDialog.findViewById(R.id.process_code);
            final Button continueButton = statusDialog.findViewById(R.id.continue_button);
            continueButton.setText(getString(R.string.label_continue));

            processCode.setOnClickListener(v1 -> {
                // Trimmed first, so input made only of spaces counts as empty and is rejected
                // without a request.
                String codeInput = referralCodeID.getText().toString().trim();

                if ( TextUtils.isEmpty(codeInput) ) {
                    referralCode.setError(getString(R.string.error_invalidInput));
                    return;
                }

                // The overlay inside the dialog covers it while the code is being processed.
                Utils.animateView(progress_overlay, View.VISIBLE, 1.0f, 200);

                // token for the request
                String token = Utils.getTokenFromShared(Welcome.this);

                // hide keyboard
                try {
                    // A failure while hiding the keyboard is only logged, so the request is still
                    // sent.
                    Utils.hideKeyboard(Welcome.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Sent through APIClient.enqueueWithRetry with the stored token, the user's id and
                // the trimmed code.
                APIClient.enqueueWithRetry(APIClient.getUserService().processReferralCode(token, user.getUser_id(), codeInput), new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if ( response.isSuccessful() ) {
                            if ( response.body() != null ) {

                                // Plain-string reply. "null"/"failed", "not_new" and
                                // "invalid"/"false" each mark the field as an error, hide the
                                // overlay and show a different warning toast; "true" is the only
                                // success value.
                                switch (response.body()) {
                                    case "null":
                                    case "failed":
                                        referralCode.setError(getString(R.string.error_invalidInput));
                                        Log.d(TAG, "onResponse: Process Code QUERY FAILED");
                                        Utils.animateView(progress_overlay, View.GONE, 0.4f, 200);
                                        Utils.makeFancyWarningToast(Welcome.this, "CODE FAILED");
                                        break;
                                    case "not_new":
                                        referralCode.setError(getString(R.string.error_invalidInput));
                                        Log.d(TAG, "onResponse: Process Code NOT NEW USER");
                                        Utils.animateView(progress_overlay, View.GONE, 0.4f, 200);
                                        Utils.makeFancyWarningToast(Welcome.this, "CODE NOT NEW");
                                        break;
                                    case "invalid":
                                    case "false":
                                        referralCode.setError(getString(R.string.error_invalidInput));
                                        Log.d(TAG, "onResponse: Process Code INVALID");
                                        Utils.animateView(progress_overlay, View.GONE, 0.4f, 200);
                                        Utils.makeFancyWarningToast(Welcome.this, "CODE INVALID");
                                        break;
                                    case "true":
                                        Log.d(TAG, "onResponse: Process Code SUCCESS");
                                        // The redeemer flag is stored before the dialogs change.
                                        Utils.setUserRedeemerFlag(Welcome.this, true);
                                        Utils.makeFancySuccessToast(Welcome.this, "CODE SUCCESS");
                                        referralCode.setError(null);
                                        // The code dialog is closed together with its overlay and
                                        // replaced by a success dialog.
                                        statusDialog.dismiss();
                                        final Dialog successDialog = new Dialog(Welcome.this);
                                        successDialog.setContentView(R.layout.new_user_dialog_success);
                                        TextView successMessage = successDialog.findViewById(R.id.success_message);
                                        TextView counter = successDialog.findViewById(R.id.countdown_timer);

                                        successMessage.setText(R.string.balance_message);
                                        final Button okButton = successDialog.findViewById(R.id.ok);
                                        final Button pButton = successDialog.findViewById(R.id.perimeters_button);
                                        okButton.setText(R.string.save_password_btn);
                                        // The countdown label is shown and both buttons are
                                        // hidden, so OK only becomes reachable after the timer
                                        // ends.
                                        counter.setVisibility(View.VISIBLE);
                                        pButton.setVisibility(View.GONE);
                                        okButton.setVisibility(View.GONE);

                                        // Runs 5500 ms with 1000 ms ticks. The label shows the
                                        // whole seconds left by integer division: the first tick
                                        // gives 5500/1000 = 5 and later ticks count down, and
                                        // onFinish then reveals OK.
                                        new CountDownTimer(5500, 1000) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                counter.setText( String.valueOf((int) (millisUntilFinished/1000)) );
                                            }

                                            @Override
                                            public void onFinish() {
                                                counter.setVisibility(View.GONE);
                                                okButton.setVisibility(View.VISIBLE);
                                            }
                                        }.start();

                                        // OK forwards the same user and currency extras, then
                                        // closes both the dialog and this activity.
                                        okButton.setOnClickListener(view -> {
                                            agreeIntent = new Intent(Welcome.this, WelcomeUserInfo.class);
                                            agreeIntent.putExtra("user", user);
                                            agreeIntent.putExtra("currency", currency);
                                            startActivity(agreeIntent);
                                            successDialog.dismiss();
                                            finish();
                                        });

                                        // Not cancelable, so back or an outside tap cannot leave
                                        // the success dialog; only OK continues.
                                        successDialog.setCancelable(false);
                                        successDialog.show();
                                        break;
                                }

                            } else {
                                // A null body only hides the overlay, leaving the dialog open for
                                // another try.
                                Log.d(TAG, "onResponse: Process Code NULL Body");
                                Utils.animateView(progress_overlay, View.GONE, 0.4f, 200);
                            }

                        } else {
                            // Non-2xx status: the HTTP code is shown in the error toast and the
                            // dialog stays open.
                            Utils.makeFancyErrorToast(Welcome.this, "Server failed to process code: " + response.code());
                            Utils.animateView(progress_overlay, View.GONE, 0.4f, 200);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Log.e(TAG, "onFailure: Process Code Call", t);
                        Utils.makeFancyErrorToast(Welcome.this, "Server failed to process code: " + t.getMessage());
                        Utils.animateView(progress_overlay, View.GONE, 0.4f, 200);
                    }
                });
            });

            // Continue skips the referral code and goes on to WelcomeUserInfo with the same
            // extras.
            continueButton.setOnClickListener(v12 -> {
                Utils.animateView(progress_overlay, View.VISIBLE, 1.0f, 200);
                welcomeMessage.setVisibility(View.GONE);
                statusDialog.cancel();
                agreeIntent = new Intent(Welcome.this, WelcomeUserInfo.class);
                agreeIntent.putExtra("user", user);
                agreeIntent.putExtra("currency", currency);
                startActivity(agreeIntent);
                finish();
            });

            // Not cancelable, so the code dialog closes only through Continue or a successful
            // code.
            statusDialog.setCancelable(false);
            statusDialog.show();

        } else {
            // execute regular functionality for existing users
            agreeIntent = new Intent(Welcome.this, WelcomeUserInfo.class);
            agreeIntent.putExtra("user", user);
            agreeIntent.putExtra("currency", currency);
            startActivity(agreeIntent);
            finish();
        }
    };

}
