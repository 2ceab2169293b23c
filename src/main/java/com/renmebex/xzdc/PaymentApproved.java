/*
 * Shows a receipt for an approved payment and, behind it, brings the user's server-side balances
 * up to date. onCreate fills the receipt from intent extras. On first creation with a positive
 * quantity it also posts a top-up, and a "true" reply leads to retrieveUserCurrency, which caches
 * fresh currency data in shared preferences. onStart separately checks the redeemer flag and, if
 * it is set, asks the server for the referral reward, showing a countdown dialog and refreshing
 * the currency on success. All three requests go through APIClient.enqueueWithRetry, and the
 * reward and currency callbacks share the progress overlay.
 */
package com.renmebex.xzdc;

import retrofit2.Response;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.renmebex.xzdc.models.Media;
import com.renmebex.xzdc.models.Purchase;
import com.renmebex.xzdc.models.UserCurrency;
import com.renmebex.xzdc.retrofit.APIClient;
import android.os.CountDownTimer;
import com.renmebex.xzdc.util.Utils;
import com.renmebex.xzdc.wxapi.WXPayEntryActivity;

public class PaymentApproved extends AppCompatActivity {
    private final String TAG= this.getClass().getSimpleName();
    /**
     * Holds the last currency decoded in retrieveUserCurrency; it stays null until that reply
     * arrives, or when decoding yields null.
     */
    UserCurrency currency;
    Media parseMedia;
    String purID;
    Purchase purchase;

    TextView orderID, productDesc, payMethod, payDate, totalAmt;
    Button doneButton;
    View progressOverlay;

    /**
     * Number of units to top up, read from the "quantity" extra; it is 0 when the extra is
     * missing, which skips the top-up.
     */
    int quantity;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_payment_approved);
        // Resets the shared static code on WXPayEntryActivity to 0 each time this screen is
        // created.
        WXPayEntryActivity.code = 0;
        progressOverlay = findViewById(R.id.progress_overlay);

        payDate = findViewById(R.id.pay_date);
        orderID = findViewById(R.id.order_id);
        productDesc = findViewById(R.id.product_desc);
        payMethod = findViewById(R.id.pay_method);
        totalAmt = findViewById(R.id.total_amt);
        doneButton = findViewById(R.id.done);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        Intent intent = getIntent();
        String order = intent.getStringExtra("order");
        String mProduct = intent.getStringExtra("product");
        String amount = intent.getStringExtra("amount");
        String payment_method = intent.getStringExtra("payment_method");
        String date = intent.getStringExtra("date");
        quantity = intent.getIntExtra("quantity", 0);
        // savedInstanceState is null only on first creation, so a rotation or restore rebuilds the
        // receipt without posting the top-up a second time; a quantity of 0 also skips it.
        if (savedInstanceState == null && quantity > 0) topUp(quantity);

        orderID.setText(order);
        productDesc.setText(mProduct);
        totalAmt.setText(amount);
        payMethod.setText(payment_method);
        payDate.setText(date);
        doneButton.setOnClickListener(view -> finish());
    }

    /**
     * Fetches the currency for userID and token, and caches it with saveUserCurrencyToSharedPref
     * when the body decodes to a non-null value. The overlay is hidden after a decoded body, a
     * null body or a network failure; a non-2xx reply skips both inner branches, so it shows no
     * toast and leaves the overlay as it is.
     */
    private void retrieveUserCurrency(String userID, String token) {
        retrofit2.Call<UserCurrency> call = APIClient.getUserService().retrieveUserCurrency(userID, token);
        retrofit2.Callback<UserCurrency> functionCall = new retrofit2.Callback<UserCurrency>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<UserCurrency> call, @NonNull Response<UserCurrency> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The body is non-null at this point, but the decoder can still return
                        // null, hence the second check before saving.
                        currency = Utils.loadUserCurrencyFromServer(response);
                        if (currency != null) {
                            Utils.saveUserCurrencyToSharedPref(PaymentApproved.this, currency);
                        } else {
                            Utils.makeFancyErrorToast(PaymentApproved.this,"Error: User Data Null");
                            Log.d(TAG, "onResponse: User Currency Data Null");
                        }
                        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                    } else {
                        Toast.makeText(PaymentApproved.this, "Error on Retrieve User Currency response body.", Toast.LENGTH_SHORT).show();
                        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                        Log.d(TAG, "onResponse: User Currency Null Body");
                    }
                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<UserCurrency> call, @NonNull Throwable t) {
                Toast.makeText(PaymentApproved.this, "Retrieve User Currency Failure: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e(TAG, "Retrieve User Currency Failure: " + t.getMessage());
                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
            }
        };
        APIClient.enqueueWithRetry(call, functionCall);
    }

    /**
     * Sends a top-up record for quantity units with the stored token and user ID. Only a body of
     * exactly "true" chains to retrieveUserCurrency. Any other body, a null body, an HTTP error or
     * a network failure is only logged, so balances aren't refreshed and nothing is shown to the
     * user.
     */
    private void topUp(int quantity){
        String token = Utils.getTokenFromShared(this);
        String userId = Utils.getUserIdFromShared(this);

        retrofit2.Call<String> call = APIClient.getUserService().topUpKeysRecord(
                token,
                userId,
                quantity);
        retrofit2.Callback<String> functionCall = new retrofit2.Callback<String>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<String> call, @NonNull Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The String switch compares with equals, so a body such as "True" or
                        // "true " falls to default.
                        switch (response.body()) {
                            case "true":
                                Log.d(TAG, "onResponse: TOP UP KEYS SUCCESS");
                                //Get the User currency
                                retrieveUserCurrency(Utils.getUserIdFromShared(getApplicationContext()),
                                        Utils.getTokenFromShared(getApplicationContext()));
                                break;
                            default:
                                Log.d(TAG, "onResponse: TOP UP KEYS FAILED");
                                break;
                        }

                    }
                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<String> call, @NonNull Throwable t) {
                Log.e(TAG, "onFailure: TOP UP KEYS ERROR", t);
            }
        };
        APIClient.enqueueWithRetry(call, functionCall);
    }

    /**
     * Runs on every start, including a return from another screen. The reward request therefore
     * repeats on each start until a "true" reply clears the redeemer flag; every other outcome
     * leaves the flag set.
     */
    @Override
    protected void onStart(){
        super.onStart();

        String token = Utils.getTokenFromShared(this);
        String userId = Utils.getUserIdFromShared(this);

        //Check for redeemer, if true contact server to add reward
        boolean isRedeemer = Utils.getUserRedeemerFlag(this);
        if(isRedeemer){
            // Shows the overlay before the request; the handled reply branches below each hide it
            // again.
            Utils.animateView(progressOverlay, View.VISIBLE, 0.8f, 200);
            retrofit2.Call<String> call = APIClient.getUserService().updateReferralReward(token, userId);
            retrofit2.Callback<String> functionCall = new retrofit2.Callback<String>() {
                @Override
                public void onResponse(@NonNull retrofit2.Call<String> call, @NonNull Response<String> response) {
                    if(response.isSuccessful()) {
                        if (response.body() != null) {
                            switch (response.body()) {
                                case "true":
                                    Log.d(TAG, "onResponse: Process Reward SUCCESS");
                                    // Clearing the flag only here, on success, is what stops later
                                    // starts from asking again.
                                    Utils.setUserRedeemerFlag(PaymentApproved.this, false);
                                    Utils.makeFancySuccessToast(PaymentApproved.this, getString(R.string.server_process_reward));
                                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);

                                    //Send a dialog that Free XZ Keys added to your account
                                    Dialog dialog = new Dialog(PaymentApproved.this);
                                    dialog.setContentView(R.layout.dialog_2_yes);
                                    TextView dialogText = dialog.findViewById(R.id.dialog_text);
                                    TextView dialogTimer = dialog.findViewById(R.id.dialog_timer);
                                    dialogText.setText(R.string.xz_keys_from_referral);
                                    Button yes = dialog.findViewById(R.id.yes);
                                    yes.setText(R.string.ok);
                                    Button no = dialog.findViewById(R.id.no);
                                    // Both buttons start hidden and the timer shows instead, so
                                    // with setCancelable(false) the dialog can't be closed until
                                    // the countdown reveals OK.
                                    dialogTimer.setVisibility(View.VISIBLE);
                                    no.setVisibility(View.GONE);
                                    yes.setVisibility(View.GONE);
                                    // The first tick gets about 5500 ms, shown as 5 because the
                                    // int division truncates; later ticks count down each second,
                                    // and onFinish swaps the timer for the OK button.
                                    new CountDownTimer(5500, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            dialogTimer.setText(String.valueOf((int) (millisUntilFinished / 1000)));
                                        }
                                        @Override
                                        public void onFinish() {
                                            dialogTimer.setVisibility(View.GONE);
                                            yes.setVisibility(View.VISIBLE);
                                        }
                                    }.start();
                                    yes.setOnClickListener(v -> dialog.dismiss());
                                    dialog.setCancelable(false);
                                    // Done may have closed the screen before this reply came.
                                    if (!isFinishing() && !isDestroyed()) dialog.show();

                                    //Get the User currency
                                    retrieveUserCurrency(Utils.getUserIdFromShared(getApplicationContext()),
                                            Utils.getTokenFromShared(getApplicationContext()));

                                    break;
                                // "false" and "failed" leave the redeemer flag set, so the request
                                // runs again on the next start.
                                case "false":
                                    Log.d(TAG, "onResponse: Process Reward INVALID");
                                    Utils.makeFancyWarningToast(PaymentApproved.this, getString(R.string.server_process_reward_invalid));
                                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);

                                    break;
                                case "failed":
                                    Log.d(TAG, "onResponse: Process Reward QUERY FAILED");
                                    Utils.makeFancyWarningToast(PaymentApproved.this, getString(R.string.server_process_reward_failed));
                                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);

                                    break;
                            }
                        } else {
                            Log.d(TAG, "onResponse: Process Reward NULL Body");
                            Utils.makeFancyWarningToast(PaymentApproved.this, getString(R.string.server_process_reward_null));
                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                        }
                    } else {
                        // An HTTP error reuses the "failed" message, so the user can't tell it
                        // apart from a server-side query failure.
                        Log.d(TAG, "onResponse: Process Reward HTTP " + response.code());
                        Utils.makeFancyWarningToast(PaymentApproved.this, getString(R.string.server_process_reward_failed));
                        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                    }
                }

                @Override
                public void onFailure(@NonNull retrofit2.Call<String> call, @NonNull Throwable t) {
                    Log.e(TAG, "onFailure: Update Referral Reward", t);
                    Utils.makeFancyErrorToast(PaymentApproved.this, "Server failed to process reward: " + t.getMessage());
                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                }
            };
            APIClient.enqueueWithRetry(call, functionCall);
        }
    }
}
