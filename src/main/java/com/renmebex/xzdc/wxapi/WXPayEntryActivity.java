/*
 * Records WeChat Pay's result for a payment request and closes at once. An IWXAPI built for
 * BuildConfig.APP_ID decodes each incoming intent and calls onReq or onResp here. onResp copies
 * the SDK error code into the static code, and every path calls finish(), so the activity never
 * stays on screen.
 */
package com.renmebex.xzdc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renmebex.xzdc.BuildConfig;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Receives WeChat Pay's answer to PaymentGateway's PayReq into code and finishes. PaymentGateway
 * resumes under it, asks the server for the order's payment record and opens PaymentApproved or
 * PaymentFailed, which reset code to 0.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * The raw errCode from the SDK, stored without mapping, so readers compare it against
     * BaseResp.ErrCode values themselves.
     */
    public static int code;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, BuildConfig.APP_ID, false);
        // If the intent carries no WeChat message there is no callback to finish, so the activity
        // closes itself here.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the latest delivery.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are recorded; other types leave the previous code untouched.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            code = resp.errCode;
        }
        finish();
    }
}
