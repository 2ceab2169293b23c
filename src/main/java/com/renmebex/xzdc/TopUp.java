/*
 * Lets the user pick a top-up, either one of five fixed cards or a custom whole number up to 500.
 * It then opens PaymentGateway with the amount, quantity, a body string and the User. For fixed
 * cards, amount and quantity are the same number (10, 20, 30, 50 or 100), and the custom dialog
 * uses the typed integer for both. createOrder, sortbykey and MD5 build key-sorted,
 * ampersand-joined parameter strings and hash them.
 */
package com.renmebex.xzdc;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TopUp extends AppCompatActivity {
    CardView tenCard, twentyCard, thirtyCard, fiftyCard, hundCard, customCard;
    TextView price10, price20, price30, price50, price100, currencyNotice;
    Toolbar toolbar;
    final double ten = 10.00;
    final double twenty = 20.00;
    final double thirty = 30.00;
    final double fifty = 50.00;
    final double hundred = 100.00;
    /**
     * Shared across clicks: each card overwrites it. The custom dialog keeps the previous value
     * when the typed text cannot be parsed.
     */
    int quantity = 0;
    Currency money;
    User user;
    Button payButton;
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Puts the order fields into a TreeMap so they iterate in ascending key order, then builds two
     * strings from them. The first joins raw key=value pairs with "&", appends a key parameter and
     * takes the uppercase MD5. The second URL-encodes each value before hashing. For example,
     * {a=1, b=x y} gives "a=1&b=x y" for the first and "a=1&b=x+y" for the second.
     */
    private void createOrder() {
        //  STEP 1: GENERATE RANDOM STRING
        String randomStr = Utils.generateRandomString();
        Log.i(TAG, "createOrder: Random " + randomStr);

        //  STEP 2: GENERATE ORDER NUMBER
        String orderNo = Utils.generateOrderNumber();
        Log.i(TAG, "createOrder: Order " + orderNo);

        //  STEP 3: GET SAVED IP ADDRESS
        String IP = Utils.getIPAddSharedPref(this);
        Log.i(TAG, "createOrder: IP " + IP);

        //  STEP 4: BUILD SORTED ORDER PARAMETERS
        Map<String, String> packageParams = new TreeMap<>();
        Map<String, String> signParams = new TreeMap<>();
        packageParams.put("appid", "YOUR_WECHAT_APP_ID");
        packageParams.put("mch_id", "YOUR_MERCHANT_ID");
        packageParams.put("nonce_str", randomStr);
        packageParams.put("body", "Example-Test Body");
        packageParams.put("version", "1.0");
        packageParams.put("detail", "{\"goods_detail\":[{ \"wxpay_goods_id \":\"1799\"}]}");
        packageParams.put("out_trade_no", orderNo);
        packageParams.put("fee_type", "CNY");
        packageParams.put("total_fee", String.valueOf(100));
        packageParams.put("spbill_create_ip", IP);
        packageParams.put("notify_url","https://pay.example/wxpay/notify.php");

        //  * ********* App测试，需要传入以下参数 ********  *
        packageParams.put("trade_type","APP");

        // STEP 5: CONVERT PARAMETERS TO STRING BUILDER STRING
        StringBuilder v = new StringBuilder();
        for (Map.Entry<String, String> entry : packageParams.entrySet()) {
            v.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // Drops the trailing "&" left by the loop. The map always has entries here, so the builder
        // is never empty.
        v.deleteCharAt(v.length() - 1);
        Log.i(TAG, "createOrder: POST " + v);

        //  *********** postData ***********  *
        String post_data = MD5(v + "&key=YOUR_API_KEY").toUpperCase();
        Log.i(TAG, "createOrder: POST SIGN " + post_data);

        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (String key : packageParams.keySet()) {
            try {
                // The counter puts "&" before every pair except the first, so this string has no
                // trailing separator to trim.
                if (i == 0) {
                    // Only values are URL-encoded, and keys go in as they are. UTF-8 is a
                    // guaranteed charset, so the catch below does not run for this encoding name.
                    sb.append(key).append("=").append(URLEncoder.encode(packageParams.get(key), StandardCharsets.UTF_8.toString()));
                } else {
                    sb.append("&").append(key).append("=").append(URLEncoder.encode(packageParams.get(key), StandardCharsets.UTF_8.toString()));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            i++;
        }
        Log.i(TAG, "createOrder: SB " + sb);
        String newPost = MD5(sb + "&key=YOUR_API_KEY").toUpperCase();
        Log.i(TAG, "createOrder: SB SIGN " + newPost);
    }

    private void goToPaymentMethod(double total, int quantity) {
        // For example, quantity 20 gives the payment_body_pre text followed by "20".
        String body = getString(R.string.payment_body_pre) + quantity;
        Intent intent = new Intent(this, PaymentGateway.class);
        intent.putExtra("amount", total);
        intent.putExtra("quantity", quantity);
        intent.putExtra("body", body);
        intent.putExtra("user", user);
        startActivity(intent);
    }

    /**
     * Returns a LinkedHashMap whose insertion order is the ascending key order, so iterating it
     * gives sorted keys even though the declared type is HashMap. Each pair is also printed to
     * standard output.
     */
    public static HashMap<String, String> sortbykey(HashMap<String, String> unsorteddata) {
        // Create a list from elements of HashMap
        List<String> list = new ArrayList<String>(unsorteddata.keySet());

        // Sort the keys
        Collections.sort(list);
        HashMap<String, String> temp = new LinkedHashMap<String, String>();
        for (String key : list) {
            System.out.println("Key = " + key + ", Value = " + unsorteddata.get(key));
            temp.put(key, unsorteddata.get(key));
        }
        return temp;
    }

    //  MD5 hash assistance
    public static String MD5(String md5) {
        try {
            java.security.MessageDigest md;
            //  use MD5 hash algorithm
            md = java.security.MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : array) {
                sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_up);

        //  Get user data from intent
        user = getIntent().getParcelableExtra("user");

        tenCard = findViewById(R.id.tenCard);
        twentyCard = findViewById(R.id.twentyCard);
        thirtyCard = findViewById(R.id.thirtyCard);
        fiftyCard = findViewById(R.id.fiftyCard);
        hundCard = findViewById(R.id.hundredCard);
        customCard = findViewById(R.id.customCard);

        price10 = findViewById(R.id.payPrice_10);
        price20 = findViewById(R.id.payPrice_20);
        price30 = findViewById(R.id.payPrice_30);
        price50 = findViewById(R.id.payPrice_50);
        price100 = findViewById(R.id.payPrice_100);
        currencyNotice = findViewById(R.id.currencyNotice);

        //  Remove app name from title
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        /* Create Toolbar*/
        toolbar = findViewById(R.id.account_settings_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_chevron_left_24);
        toolbar.setNavigationOnClickListener(v -> finish());

        //  Get saved user's currency
        String currency = Utils.getCurrency(this);

        // The saved currency code "CNY" selects currency_usd_notice; any other value shows the
        // default notice.
        if (currency.equals("CNY")) {
            currencyNotice.setText(R.string.currency_usd_notice);
        } else {
            currencyNotice.setText(R.string.currency_default_notice);
        }

        // Concatenating a double uses Double.toString, so 10.00 is shown as "10.0". With currency
        // "CNY" the first card reads "CNY10.0".
        String ten_str = currency + ten;
        String twenty_str = currency + twenty;
        String thirty_str = currency + thirty;
        String fifty_str = currency + fifty;
        String hundred_str = currency + hundred;

        price10.setText(ten_str);
        price20.setText(twenty_str);
        price30.setText(thirty_str);
        price50.setText(fifty_str);
        price100.setText(hundred_str);

        tenCard.setOnClickListener(v -> {
            // Fixed cards use the same number for price and quantity.
            double total = ten;
            quantity = 10;
            goToPaymentMethod(total, 10);
        });
        twentyCard.setOnClickListener(v -> {
            double total = twenty;
            quantity = 20;
            goToPaymentMethod(total, 20);
        });
        thirtyCard.setOnClickListener(v -> {
            double total = thirty;
            quantity = 30;
            goToPaymentMethod(total, 30);
        });
        fiftyCard.setOnClickListener(v -> {
            double total = fifty;
            quantity = 50;
            goToPaymentMethod(total, 50);
        });
        hundCard.setOnClickListener(v -> {
            double total = hundred;
            quantity = 100;
            goToPaymentMethod(total, 100);
        });
        customCard.setOnClickListener(v -> {
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.custom_amount_layout);
            Button confirmButton = dialog.findViewById(R.id.amountDialogConfirm);
            Button cancelButton = dialog.findViewById(R.id.amountDialogCancel);
            EditText customAmount = dialog.findViewById(R.id.amountDialogEditText);
            TextView infoText = dialog.findViewById(R.id.amountDialogTextView);
            infoText.setText(Utils.getCurrency(this) + "1.00");
            confirmButton.setOnClickListener(v2 -> {
                String amount = customAmount.getText().toString();
                try {
                    // A parse failure leaves quantity as it was, for example 20 from an earlier
                    // card click, and the checks below then test that old value.
                    quantity = Integer.parseInt(amount);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Log.e(TAG, "onClick: Custom Amount Error ", e);
                }
                // Values above 500, for example 600, only show a warning and keep the dialog open.
                // Empty text falls through to the last branch.
                if (quantity > 500) {
                    Log.d(TAG, "Custom amount: " + quantity);
                    Utils.makeFancyWarningToast(dialog.getContext(), getString(R.string.payment_max_warn));
                } else if (!amount.isEmpty()) {
                    try {
                        // Parses the text again to get the amount, so "25" gives a total of 25.0
                        // with quantity 25.
                        double total = Integer.parseInt(amount);
                        goToPaymentMethod(total, quantity);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "onClick: Custom Amount Error ", e);
                    }
                    // The dialog is dismissed after the attempt even if parsing threw and no
                    // payment screen was opened.
                    dialog.dismiss();
                } else {
                    Utils.makeFancyWarningToast(dialog.getContext(), getString(R.string.top_up_dialog_warning));
                }
            });
            cancelButton.setOnClickListener(v3 -> dialog.cancel());
            dialog.create();
            // Back presses and outside touches do not close the dialog. Only the cancel button or
            // an accepted confirm closes it.
            dialog.setCancelable(false);
            dialog.show();
        });
    }
}
