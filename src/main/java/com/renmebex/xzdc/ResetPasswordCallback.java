/*
 * Interprets the server's answer to a password reset for ResetPassword. A successful HTTP reply is
 * read as JSON, and its "response" field picks the outcome. "success" opens a non-cancellable
 * dialog whose OK button finishes the activity, while "failed", "error", "none" and "invalid" each
 * show a toast. Unsuccessful replies, unreadable bodies and transport failures end in a toast or a
 * printed stack trace. The matched cases and the failure paths hide ResetPassword's progress
 * overlay, which is reached through its package-private field along with TAG.
 */
package com.renmebex.xzdc;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.renmebex.xzdc.util.Utils;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ResetPasswordCallback implements Callback<ResponseBody> {

    final ResetPassword resetPassword;

    ResetPasswordCallback(ResetPassword resetPassword) {
        this.resetPassword = resetPassword;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

        // Needs both a 2xx status and a body; anything else is reported as a reset error without
        // reading the body.
        if (response.isSuccessful() && response.body() != null) {

            try {

                // string() reads the whole body and can throw IOException; a reply that is not a
                // JSON object throws JSONException, and both go to the catch below.
                JSONObject jsonObject = new JSONObject(response.body().string());
                // getString throws JSONException when the key is absent, which also lands in the
                // catch.
                String jsonResponse = jsonObject.getString("response");

                // A switch on a String compares with equals, so the match is case-sensitive.
                switch (jsonResponse) {
                    case "success":

                        Dialog dialog = new Dialog(resetPassword);
                        dialog.setContentView(R.layout.dialog_one_button);

                        TextView title = dialog.findViewById(R.id.dialog_title);
                        TextView content = dialog.findViewById(R.id.dialog_content);
                        Button btnClose = dialog.findViewById(R.id.button_exit);
                        CheckBox checkBox = dialog.findViewById(R.id.show_again);

                        //Hide Checkbox. Not needed here
                        checkBox.setVisibility(View.GONE);

                        title.setText(R.string.dialog_title_info);
                        content.setText(R.string.reset_success_message);
                        btnClose.setText(R.string.button_ok);

                        btnClose.setOnClickListener(v -> {
                            dialog.dismiss();
                            resetPassword.finish();
                        });

                        dialog.setCancelable(false);
                        dialog.show();

                        Log.i(resetPassword.TAG, "UPDATE SUCCESS");
                        // The overlay is hidden while the dialog stays open until OK is pressed.
                        Utils.animateView(resetPassword.progressOverlay, View.GONE, 0.4f, 200);
                        break;

                    // These two values share one branch and one message.
                    case "failed":
                    case "error":

                        Toast.makeText(resetPassword, resetPassword.getString(R.string.reset_error_message),
                                Toast.LENGTH_SHORT).show();
                        Utils.animateView(resetPassword.progressOverlay, View.GONE, 0.4f, 200);
                        Log.i(resetPassword.TAG, "UPDATE FAILED");
                        break;

                    // Logged as no user and reported with a fixed English toast instead of a
                    // string resource.
                    case "none":

                        Log.i(resetPassword.TAG, "NO USER");
                        Toast.makeText(resetPassword, "No User Found", Toast.LENGTH_SHORT)
                                .show();
                        Utils.animateView(resetPassword.progressOverlay, View.GONE, 0.4f, 200);
                        break;

                    // Logged as an invalid token, again with a fixed English toast.
                    case "invalid":

                        Log.i(resetPassword.TAG, "INVALID TOKEN");
                        Toast.makeText(resetPassword, "Invalid Token", Toast.LENGTH_SHORT)
                                .show();
                        Utils.animateView(resetPassword.progressOverlay, View.GONE, 0.4f, 200);
                        break;

                }

            } catch (JSONException | IOException e) {
                // Read or parse errors show no message to the user; only the overlay is hidden.
                e.printStackTrace();
                Utils.animateView(resetPassword.progressOverlay, View.GONE, 0.4f, 200);
            }
        } else {
            // Covers a non-2xx status or a missing body.
            Toast.makeText(resetPassword, resetPassword.getString(R.string.reset_error_message),
                    Toast.LENGTH_SHORT).show();
            Utils.animateView(resetPassword.progressOverlay, View.GONE, 0.4f, 200);
        }

    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // A network or conversion failure; the exception message is appended to the localized
        // text.
        Toast.makeText(resetPassword, resetPassword.getString(R.string.reset_failure_message) +
                t.getMessage(), Toast.LENGTH_SHORT).show();
        Log.e(resetPassword.TAG, "Error: ResetPassword call failure. " + t.getMessage());
        Utils.animateView(resetPassword.progressOverlay, View.GONE, 0.4f, 200);
    }
}
