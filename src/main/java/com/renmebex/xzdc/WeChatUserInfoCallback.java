/*
 * Receives the reply to the WeChat user-info request that Login.getUserInfo sends. It parses the
 * JSON profile on OkHttp's background thread and stores the head image URL in login.wxPhoto, which
 * retrieveUserCurrency saves at the end of the chain. It then switches to the UI thread to call
 * validateWeChatUser. A reply missing any expected field, such as an error reply, shows an
 * unknown-error toast and hides the overlay instead.
 */
package com.renmebex.xzdc;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.renmebex.xzdc.util.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class WeChatUserInfoCallback implements Callback {

    /**
     * Holds the activity for as long as the request runs; every view change goes through
     * login.runOnUiThread because the callbacks arrive off the main thread.
     */
    final Login login;

    WeChatUserInfoCallback(Login login) {
        this.login = login;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        Log.e(login.TAG,"Request failed:" + e.getMessage());
        login.runOnUiThread(() -> Utils.animateView(login.progressOverlay, View.GONE, 0.4f, 200)); // hide the progress bar
    }
    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        // string() consumes the body, so result is the only copy of the reply and is reused in the
        // log below.
        final String result = response.body().string();
        Log.e(login.TAG,"Request success:" + result);

        try {
            // use JSONObject to parse the returned string
            JSONObject jsonObject = new JSONObject(result);
            // extract the returned information
            String nickName = jsonObject.getString("nickname");
            String headImgUrl = jsonObject.getString("headimgurl");
            // Written from OkHttp's thread before the UI-thread hop; retrieveUserCurrency reads it
            // later on the main thread.
            login.wxPhoto = jsonObject.getString("headimgurl");
            String country = jsonObject.getString("country");
            int gender = jsonObject.getInt("sex");
            final String wx_openID = jsonObject.getString("unionid");
            login.runOnUiThread(() -> {
                Log.i(login.TAG, "Result: " + result);
                Log.i(login.TAG, "User ID: " + wx_openID);
                Log.i(login.TAG, "Nickname: " + nickName);
                Log.i(login.TAG, "Country: " + country);
                Log.i(login.TAG, "EditGender: " + gender);
                Log.i(login.TAG, "Photo URL: " + headImgUrl);
                // The whole parsed object is handed over so the login step, and the registration
                // that may follow, read unionid and the other fields themselves.
                login.validateWeChatUser(jsonObject);
            });

        } catch (JSONException e) { // a reply with errcode and errmsg instead of the user
            e.printStackTrace();
            login.runOnUiThread(() -> {
                Toast.makeText(login, login.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                Utils.animateView(login.progressOverlay, View.GONE, 0.4f, 200); // hide the progress bar
            });
        }
    }
}
