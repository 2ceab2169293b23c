/*
 * Shows a read-only receipt for one top-up. onCreate reads the TopUpTransaction passed in the
 * launching intent under "topup" once and copies its fields into five text views. The toolbar's
 * back icon simply finishes the activity.
 */
package com.renmebex.xzdc;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmebex.xzdc.models.TopUpTransaction;

import java.util.Locale;

public class PurchaseReceipt extends AppCompatActivity {

    TextView payDate, orderID, orderItem, payMethod, payAmount;
    TopUpTransaction topUpTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_receipt);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> finish());

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        payDate = findViewById(R.id.text_date);
        orderID = findViewById(R.id.text_order_id);
        orderItem = findViewById(R.id.text_item_name);
        payMethod = findViewById(R.id.text_pay_method);
        payAmount = findViewById(R.id.text_amount);

        Intent intent = getIntent();
        // The caller must put a TopUpTransaction under "topup", because every getter below is
        // called on this object.
        topUpTransaction = intent.getParcelableExtra("topup");

        String orderIdString = topUpTransaction.getOrder_id();
        String itemName = topUpTransaction.getItem_desc();
        // The currency is prefixed with no space, and the total is rounded to two decimals in the
        // device locale; e.g. "$" and 12.5 give "$12.50", and a comma-decimal locale gives
        // "$12,50".
        String amount = topUpTransaction.getPay_currency() + String.format(Locale.getDefault(),
                "%.2f", topUpTransaction.getTotal_amount());
        String paymentMethod = topUpTransaction.getPay_method();
        String date = topUpTransaction.getPay_date();

        payDate.setText(date);
        orderID.setText(orderIdString);
        orderItem.setText(itemName);
        payMethod.setText(paymentMethod);
        payAmount.setText(amount);
    }
}
