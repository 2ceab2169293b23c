/*
 * Turns WeChat's reply to a login request into a value the app can read later. The activity builds
 * an IWXAPI for BuildConfig.APP_ID and passes each incoming intent to handleIntent, which calls
 * back onReq or onResp on this object. onResp stores an outcome in the static code and every path
 * finishes the activity, so it never stays on screen.
 */
package com.renmebex.xzdc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renmebex.xzdc.BuildConfig;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Receives WeChat's answer to Login's SendAuth request. code holds the auth code, or "CANCEL",
 * "DENIED" or "BANNED"; Login.onResume reads it and resets it to null.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Static so the result outlives this activity, which finishes right after writing it; only
     * SendAuth responses change it.
     */
    public static String code;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, BuildConfig.APP_ID, false);
        // handleIntent returns false when the intent holds no WeChat message; no callback would
        // then close the activity, so it finishes here.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent() returns the newest delivery rather than
        // the one that first created the activity.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests sent from WeChat are not acted on; the activity only closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type leave code as it was but still reach finish().
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    code = ((SendAuth.Resp) resp).code;
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    code = "CANCEL";
                    break;
                case BaseResp.ErrCode.ERR_BAN:
                    code = "BANNED";
                    break;
                // Every other error code, for example a refused authorisation or a failed send, is
                // folded into "DENIED".
                default:
                    code = "DENIED";
                    break;
            }
        }
        finish();
    }
}
