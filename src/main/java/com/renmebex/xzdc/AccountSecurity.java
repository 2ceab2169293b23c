/*
 * Shows the user's phone and email and routes taps to password, email and phone editing according
 * to the stored account type. onCreate reads the user parcel from the launching intent and the
 * phone, email and account type from the "USER" preferences, and picks the email icon from the
 * user's verified flag. The edit screens start through one result launcher; an OK result only sets
 * a flag, and the next onResume re-reads phone and email from preferences into both the views and
 * the user object, then clears the flag.
 */
package com.renmebex.xzdc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.renmebex.xzdc.models.User;

public class AccountSecurity extends androidx.appcompat.app.AppCompatActivity {

    private final String TAG = this.getClass().getSimpleName();

    CardView password, phone, email;
    Toolbar toolbar;
    ImageView emailStatus;
    TextView phoneT, emailT;
    User user;


    /**
     * Set by the edit launcher on an OK result and consumed by onResume, carrying the request to
     * refresh across the return to this screen.
     */
    private boolean reloadInfo = false;
    private static final int EDIT_CODE = 10002;


    /**
     * EditEmail and EditPhone both launch through this one launcher, so an OK from either triggers
     * the same reload of phone and email; any other result code leaves the shown values as they
     * were.
     */
    androidx.activity.result.ActivityResultLauncher<Intent> editInfo = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), result1 -> {
                if (result1.getResultCode() == RESULT_OK) {
                    reloadInfo = true;
                    Log.d(TAG, "onActivityResult: Called");
                }
            });

    @Override
    protected void onResume() {
        super.onResume();
        if (reloadInfo) {
            reloadProfileInfo();
        }
        // Cleared on every resume, so each OK result causes at most one reload and a later resume
        // without a new result leaves the views untouched.
        reloadInfo = false;
    }

    /**
     * Takes phone and email from preferences rather than from the edit result, so the edit screens
     * must have written the new values there; a missing key yields null, which is stored on the
     * user and shown as empty text.
     */
    private void reloadProfileInfo() {

        SharedPreferences prefs = getSharedPreferences("USER",
                Context.MODE_PRIVATE);
        String prefEmail = prefs.getString("email", null);
        String prefPhone = prefs.getString("phone", null);

        Log.i(TAG, "PrefPhone: " +prefPhone);
        Log.i(TAG, "PrefEmail: " +prefEmail);


        // Updating the user object as well keeps later edit launches, which are handed this same
        // object, in step with what is shown.
        user.setEmail(prefEmail);
        user.setTelephone(prefPhone);

        phoneT.setText(prefPhone);
        emailT.setText(prefEmail);
        Log.i(TAG, "UserPhone: " + user.getTelephone() + "reloadProfileInfo");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);
        password = findViewById(R.id.cv_change_password);
        phone = findViewById(R.id.cv_phone_number);
        email = findViewById(R.id.cv_email_address);
        emailStatus = findViewById(R.id.img_email_verified);
        phoneT = findViewById(R.id.tv_user_phone);
        emailT = findViewById(R.id.tv_user_email);

        toolbar = findViewById(R.id.toolbar_as);
        toolbar.setNavigationIcon(R.drawable.ic_sharp_arrow_back_24);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());


        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        user = getIntent().getParcelableExtra("user");

        SharedPreferences prefs = getSharedPreferences("USER",
                Context.MODE_PRIVATE);
        // These are read once and captured by the click handlers below, so a later change to the
        // account type in preferences is not seen until the screen is recreated.
        final String prefPhone = prefs.getString("phone", null);
        final String prefEmail = prefs.getString("email", null);
        final String accountType = prefs.getString("account_type", null);


        int verifiedEmail = user.getVerified_email();
        Log.i(TAG, "Verified Email: " +verifiedEmail);
        Log.i(TAG, "UserPhone: " + user.getTelephone() + "onCreate");
        
        
        // The text comes from preferences, not from the user parcel, the same source
        // reloadProfileInfo uses.
        phoneT.setText(prefPhone);
        emailT.setText(prefEmail);

        // Only the value 1 counts as verified; any other value shows the info icon.
        if (verifiedEmail == 1) {
            emailStatus.setImageResource(R.drawable.ic_outline_verified_24);
        } else {
            emailStatus.setImageResource(R.drawable.ic_baseline_info_blue_24);
        }


        // Only accounts of type XZDC can change a password, through VerifyPassword; every other
        // type gets a toast.
        password.setOnClickListener(v -> {
            if (accountType.equals("XZDC")) {
                startActivity(new Intent(this, VerifyPassword.class));
            } else {
                Toast.makeText(this, R.string.cant_change_password, Toast.LENGTH_SHORT).show();
            }
        });

        // XZDC accounts get a notice dialog, GOOGLE accounts get a toast, and any other account
        // type opens EditEmail with the user attached.
        email.setOnClickListener(v -> {
            if (accountType.equals("XZDC")) {
                Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.dialog_unable_modify);
                TextView title = dialog.findViewById(R.id.tv_dialog_title);
                TextView message = dialog.findViewById(R.id.tv_dialog_message);
                Button comprehend = dialog.findViewById(R.id.btn_comprehend);
                CheckBox dontShowAgain = dialog.findViewById(R.id.checkBox);
                // The shared dialog layout has a checkbox that this notice does not use, so it is
                // hidden.
                dontShowAgain.setVisibility(View.GONE);

                title.setText(R.string.baseline_info_outline_blue);
                message.setText(R.string.xzdc_modify_oto_warning);
                comprehend.setText(R.string.ok);

                comprehend.setOnClickListener(v1 -> dialog.dismiss());
                // Not cancelable, so only the OK button closes the notice.
                dialog.setCancelable(false);
                dialog.show();
            } else if (accountType.equals("GOOGLE")) {
                Toast.makeText(this,
                        R.string.google_cant_modify_baseline_outline_info,
                        Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this,
                        EditEmail.class);
                intent.putExtra("user", user);
                editInfo.launch(intent);
            }
        });

        // Phone edits open EditPhone for every account type, with no account check.
        phone.setOnClickListener(v ->{

            Intent intent = new Intent(this,
                    EditPhone.class);
            intent.putExtra("user", user);
            editInfo.launch(intent);

        });
    }
}
