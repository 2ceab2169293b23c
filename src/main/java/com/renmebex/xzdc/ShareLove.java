/*
 * Shows the user's referral code and flower balance, both read from the User and UserCurrency
 * parcelables in the launching intent. The user can copy the code or share an invitation message.
 * Both actions read the code back from the shareCode TextView, trimmed, rather than from the User
 * object.
 */
package com.renmebex.xzdc;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;

import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.models.UserCurrency;

public class ShareLove extends AppCompatActivity {
    TextView shareCode, flowerAmount;
    ImageView codeCopy;
    Button shareButton;
    //  Data
    UserCurrency currency;
    User user;

    /**
     * Replaces the system clipboard's primary clip with a plain-text clip labelled with the
     * copiedText string.
     */
    private void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(getString(R.string.copiedText), text);
        clipboard.setPrimaryClip(clip);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_love);

        //  Initialize Layout components
        shareCode = findViewById(R.id.shareCode);
        flowerAmount = findViewById(R.id.flowerAmount);
        codeCopy = findViewById(R.id.codeCopy);
        shareButton = findViewById(R.id.shareButton);

        //  Get intent
        Intent intent = getIntent();
        //  Get data from intent
        user = intent.getParcelableExtra("user");
        currency = intent.getParcelableExtra("currency");

        //  Remove app name from title
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        //  Create Toolbar
        Toolbar toolbar = findViewById(R.id.account_settings_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_chevron_left_24);
        toolbar.setNavigationOnClickListener(v -> finish());

        //  Config Layout components
        shareCode.setText(user.getReferral());
        // The balance is turned into a String first, so setText receives text rather than a
        // number.
        flowerAmount.setText(String.valueOf(currency.getFlower()));
        codeCopy.setOnClickListener(v -> {
            Toast.makeText(this, getString(R.string.copied_to_clip_toast), Toast.LENGTH_SHORT).show();
            // The toast is shown before the copy happens, and the copied value is whatever the
            // code view shows with surrounding spaces removed.
            setClipboard(this, shareCode.getText().toString().trim());
        });
        shareButton.setOnClickListener(v -> {
            String mshareCode = shareCode.getText().toString().trim();
            String url = "https://www.app.example/app/download";
            // When this Spanned is concatenated into the message it is converted with toString(),
            // so the shared text holds the plain URL and not a clickable span.
            Spanned link = HtmlCompat.fromHtml("<a href='" + url + "'>" + url + "</a>", HtmlCompat.FROM_HTML_MODE_LEGACY);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Message order is part 1, then the referral code, then parts 2 and 3, then the
            // download URL.
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invitation_message_share_1) + mshareCode + getString(R.string.invitation_message_share_2) + getString(R.string.invitation_message_share_3) + link);
            shareIntent.setType("text/*");
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_app_chooser_title)));
        });
    }
}
