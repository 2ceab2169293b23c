/*
 * Shows the referral code screen by inflating its layout, with no further behaviour.
 */
package com.renmebex.xzdc;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ReferralCode extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_code);
    }
}
