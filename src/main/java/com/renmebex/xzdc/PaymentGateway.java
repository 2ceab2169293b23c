/*
 * Runs one payment from the choice of method to its outcome. onCreate reads what is being paid
 * for, works out the fee in cents and wires the pay button; a press cancels any open order and
 * calls createOrder, whose server answer goes to orderCreated, which stores the order and calls
 * handOff to open WeChat or the GKash page. handedOff marks that the user left, so onResume calls
 * checkPayment, and a "paid" record leads to paymentApproved, anything else to paymentFailed.
 * orderNo, method and payData are shared by these steps, and paid keeps onDestroy from cancelling
 * a paid order.
 */
package com.renmebex.xzdc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmebex.xzdc.adapters.PaymentGatewayAdapter;
import com.renmebex.xzdc.models.Media;
import com.renmebex.xzdc.models.PaymentMethod;
import com.renmebex.xzdc.models.Purchase;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;
import com.renmebex.xzdc.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Payment-method screen. TopUp starts it with "amount", "quantity" and "body" for a key top-up;
 * PaymentDetails with a "media" and its "purchase". Pay creates the order on the server and hands
 * it to WeChat Pay or GKash. When the user comes back, the server's payment record of the order
 * decides between PaymentApproved and PaymentFailed. An order left unpaid is closed when this
 * screen finishes.
 */
public class PaymentGateway extends AppCompatActivity {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Payment codes carried by each PaymentMethod; createOrder, handOff and cancelOrder compare
     * against them to pick the gateway.
     */
    static final String WECHAT = "WECHAT";
    static final String GKASH = "GKASH";
    // Same placeholder merchant API key that TopUp.createOrder signs with
    private static final String WX_API_KEY = "YOUR_API_KEY";

    TextView productDesc, totalAmt;
    Button payButton;
    Toolbar toolbar;
    View progressOverlay;
    PaymentGatewayAdapter adapter;
    /**
     * Created and registered with the app id in onCreate; handOff sends the WeChat pay request
     * through it.
     */
    IWXAPI api;

    /**
     * A non-null purchase means a media purchase, and media must then be set as well, because its
     * title becomes the body.
     */
    Media media;
    Purchase purchase;
    /**
     * amount is in currency units for display, fee is the same amount in cents for the gateways,
     * and quantity stays 0 for media purchases.
     */
    double amount;
    int quantity, fee;
    String body, currency;

    // The open order: its number, method, and WeChat prepay id or GKash page address
    String orderNo, payData;
    /**
     * method belongs to the open order and may differ from the row now selected; handedOff is true
     * from handOff until the next onResume, and paid turns true once the server reports the order
     * paid.
     */
    PaymentMethod method;
    boolean handedOff, paid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_gateway);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_chevron_left_24);
        // The back arrow finishes the screen, which also cancels an unpaid open order through
        // onDestroy.
        toolbar.setNavigationOnClickListener(v -> finish());
        productDesc = findViewById(R.id.product_desc);
        totalAmt = findViewById(R.id.total_amt);
        payButton = findViewById(R.id.pay_button);
        progressOverlay = findViewById(R.id.progress_overlay);

        Intent intent = getIntent();
        media = intent.getParcelableExtra("media");
        purchase = intent.getParcelableExtra("purchase");
        if (purchase != null) {
            amount = purchase.getAmount();
            body = media.getMediaTitle();
        } else {
            // Missing extras leave amount and quantity at 0, which gives a fee of 0.
            amount = intent.getDoubleExtra("amount", 0);
            quantity = intent.getIntExtra("quantity", 0);
            body = intent.getStringExtra("body");
        }
        // Both gateways take the amount in cents
        fee = (int) Math.round(amount * 100);
        currency = Utils.getCurrency(this);
        productDesc.setText(body);
        // The shown total is the currency from Utils followed by two decimals in the device
        // locale; paymentApproved and paymentFailed pass this same text on as "amount".
        totalAmt.setText(currency + String.format(Locale.getDefault(), "%.2f", amount));

        // The order of this list is the order shown; the adapter reports the row the user picks
        // through getSelected.
        List<PaymentMethod> methods = new ArrayList<>();
        methods.add(new PaymentMethod(R.drawable.ic_wechat_pay, getString(R.string.wechat_pay), false, WECHAT));
        methods.add(new PaymentMethod(R.drawable.ic_gkash, getString(R.string.gkash), false, GKASH));
        adapter = new PaymentGatewayAdapter(methods);
        RecyclerView recyclerView = findViewById(R.id.payment_methods);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // The WeChat API object is created and registered here, before any pay request can be
        // sent.
        api = WXAPIFactory.createWXAPI(this, BuildConfig.APP_ID, true);
        api.registerApp(BuildConfig.APP_ID);

        payButton.setOnClickListener(v -> {
            // Three cases: nothing chosen gives a warning; the same method with an order open
            // reuses that order without a new server call; anything else cancels the old order, if
            // any, before creating one, so at most one order is open.
            PaymentMethod selected = adapter.getSelected();
            if (selected == null) {
                Utils.makeFancyWarningToast(this, getString(R.string.select_payment_method));
            } else if (orderNo != null && selected == method) {
                // Pay again for the order already open
                handOff();
            } else {
                cancelOrder();
                method = selected;
                createOrder();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from WeChat (through WXPayEntryActivity) or from the GKash page
        if (handedOff) {
            // Cleared before the check, so a later resume without a new hand-off does not check
            // again.
            handedOff = false;
            checkPayment();
        }
    }

    @Override
    protected void onDestroy() {
        // isFinishing is false during a rotation or other recreation, which must keep the order
        // open; a paid order is never cancelled.
        if (isFinishing() && !paid) {
            cancelOrder();
        }
        super.onDestroy();
    }

    private void createOrder() {
        // The order number is made on the device and stored in orderNo only once the gateway
        // answer is usable, so a failed creation leaves no order to cancel.
        String outTradeNo = Utils.generateOrderNumber();
        String token = Utils.getTokenFromShared(this);
        String userId = Utils.getUserIdFromShared(this);
        // The overlay stays until orderCreated hides it, which it does on success and on every
        // failure.
        Utils.animateView(progressOverlay, View.VISIBLE, 0.8f, 200);

        if (WECHAT.equals(method.getPaymentCode())) {
            // The WeChat openid saved by a WeChat login; null (left out) for other accounts
            String openId = getSharedPreferences("LOGIN", 0).getString("open_id", null);
            Call<ResponseBody> call = APIClient.getUserService().createWXOrder(token, userId, body,
                    openId, outTradeNo, fee, quantity, currency);
            APIClient.enqueueWithRetry(call, new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    String prepayId = null;
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            // A missing prepay_id gives null, which orderCreated treats as a
                            // failed order.
                            prepayId = new JSONObject(response.body().string()).optString("prepay_id", null);
                        } catch (JSONException | IOException e) {
                            Log.e(TAG, "onResponse: WX Order Exception", e);
                        }
                    }
                    orderCreated(outTradeNo, prepayId);
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    Log.e(TAG, "onFailure: Create WX Order", t);
                    orderCreated(outTradeNo, null);
                }
            });
        } else {
            Call<String> call = APIClient.getUserService().createGKOrder(token, userId, body,
                    outTradeNo, fee, quantity, currency);
            APIClient.enqueueWithRetry(call, new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    // The answer is the address of the GKash payment page, anything else a failure
                    String page = response.isSuccessful() ? response.body() : null;
                    if (page == null || !page.startsWith("http")) {
                        orderCreated(outTradeNo, null);
                        return;
                    }
                    // The signed text is key, merchant id, order number, fee in cents and currency
                    // joined by semicolons and upper-cased before hashing; for order N1, fee 1999
                    // and currency C it ends in ";N1;1999;C", and the hash itself comes back in
                    // lower-case hex.
                    String signature = BuildConfig.GKASH_KEY + ";" + BuildConfig.GKASH_ID + ";"
                            + outTradeNo + ";" + fee + ";" + currency;
                    // appendQueryParameter encodes each value and adds it after any query the page
                    // address already carries.
                    orderCreated(outTradeNo, Uri.parse(page).buildUpon()
                            .appendQueryParameter("CID", BuildConfig.GKASH_ID)
                            .appendQueryParameter("v_cartid", outTradeNo)
                            .appendQueryParameter("v_amount", String.valueOf(fee))
                            .appendQueryParameter("v_currency", currency)
                            .appendQueryParameter("signature", SHA512(signature.toUpperCase()))
                            .build().toString());
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    Log.e(TAG, "onFailure: Create GK Order", t);
                    orderCreated(outTradeNo, null);
                }
            });
        }
    }

    /**
     * Hides the overlay, then either shows an error and stops, or records the new order and hands
     * off at once.
     */
    private void orderCreated(String outTradeNo, String data) {
        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
        if (data == null) {
            Utils.makeFancyErrorToast(this, getString(R.string.purchase_error));
            return;
        }
        orderNo = outTradeNo;
        payData = data;
        handOff();
    }

    private void handOff() {
        // Set before leaving, so the next onResume checks the payment even though neither the page
        // nor WeChat reports back here directly.
        handedOff = true;
        if (GKASH.equals(method.getPaymentCode())) {
            // The page opens in whatever app handles ACTION_VIEW for its address; no result comes
            // back, so only onResume notices the return.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(payData)));
            return;
        }
        PayReq req = new PayReq();
        req.appId = BuildConfig.APP_ID;
        req.partnerId = BuildConfig.MCH_ID;
        req.prepayId = payData;
        req.packageValue = "Sign=WXPay";
        // A fresh nonce and a timestamp in seconds on every hand-off, so paying again for the same
        // order sends a new request over the same prepay id.
        req.nonceStr = Utils.generateRandomString();
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // Signed as TopUp.createOrder signs: keys in order, the API key last, MD5 in upper case
        req.sign = TopUp.MD5("appid=" + req.appId + "&noncestr=" + req.nonceStr
                + "&package=" + req.packageValue + "&partnerid=" + req.partnerId
                + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
                + "&key=" + WX_API_KEY).toUpperCase();
        if (!api.sendReq(req)) {
            // WeChat is not installed: nothing will come back, so look at the order now
            Toast.makeText(this, getString(R.string.install_wx), Toast.LENGTH_SHORT).show();
            handedOff = false;
            checkPayment();
        }
    }

    /**
     * Asks the server about orderNo; the overlay shows until an answer or a failure arrives.
     */
    private void checkPayment() {
        Utils.animateView(progressOverlay, View.VISIBLE, 0.8f, 200);
        Call<ResponseBody> call = APIClient.getUserService().retrievePaymentRecord(
                Utils.getTokenFromShared(this), Utils.getUserIdFromShared(this), orderNo);
        APIClient.enqueueWithRetry(call, new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                JSONObject record = null;
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        record = new JSONObject(response.body().string());
                    } catch (JSONException | IOException e) {
                        Log.e(TAG, "onResponse: Payment Record Exception", e);
                    }
                }
                // "response" is the order's state: only "paid" approves it
                if (record != null && record.optString("response").equals("paid")) {
                    // The server's pay_date is shown when present, and the device time otherwise.
                    paymentApproved(record.optString("pay_date", now()));
                } else {
                    // A failed parse, an unsuccessful response and any other state all count as
                    // failure; the order stays open, so the user can pay again or pick another
                    // method.
                    paymentFailed();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Log.e(TAG, "onFailure: Payment Record", t);
                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                // A network failure only shows an error and keeps the screen and order as they
                // are, so a later pay press with the same method reuses the order.
                Utils.makeFancyErrorToast(PaymentGateway.this, getString(R.string.network_error_toast));
            }
        });
    }

    private void paymentApproved(String date) {
        // Set first, so the finish below does not cancel the order in onDestroy.
        paid = true;
        if (purchase != null) {
            // Media purchases are also recorded on the server; the answer is only logged, and the
            // screen moves on without waiting for it.
            Call<ResponseBody> call = APIClient.getUserService().insertPurchaseRecord(
                    Utils.getTokenFromShared(this), Utils.getUserIdFromShared(this),
                    purchase.getMediaID(), purchase.getPurchaseID(), amount);
            APIClient.enqueueWithRetry(call, new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    Log.d(TAG, "onResponse: Insert Purchase Record " + response.code());
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    Log.e(TAG, "onFailure: Insert Purchase Record", t);
                }
            });
        }
        Intent intent = new Intent(this, PaymentApproved.class);
        intent.putExtra("order", orderNo);
        intent.putExtra("product", body);
        intent.putExtra("amount", totalAmt.getText().toString());
        intent.putExtra("payment_method", method.getPaymentName());
        intent.putExtra("date", date);
        intent.putExtra("quantity", quantity);
        startActivity(intent);
        // RESULT_OK tells the starting screen the payment went through, and finish closes this
        // screen behind PaymentApproved.
        setResult(RESULT_OK);
        finish();
    }

    private void paymentFailed() {
        Intent intent = new Intent(this, PaymentFailed.class);
        intent.putExtra("order", orderNo);
        // code is read from WXPayEntryActivity; only the user-cancel code shows as cancelled, any
        // other value as unpaid, and this screen stays open under PaymentFailed with its order
        // kept.
        intent.putExtra("status", getString(WXPayEntryActivity.code == BaseResp.ErrCode.ERR_USER_CANCEL
                ? R.string.payment_cancelled : R.string.payment_unpaid));
        intent.putExtra("amount", totalAmt.getText().toString());
        intent.putExtra("payment_method", method.getPaymentName());
        intent.putExtra("date", now());
        startActivity(intent);
    }

    private void cancelOrder() {
        // Returns at once without an open order, so callers may call it whether or not one exists.
        if (orderNo == null) {
            return;
        }
        String token = Utils.getTokenFromShared(this);
        String userId = Utils.getUserIdFromShared(this);
        // Picks the cancel call by the order's own method, which relies on callers running this
        // before method changes, as the pay button does.
        Call<String> call = WECHAT.equals(method.getPaymentCode())
                ? APIClient.getUserService().cancelWXOrder(token, userId, orderNo)
                : APIClient.getUserService().cancelGKOrder(token, userId, orderNo);
        APIClient.enqueueWithRetry(call, new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                Log.d(TAG, "onResponse: Cancel Order " + response.body());
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Log.e(TAG, "onFailure: Cancel Order", t);
            }
        });
        // Cleared without waiting for the server, so a later pay press starts a new order and a
        // second cancel of the same order is skipped.
        orderNo = null;
    }

    private static String now() {
        // Device local time as yyyy-MM-dd HH:mm:ss, used wherever the server gives no date.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    //  SHA-512 hash for the GKash signature
    private static String SHA512(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
