/*
 * Collects a six-character verification code for the user ID passed in the "user" intent extra and
 * asks the server whether the code matches. Submit only checks the length, then raises the overlay
 * and calls checkCode, whose reply is JSON with a "response" field that picks the outcome. On
 * "success" the same user ID is forwarded to ResetPassword and this screen finishes. Every other
 * outcome shows a toast and hides the overlay, so the user can try again.
 */
package com.renmebex.xzdc;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationCode extends androidx.appcompat.app.AppCompatActivity {

    private final String TAG = getClass().getSimpleName();

    View progressOverlay;
    LinearLayout codeLayout;
    EditText codeEdit;
    Button submit;
    /**
     * Read once from the launching intent in onCreate. If the extra is absent it stays null and is
     * still passed to checkCode.
     */
    String userID;

    /**
     * Uses Retrofit's plain enqueue. The unlock requests go through APIClient.enqueueWithRetry;
     * this call does not.
     */
    private void checkCode(final String userID, final String code) {
        APIClient.getUserService().checkCode(userID, code).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null)
                    try {
                        // Reading the raw body can throw IOException. Text that is not JSON, or
                        // that lacks a "response" key, throws JSONException. Both land in the
                        // catch below, which shows checkCodeError.
                        switch (new JSONObject(response.body().string()).getString("response")) {
                            case "success":
                                // The user ID, not the code, is forwarded as the "user" extra.
                                // Calling finish removes this screen, so going back from
                                // ResetPassword does not return here.
                                Intent intent = new Intent(VerificationCode.this, ResetPassword.class);
                                intent.putExtra("user", userID);
                                startActivity(intent);
                                Utils.animateView(progressOverlay,View.GONE,0.4f,200);
                                Log.i(TAG, "VERIFICATION CODE SUCCESS");
                                finish();
                                break;

                            case "failed":
                                Toast.makeText(VerificationCode.this, R.string.queryFailed, Toast.LENGTH_SHORT).show();
                                Utils.animateView(progressOverlay,View.GONE,0.4f,200);
                                Log.i(TAG, "QUERY FAILED");
                                break;

                            // "update" shows the same queryFailed text as "failed"; only the log
                            // line differs.
                            case "update":
                                Toast.makeText(VerificationCode.this, R.string.queryFailed, Toast.LENGTH_SHORT).show();
                                Utils.animateView(progressOverlay,View.GONE,0.4f,200);
                                Log.i(TAG, "QUERY UPDATE FAILED");
                                break;

                            case "null":
                                Toast.makeText(VerificationCode.this, R.string.invalidAcc, Toast.LENGTH_SHORT).show();
                                Utils.animateView(progressOverlay,View.GONE,0.4f,200);
                                Log.i(TAG, "NULL ACCOUNT");
                                break;

                            case "none":
                                Toast.makeText(VerificationCode.this, R.string.xzAccountNone, Toast.LENGTH_SHORT).show();
                                Utils.animateView(progressOverlay,View.GONE,0.4f,200);
                                Log.i(TAG, "NONE XZ ACCOUNT");
                                break;

                            case "error":
                                Toast.makeText(VerificationCode.this, R.string.verificationError, Toast.LENGTH_SHORT).show();
                                Utils.animateView(progressOverlay,View.GONE,0.4f,200);
                                Log.i(TAG, "VERIFICATION CODE ERROR");
                                break;

                            // Any unlisted value of "response" gets the generic Failed toast.
                            default:
                                Toast.makeText(VerificationCode.this, R.string.Failed, Toast.LENGTH_SHORT).show();
                                Utils.animateView(progressOverlay,View.GONE,0.4f,200);
                                Log.i(TAG, "SYSTEM FAILED");
                                break;
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        Utils.makeFancyErrorToast(VerificationCode.this, getString(R.string.checkCodeError));
                        Utils.animateView(progressOverlay,View.GONE,0.4f,200);
                    }
                else {
                    // A non-2xx status or a null body shows the same checkCodeError toast as a
                    // parse failure.
                    Utils.makeFancyErrorToast(VerificationCode.this, getString(R.string.checkCodeError));
                    Utils.animateView(progressOverlay,View.GONE,0.4f,200);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "onFailure: VERIFY CODE", t);
                Utils.makeFancyErrorToast(VerificationCode.this, getString(R.string.checkCodeError));
                Utils.animateView(progressOverlay,View.GONE,0.4f,200);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        progressOverlay = findViewById(R.id.loadingScreen);
        codeEdit = findViewById(R.id.verificationCodeEditText);
        codeLayout = findViewById(R.id.codeLayout);
        submit = findViewById(R.id.verifyCodeBtn);

        userID = getIntent().getStringExtra("user");

        submit.setOnClickListener(v -> {
            // The check counts characters only, so any six characters pass; what can be typed is
            // up to the layout. A shorter or longer entry shakes the code row and sends nothing.
            if (codeEdit.getText().length() != 6)
            {
                YoYo.with(Techniques.Shake).playOn(codeLayout);
                Log.d(TAG, "Incomplete Code!");
            }
            else
            {
                final String code = codeEdit.getText().toString();
                // The overlay is raised only once a request will actually be sent; every response
                // and failure branch in checkCode hides it again.
                Utils.animateView(progressOverlay,View.VISIBLE,0.8f,200);
                checkCode(userID, code);
                Log.d(TAG, "User ID: " + userID);
            }
        });
    }
}
