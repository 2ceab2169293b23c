/*
 * Lets the user pick one of four unlock options from a RadioGroup, shows the matching input form,
 * checks its fields and sends them with APIClient.enqueueWithRetry. Picking an option shows one of
 * three form layouts and clears that form's fields. It also reveals the submit button. Pressing
 * submit raises the loadingScreen overlay first; each failed check, server answer or network
 * failure hides it again. The wechatRad and notifRad requests pass their String answer to
 * showAnswer, while gmailRad and xzdcRad share one endpoint and map its answers inline. A success
 * on any path opens showPopUpDialog, whose button closes the activity.
 */
package com.renmebex.xzdc;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.hbb20.CountryCodePicker;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

public class UnlockAccount extends androidx.appcompat.app.AppCompatActivity {

    final String TAG = getClass().getSimpleName();

    /**
     * These views are looked up once in onCreate and read later by the selection and click
     * listeners and by the Retrofit callbacks, so they must be assigned before any listener can
     * fire.
     */
    RadioGroup radioGroup;
    RadioButton wxRad, gRad, xzdcRad, notRad;
    Button submitButton;
    EditText wxName, wxID, email, notName, notPhone, notEmail;
    /**
     * Supplies the dialling prefix that is glued onto the notification form's phone number before
     * sending.
     */
    CountryCodePicker phoneCCP;
    /**
     * Overlay shown at 0.8 alpha while a submission runs and faded out at 0.4 on every rejected
     * field, server answer or network failure.
     */
    View loadingScreen;

    /**
     * Uses GONE rather than INVISIBLE, so the hidden forms take no layout space. Callers list the
     * three forms in a different order for each option, and the form to show must always come
     * first.
     */
    private void formSwitcher(View selected, View unselected1, View unselected2) {
        selected.setVisibility(View.VISIBLE);
        unselected1.setVisibility(View.GONE);
        unselected2.setVisibility(View.GONE);
    }

    private static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Builds a dialog that cannot be cancelled from layout_dialog with a fixed heading and button.
     * Condition 1 selects the alertReplyFallback text and 2 selects alertNoReply; any other value
     * leaves the layout's own text.
     */
    final void showPopUpDialog(int condition) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.layout_dialog);

        final TextView heading = dialog.findViewById(R.id.heading);
        final TextView message = dialog.findViewById(R.id.text);
        final Button action = dialog.findViewById(R.id.action);
        final CheckBox dontShow = dialog.findViewById(R.id.checkbox);
        // The shared dialog layout has a checkbox, but this dialog offers no opt-out, so the
        // checkbox is hidden.
        dontShow.setVisibility(View.GONE);

        heading.setText(R.string.received);
        action.setText(R.string.doneCaps);

        if (condition == 1)
            message.setText(R.string.alertReplyFallback);
        else if (condition == 2)
            message.setText(R.string.alertNoReply);

        // Since setCancelable(false) blocks back presses and outside taps, this button is the only
        // way out. Pressing it dismisses the dialog and then finishes the activity, so
        // acknowledging a success always leaves the unlock screen.
        action.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The answer to a WeChat or notification-form request, read as AccountRecovery reads the same
     * endpoint: "true" shows the popup with message 2, "false" a generic error, anything else
     * recovery_failed. The overlay is hidden in every case.
     */
    private void showAnswer(String answer) {
        // A null answer, passed for an unsuccessful HTTP status or an empty body, gets the
        // recovery_failed toast: "true".equals(null) and "false".equals(null) are both false, and
        // no null check is needed.
        if ("true".equals(answer))
            showPopUpDialog(2);
        else
            Utils.makeFancyErrorToast(this, getString("false".equals(answer) ? R.string.something_went_wrong : R.string.recovery_failed));
        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_account);

        final Toolbar myToolbar = findViewById(R.id.my_toolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_close);
        // The close icon routes through onBackPressed, so it behaves the same as the system back
        // button.
        myToolbar.setNavigationOnClickListener(v -> onBackPressed());
        // An action bar from the theme, if there is one, is hidden so that only the layout's own
        // toolbar shows.
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        loadingScreen = findViewById(R.id.loadingScreen);
        radioGroup = findViewById(R.id.unlockOptions);
        wxRad = findViewById(R.id.wechatRad);
        gRad = findViewById(R.id.gmailRad);
        xzdcRad = findViewById(R.id.xzdcRad);
        notRad = findViewById(R.id.notifRad);
        submitButton = findViewById(R.id.submitBtn);
        wxName = findViewById(R.id.wxNameEdit);
        wxID = findViewById(R.id.wxIDEdit);
        email = findViewById(R.id.emailEdit);
        notName = findViewById(R.id.notNameEdit);
        notPhone = findViewById(R.id.notPhoneEdit);
        notEmail = findViewById(R.id.notEmailEdit);
        phoneCCP = findViewById(R.id.phoneCountryCode);

        final LinearLayout emailForm = findViewById(R.id.emailForm);
        final LinearLayout wechatForm = findViewById(R.id.wechatForm);
        final LinearLayout notifForm = findViewById(R.id.notificationForm);
        final TextView reason = findViewById(R.id.unlockReason);

        // Reads the country code from the private "LOCATION" preferences. A missing key yields
        // null, and the null check below then leaves gRad visible.
        SharedPreferences locationPrefs = getSharedPreferences("LOCATION", Context.MODE_PRIVATE);
        String phoneCC = locationPrefs.getString("country_code", null);

        Log.d(TAG, "onCreate: COUNTRY " + phoneCC);

        // gRad is hidden only when the stored code is exactly "CN". Any other value, or no value,
        // keeps all four options on screen.
        if (phoneCC != null)
            if (phoneCC.equals("CN"))
                gRad.setVisibility(View.GONE);

        // Each change of selection clears the fields of the form it opens, so switching away and
        // back discards anything typed. gmailRad and xzdcRad share emailForm and differ only in
        // the reason text shown above it.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.wechatRad:
                    formSwitcher(wechatForm, emailForm, notifForm);
                    wxName.setText(null);
                    wxID.setText(null);
                    break;

                case R.id.gmailRad:
                    formSwitcher(emailForm, wechatForm, notifForm);
                    email.setText(null);
                    reason.setText(R.string.gmailReason);
                    break;

                case R.id.xzdcRad:
                    formSwitcher(emailForm, wechatForm, notifForm);
                    email.setText(null);
                    reason.setText(R.string.xzdcReason);
                    break;

                case R.id.notifRad:
                    formSwitcher(notifForm, wechatForm, emailForm);
                    notName.setText(null);
                    notPhone.setText(null);
                    notEmail.setText(null);
                    break;
            }
            // Runs on every selection change, whichever option was picked.
            submitButton.setVisibility(View.VISIBLE);
        });
        submitButton.setOnClickListener(v -> {
            // The overlay goes up before any check. Each check that rejects input therefore hides
            // it again itself, so a rejected submission never leaves the overlay covering the
            // screen.
            Utils.animateView(loadingScreen, View.VISIBLE, 0.8f, 200);

            // All six fields are read whichever option is checked; each branch below uses only its
            // own. Trimming means a field holding only spaces counts as empty.
            final String wxNameFill = wxName.getText().toString().trim();
            final String wxIDFill = wxID.getText().toString().trim();
            final String emailFill = email.getText().toString().trim();
            final String notNameFill = notName.getText().toString().trim();
            final String notEmailFill = notEmail.getText().toString().trim();
            final String notPhoneFill = notPhone.getText().toString().trim();

            switch (radioGroup.getCheckedRadioButtonId()) {

                case R.id.wechatRad:
                    // wxStats counts the checks that pass. Both checks always run, so every empty
                    // field shakes, not just the first one. A request goes out only at 2: with an
                    // empty name and a filled ID, one field shakes, the count stays 1 and nothing
                    // is sent.
                    int wxStats = 0;

                    if (TextUtils.isEmpty(wxNameFill)) {
                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                        YoYo.with(Techniques.Shake).playOn(wxName);
                    }
                    else
                        wxStats++;

                    if (TextUtils.isEmpty(wxIDFill)) {
                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                        YoYo.with(Techniques.Shake).playOn(wxID);
                    }
                    else
                        wxStats++;

                    if (wxStats == 2) {
                        Log.d(TAG, "WECHATNAME: " + wxNameFill);
                        Log.d(TAG, "WECHATID: " + wxIDFill);
                        // The trimmed name and ID are sent with two fixed string arguments and the
                        // "wechat" type tag.
                        APIClient.enqueueWithRetry(APIClient.getUserService().submitUnlockWechat("WGluZ1poaURldmVsb3BtZW50Q2VudHJl", "QXElwgZspRF0xL3fCJO3A0X8vN7a",
                                wxNameFill, wxIDFill, "wechat"), new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                // A 2xx body goes to showAnswer unchanged, possibly null. A
                                // non-2xx status is passed as null, which gets the recovery_failed
                                // toast.
                                if (response.isSuccessful())
                                    showAnswer(response.body());
                                else
                                    showAnswer(null);
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                // Network or conversion failure: a toast, a log entry and the
                                // overlay hidden, with no dialog, so the activity stays open for
                                // another try.
                                Utils.makeFancyErrorToast(UnlockAccount.this, getString(R.string.failedSystem));
                                Log.e(TAG, "onFailure: Submit Unlock Account FAILED", t);
                                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                            }
                        });
                    }
                    break;

                case R.id.gmailRad:
                    // An empty field only shakes. Text that is present but fails the pattern also
                    // gets the invalidEmail toast, so the toast appears only for a malformed
                    // address, not a blank one.
                    if (TextUtils.isEmpty(emailFill)) {
                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                        YoYo.with(Techniques.Shake).playOn(email);
                    }
                    else if (!isValidEmail(emailFill)) {
                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                        Toast.makeText(UnlockAccount.this, R.string.invalidEmail, Toast.LENGTH_SHORT).show();
                        YoYo.with(Techniques.Shake).playOn(email);
                    }
                    else {
                        Log.d(TAG, "GMAIL: " + emailFill);
                        // Calls the same endpoint as the xzdcRad option; the two are told apart
                        // only by the "google" type tag.
                        APIClient.enqueueWithRetry(APIClient.getUserService().submitUnlockGoogleXZDC("WGluZ1poaURldmVsb3BtZW50Q2VudHJl", "QXElwgZspRF0xL3fCJO3A0X8vN7a",
                                emailFill, "google"), new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                // Unlike showAnswer, the body is matched against three known
                                // strings. "true" opens dialog 1 (alertReplyFallback), "false"
                                // shows gmailFailed and "failed" shows queryFailed. Any other
                                // text, a null body or a non-2xx status shows systemError. Every
                                // branch hides the overlay itself.
                                if (response.isSuccessful() && response.body() != null)
                                        switch (response.body()) {
                                            case "true":
                                                showPopUpDialog(1);
                                                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                                                break;

                                            case "false":
                                                Utils.makeFancyErrorToast(UnlockAccount.this, getString(R.string.gmailFailed));
                                                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                                                break;

                                            case "failed":
                                                Utils.makeFancyErrorToast(UnlockAccount.this, getString(R.string.queryFailed));
                                                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                                                break;

                                            default:
                                                Utils.makeFancyErrorToast(UnlockAccount.this, getString(R.string.systemError));
                                                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                                                break;
                                        }
                                else {
                                    Utils.makeFancyErrorToast(UnlockAccount.this, getString(R.string.systemError));
                                    Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                // Same handling as the other network failures: a toast and a log
                                // entry, the overlay hidden, and the screen left open.
                                Utils.makeFancyErrorToast(UnlockAccount.this, getString(R.string.failedSystem));
                                Log.e(TAG, "onFailure: Submit Unlock Account FAILED", t);
                                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                            }
                        });
                    }
                    break;

                case R.id.xzdcRad:
                    // The checks mirror the gmailRad option exactly: shake when empty,
                    // invalidEmail toast plus shake when malformed.
                    if (TextUtils.isEmpty(emailFill)) {
                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                        YoYo.with(Techniques.Shake).playOn(email);
                    }
                    else if (!isValidEmail(emailFill)) {
                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                        Toast.makeText(UnlockAccount.this, R.string.invalidEmail, Toast.LENGTH_SHORT).show();
                        YoYo.with(Techniques.Shake).playOn(email);
                    }
                    else {
                        Log.d(TAG, "XZDC: " + emailFill);
                        // Same request as gmailRad except for the "xzdc" type tag. The answer
                        // mapping below is identical, including the gmailFailed text for "false".
                        APIClient.enqueueWithRetry(APIClient.getUserService().submitUnlockGoogleXZDC("WGluZ1poaURldmVsb3BtZW50Q2VudHJl", "QXElwgZspRF0xL3fCJO3A0X8vN7a",
                                emailFill, "xzdc"), new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                if (response.isSuccessful() && response.body() != null)
                                        switch (response.body()) {
                                            case "true":
                                                showPopUpDialog(1);
                                                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                                                break;

                                            case "false":
                                                Utils.makeFancyErrorToast(UnlockAccount.this, getString(R.string.gmailFailed));
                                                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                                                break;

                                            case "failed":
                                                Utils.makeFancyErrorToast(UnlockAccount.this, getString(R.string.queryFailed));
                                                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                                                break;

                                            default:
                                                Utils.makeFancyErrorToast(UnlockAccount.this, getString(R.string.systemError));
                                                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                                                break;
                                        }
                                else {
                                    Utils.makeFancyErrorToast(UnlockAccount.this, getString(R.string.systemError));
                                    Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                // A network failure leaves the selected form and its input intact,
                                // so the user can press submit again.
                                Utils.makeFancyErrorToast(UnlockAccount.this, getString(R.string.failedSystem));
                                Log.e(TAG, "onFailure: Submit Unlock Account FAILED", t);
                                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                            }
                        });
                    }
                    break;

                case R.id.notifRad:
                    // notStats counts three separate checks, and all of them run, so each bad
                    // field shakes. The email field earns its point only when it is non-empty and
                    // matches the pattern, so a request needs all three, a count of 3.
                    int notStats = 0;

                    if (TextUtils.isEmpty(notNameFill)) {
                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                        YoYo.with(Techniques.Shake).playOn(notName);
                    }
                    else
                        notStats++;

                    if (TextUtils.isEmpty(notPhoneFill)) {
                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                        YoYo.with(Techniques.Shake).playOn(notPhone);
                    }
                    else
                        notStats++;

                    // A blank email only shakes; a malformed one also toasts invalidEmail. Neither
                    // adds to notStats.
                    if (TextUtils.isEmpty(notEmailFill)) {
                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                        YoYo.with(Techniques.Shake).playOn(notEmail);
                    }
                    else
                        if (!isValidEmail(notEmailFill)) {
                            Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                            Toast.makeText(UnlockAccount.this, R.string.invalidEmail, Toast.LENGTH_SHORT).show();
                            YoYo.with(Techniques.Shake).playOn(notEmail);
                        }
                        else
                            notStats++;

                    if (notStats == 3) {
                        // The phone is read again from the field, not taken from notPhoneFill, and
                        // joined directly to the picker's plus-prefixed code with no separator:
                        // "+65" and "91234567" become "+6591234567".
                        final String phone = phoneCCP.getSelectedCountryCodeWithPlus().concat(notPhone.getText().toString().trim());

                        Log.d(TAG, "NAME: " + notNameFill);
                        Log.d(TAG, "EMAIL: " + notEmailFill);
                        Log.d(TAG, "PHONE: " + phone);
                        // Sends the name, email and joined phone, the literal "NIL" in the next
                        // position and the "unknown" type tag. The answer is handled by
                        // showAnswer, as for wechatRad.
                        APIClient.enqueueWithRetry(APIClient.getUserService().submitUnlockUnknown("WGluZ1poaURldmVsb3BtZW50Q2VudHJl", "QXElwgZspRF0xL3fCJO3A0X8vN7a",
                                notNameFill, notEmailFill, phone, "NIL", "unknown"), new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                // As with wechatRad, a non-2xx status reaches showAnswer as null
                                // and gets the recovery_failed toast.
                                if (response.isSuccessful())
                                    showAnswer(response.body());
                                else
                                    showAnswer(null);
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                Utils.makeFancyErrorToast(UnlockAccount.this, getString(R.string.failedSystem));
                                Log.e(TAG, "onFailure: Submit Unlock Account FAILED", t);
                                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                            }
                        });
                    }
                    break;
            }
        });
    }
}
