/*
 * Shows a receipt for a failed payment. It fills the order, status, amount, method and date from
 * intent extras, resets the static code on WXPayEntryActivity to 0, and closes when Done is
 * pressed.
 */
package com.renmebex.xzdc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renmebex.xzdc.wxapi.WXPayEntryActivity;

public class PaymentFailed extends AppCompatActivity {

    TextView orderID, mStatus, payMethod, payDate, totalAmt;
    Button doneButton;
    View progressOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_payment_failed);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Runs on each creation, matching the reset PaymentApproved performs.
        WXPayEntryActivity.code = 0;
        progressOverlay = findViewById(R.id.progress_overlay);

        payDate = findViewById(R.id.pay_date);
        orderID = findViewById(R.id.order_id);
        mStatus = findViewById(R.id.status_desc);
        payMethod = findViewById(R.id.pay_method);
        totalAmt = findViewById(R.id.total_amt);
        doneButton = findViewById(R.id.done);

        // Any missing extra comes back null, and the matching field shows blank.
        Intent intent = getIntent();
        String order = intent.getStringExtra("order");
        String status = intent.getStringExtra("status");
        String amount = intent.getStringExtra("amount");
        String payment_method = intent.getStringExtra("payment_method");
        String date = intent.getStringExtra("date");

        orderID.setText(order);
        mStatus.setText(status);
        totalAmt.setText(amount);
        payMethod.setText(payment_method);
        payDate.setText(date);
        doneButton.setOnClickListener(view -> finish());
    }
}
