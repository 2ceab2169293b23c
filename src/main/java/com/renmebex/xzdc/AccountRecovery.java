/*
 * Lets a user recover an account in one of three ways chosen by a radio group: reset the password,
 * resend the activation mail, or ask to unlock an account they cannot identify. The radio listener
 * clears every field and shows either the email form or the unlock form. The email submit button
 * checks the address against a regex and calls recoverAccount or resendActivate. It stores the
 * choice in mode, which the success dialog reads again when confirmed. The unlock button checks
 * name, phone and email, then sends them with an optional WeChat id through
 * APIClient.enqueueWithRetry. Every path shows the loading overlay and hides it again on each
 * outcome.
 */
package com.renmebex.xzdc;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import android.app.Dialog;
import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.hbb20.CountryCodePicker;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountRecovery extends AppCompatActivity {

    final String TAG = this.getClass().getSimpleName();

    View loadingScreen;
    TextView recoveryMessage;
    EditText recoveryEmail, unlockName, unlockEmail, unlockPhone, unlockWechat;
    Button submit, unlockButton;
    RadioGroup radioGroup;
    RadioButton passwordRadio, activateRadio, loggedRadio;
    LinearLayout unlockForm, xzdcForm;
    CountryCodePicker phoneCCP;

    /**
     * Records which email request was last sent: 0 before any, 1 for password reset, 2 for
     * activation resend. The success dialog's confirm button reads it later, so it is set before
     * the call is enqueued; only 1 leads on to the verification-code screen.
     */
    int mode = 0;

    private static final String regex = "^[_a-z0-9-]+(\\.[_a-z0-9-]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)*(\\.[a-z]{2,})$";

    /**
     * Only the unlock form uses this check. It relies on the platform email pattern instead of the
     * regex above.
     */
    private static boolean isValidEmail(CharSequence target) {
        return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    /**
     * Shows the unlock result dialog with its optional checkbox hidden. A from value of 1 or 2
     * picks the message; any other value leaves the message as the layout defines it. The dialog
     * cannot be cancelled, so confirm is the only way out, and confirm also finishes this
     * activity. Only the unlock response path calls it, with 2.
     */
    final void showPopUpDialog(int from) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.popup_success);
        TextView title = dialog.findViewById(R.id.mood_display);
        TextView content = dialog.findViewById(R.id.mood_message);
        Button confirm = dialog.findViewById(R.id.confirm_button);

        CheckBox optional = dialog.findViewById(R.id.optional);
        optional.setVisibility(View.GONE);
        title.setText(R.string.account_recovery);
        confirm.setText(R.string.confirm);
        if (from == 1)
            content.setText(R.string.success_unlock);
        else if (from == 2)
            content.setText(R.string.success_unlock2);
        confirm.setOnClickListener(view -> {
            dialog.dismiss();
            finish();
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_recovery);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // Compiled once per onCreate and captured by the submit listener; capitals are accepted.
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);

        loadingScreen = findViewById(R.id.loading_screen);
        recoveryMessage = findViewById(R.id.recovery_message);
        recoveryEmail = findViewById(R.id.email);
        submit = findViewById(R.id.send_recovery_email);
        radioGroup = findViewById(R.id.select_choice);
        passwordRadio = findViewById(R.id.select_change_password);
        activateRadio = findViewById(R.id.select_activate_account);
        loggedRadio = findViewById(R.id.select_logged_out);
        xzdcForm = findViewById(R.id.xzdc_account_form);
        unlockForm = findViewById(R.id.unknown_account_form);
        phoneCCP = findViewById(R.id.CCP);
        unlockName = findViewById(R.id.unlockName);
        unlockEmail = findViewById(R.id.unlockEmail);
        unlockPhone = findViewById(R.id.unlockPhone);
        unlockWechat = findViewById(R.id.unlockWechat);
        unlockButton = findViewById(R.id.unlock_account);

        // On every choice change both forms are hidden and every input is cleared, so text typed
        // for one option is never sent with another; then the form for the new option is shown.
        radioGroup.setOnCheckedChangeListener((RadioGroup radioGroup, int id) -> {
            unlockForm.setVisibility(View.GONE);
            xzdcForm.setVisibility(View.GONE);
            recoveryEmail.setText(null);
            unlockName.setText(null);
            unlockEmail.setText(null);
            unlockPhone.setText(null);
            unlockWechat.setText(null);

            switch (id) {
                // Password reset and activation resend share the email form and differ only in the
                // message shown above it.
                case R.id.select_change_password:
                    xzdcForm.setVisibility(View.VISIBLE);
                    recoveryMessage.setText(R.string.password_reset_message);
                    break;
                case R.id.select_activate_account:
                    xzdcForm.setVisibility(View.VISIBLE);
                    recoveryMessage.setText(R.string.resend_message_2);
                    break;
                case R.id.select_logged_out:
                    xzdcForm.setVisibility(View.GONE);
                    unlockForm.setVisibility(View.VISIBLE);
                    break;
            }
            // The lambda parameter radioGroup shadows the field; both refer to the same group
            // here.
            Log.d(TAG, "Checked Radio: " + radioGroup.getCheckedRadioButtonId());
        });

        unlockButton.setOnClickListener((View v) -> {
            // Counts the three required fields that pass; the request is sent only when this
            // reaches 3.
            int validFields = 0;
            // The overlay is shown at once, and each failing check below starts hiding it again,
            // so an invalid form never leaves it up.
            Utils.animateView(loadingScreen, View.VISIBLE, 0.8f, 200);
            String name = unlockName.getText().toString().trim();
            String phone = unlockPhone.getText().toString().trim();
            String email = unlockEmail.getText().toString().trim();
            String wechat = unlockWechat.getText().toString().trim();

            // Every empty field is shaken instead of stopping at the first, so the user sees all
            // missing inputs together.
            if (TextUtils.isEmpty(name)) {
                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                YoYo.with(Techniques.Shake).playOn(unlockName);
            } else
                validFields++;
            if (TextUtils.isEmpty(phone)) {
                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                YoYo.with(Techniques.Shake).playOn(unlockPhone);
            } else
                validFields++;
            if (TextUtils.isEmpty(email)) {
                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                YoYo.with(Techniques.Shake).playOn(unlockEmail);
            } else if (!isValidEmail(email)) {
                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                Utils.makeFancyErrorToast(AccountRecovery.this, getString(R.string.invalid_email));
                YoYo.with(Techniques.Shake).playOn(unlockEmail);
            } else
                validFields++;

            // The WeChat id is optional; an empty value is sent as the literal "NIL" so the
            // request always carries this field.
            if (TextUtils.isEmpty(wechat)) {
                wechat = "NIL";
            }

            // All info provided
            if (validFields == 3) {
                String encodedTeam = "WGluZ1poaURldmVsb3BtZW50Q2VudHJl";
                String encodedUnlockToken = "QXBwcmVjaWF0aW9uRWR1Y2F0aW9u";
                // The picker's code, with its plus sign, is put in front of the typed number; for
                // instance code "+1" and input "5550100" give "+15550100".
                String codePhone = phoneCCP.getSelectedCountryCodeWithPlus();
                phone = codePhone.concat(phone);

                // The first two arguments are the constant strings above, and the last is the
                // fixed string "unknown".
                Call<String> call = APIClient.getUserService().submitUnlockUnknown(encodedTeam, encodedUnlockToken, name, email, phone, wechat, "unknown");
                // Goes through APIClient.enqueueWithRetry rather than the call's own enqueue,
                // unlike the email path below.
                APIClient.enqueueWithRetry(call, new Callback<String>() {
                    @Override
                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                        // The body is a plain string. "true" opens the success dialog; "false" and
                        // any other text show two different error toasts. A failed status or empty
                        // body counts as a server-call failure. Each branch hides the overlay.
                        if (response.isSuccessful() && response.body() != null) {
                            String resp = response.body();
                            switch (resp) {
                                case "true":
                                    showPopUpDialog(2);
                                    Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                                    break;
                                case "false":
                                    Utils.makeFancyErrorToast(AccountRecovery.this, getString(R.string.something_went_wrong));
                                    Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                                    break;
                                default:
                                    Utils.makeFancyErrorToast(AccountRecovery.this, getString(R.string.recovery_failed));
                                    Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                                    break;
                            }
                        } else {
                            Utils.makeFancyErrorToast(AccountRecovery.this, getString(R.string.server_call_failed));
                            Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                        }
                    }
                    @Override
                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                        Utils.makeFancyErrorToast(AccountRecovery.this, getString(R.string.server_call_failed));
                        Log.e(TAG, "onFailure: Submit Unlock Account FAILED", t);
                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                    }
                });
            }
        });

        submit.setOnClickListener(v -> {
            // Unlike the unlock form, this address is not trimmed, so a leading or trailing space
            // makes it fail the regex.
            String email = recoveryEmail.getText().toString();
            Matcher matcher = pattern.matcher(email);

            if (!matcher.matches())
                Toast.makeText(AccountRecovery.this, R.string.invalid_email, Toast.LENGTH_SHORT).show();
            else {
                Utils.animateView(loadingScreen, View.VISIBLE, 0.8f, 200);
                Call<ResponseBody> xzdcService = null;
                // The checked option decides which service call is made and which mode is recorded
                // for the success dialog.
                int selectedId = radioGroup.getCheckedRadioButtonId();

                if (selectedId == R.id.select_change_password) {
                    xzdcService = APIClient.getUserService().recoverAccount(email);
                    mode = 1;
                } else if (selectedId == R.id.select_activate_account) {
                    xzdcService = APIClient.getUserService().resendActivate(email);
                    mode = 2;
                }

                xzdcService.enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        // The body is read as a JSON object whose "response" field names the
                        // outcome. A body that is not valid JSON, or that lacks a field read
                        // below, throws JSONException; that is caught and only hides the overlay,
                        // with no message.
                        if (response.isSuccessful() && response.body() != null)
                            try {
                                JSONObject obj = new JSONObject(response.body().string());
                                String resp = obj.getString("response");

                                switch (resp) {
                                    case "success":
                                        // The user id is read only on success and is captured for
                                        // the verification-code screen.
                                        String userId = obj.getString("user_id");

                                        final Dialog dialog = new Dialog(AccountRecovery.this);
                                        dialog.setContentView(R.layout.popup_success);
                                        TextView title = dialog.findViewById(R.id.mood_display);
                                        TextView content = dialog.findViewById(R.id.mood_message);
                                        Button confirm = dialog.findViewById(R.id.confirm_button);
                                        CheckBox opt = dialog.findViewById(R.id.optional);

                                        opt.setVisibility(View.GONE);
                                        title.setText(R.string.account_recovery);
                                        content.setText(R.string.periphrastic_message);
                                        confirm.setText(R.string.confirm);

                                        // In password-reset mode, confirm opens VerificationCode
                                        // with the user id under the "user" extra. In either mode
                                        // the dialog closes and this activity finishes, so back
                                        // does not return here.
                                        confirm.setOnClickListener(view -> {
                                            if (mode == 1) {
                                                dialog.dismiss();
                                                Intent changePw = new Intent(AccountRecovery.this, VerificationCode.class);
                                                changePw.putExtra("user", userId);
                                                startActivity(changePw);
                                            }
                                            else {
                                                dialog.dismiss();
                                            }
                                            finish();
                                        });
                                        dialog.setCancelable(false);
                                        dialog.show();
                                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                                        Log.i(TAG, "RESET SUCCESS");
                                        break;
                                    // "failed" and "update" show the same system_failed toast and
                                    // differ only in the log line.
                                    case "failed":
                                        Toast.makeText(AccountRecovery.this, getString(R.string.system_failed), Toast.LENGTH_SHORT).show();
                                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                                        Log.i(TAG, "QUERY FAILED");
                                        break;
                                    case "update":
                                        Toast.makeText(AccountRecovery.this, getString(R.string.system_failed), Toast.LENGTH_SHORT).show();
                                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                                        Log.i(TAG, "QUERY UPDATE FAILED");
                                        break;
                                    case "none":
                                        Toast.makeText(AccountRecovery.this, getString(R.string.not_exist), Toast.LENGTH_SHORT).show();
                                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                                        Log.i(TAG, "NONE XZ ACCOUNT");
                                        break;
                                    // "null" here is a literal response text from the server, not
                                    // a Java null.
                                    case "null":
                                        Toast.makeText(AccountRecovery.this, getString(R.string.null_account), Toast.LENGTH_SHORT).show();
                                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                                        Log.i(TAG, "NULL ACCOUNT");
                                        break;
                                    // Any unlisted response text falls back to the system_failed_2
                                    // toast.
                                    default:
                                        Toast.makeText(AccountRecovery.this, getString(R.string.system_failed_2), Toast.LENGTH_SHORT).show();
                                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                                        Log.i(TAG, "SYSTEM FAILED");
                                }
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                            }
                        else {
                            Toast.makeText(AccountRecovery.this, R.string.server_call_failed, Toast.LENGTH_SHORT).show();
                            Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable e) {
                        Toast.makeText(AccountRecovery.this, "Error: Server Call Failure. " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "SERVER CALL FAILURE");
                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                    }
                });
            }
        });
    }
}
