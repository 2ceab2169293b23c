/*
 * Shows the order summary for one media item and hands it on to PaymentGateway. onCreate generates
 * a purchase ID and shows it with the media title and a fixed price of 10.0. It then builds a
 * Purchase from that ID, the stored user ID, the media ID and the price. Pressing Pay sends the
 * media and the purchase to the gateway and closes this screen.
 */
package com.renmebex.xzdc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmebex.xzdc.models.Media;
import com.renmebex.xzdc.models.Purchase;
import com.renmebex.xzdc.util.Utils;

public class PaymentDetails extends AppCompatActivity {
    private final String TAG= this.getClass().getSimpleName();
    TextView mediaTitle, payAmount, mediaID, purchaseID;
    Button payButton;
    Toolbar toolbar;
    TextView toolbarTitle;
    Media payMedia;
    String purID;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_payment_details);

        //Money View
        findViewById(R.id.currency_balance).setVisibility(View.GONE);

        purchaseID = findViewById(R.id.order_id);
        mediaTitle = findViewById(R.id.media_title);
        payAmount = findViewById(R.id.total_amt);
        payButton = findViewById(R.id.pay_button);
        toolbar = findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.payment_details);

        // user_id comes from the "LOGIN" preferences and is null when none is stored; the Purchase
        // carries it as is.
        SharedPreferences sharedPreferences = getSharedPreferences("LOGIN", 0);
        String userID = sharedPreferences.getString("user_id", null);

        // The launching intent must carry a "media" parcelable, since payMedia is dereferenced
        // below with no check.
        payMedia = getIntent().getParcelableExtra("media");

        //Generate Purchase ID
        purID= Utils.getSaltString();
        // A new ID is made on every onCreate, so recreating the screen, as on rotation, shows a
        // different order number.
        purchaseID.setText(purID);
        Log.i(TAG,"Purchase ID: "+purID);

        mediaTitle.setText(payMedia.getMediaTitle());
        //Media Price
        double price= 10.0;
        payAmount.setText(String.valueOf(price));

        Purchase purchase = new Purchase(purID, userID, payMedia.getMediaID(), null, price);

        payButton.setOnClickListener(view -> {
            Intent intent = new Intent(PaymentDetails.this, PaymentGateway.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("media", payMedia);
            bundle.putParcelable("purchase", purchase);
            intent.putExtras(bundle);
            // When this screen was started for a result, FORWARD_RESULT makes PaymentGateway
            // answer the original caller instead; finish then drops this screen from the back
            // stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
        });
    }
}
