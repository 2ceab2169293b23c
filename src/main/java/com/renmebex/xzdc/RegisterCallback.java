/*
 * Handles the asynchronous result of the registration request started by Register, turning the
 * server's User reply into a success dialog or an error toast. It holds the Register activity to
 * build its views and reads that activity's TAG and progressOverlay directly. Every path (success,
 * rejection, empty body or transport failure) ends by hiding the overlay.
 */
package com.renmebex.xzdc;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RegisterCallback implements Callback<User> {

    final Register register;

    RegisterCallback(Register register) {
        this.register = register;
    }

    @Override
    public void onResponse(Call<User> call, Response<User> response) {

        // A null body covers replies Retrofit did not convert into a User, including non-2xx
        // responses, and is reported as a server error.
        if (response.body() != null) {
            // isSuccess being false means the server answered but refused the registration.
            if (response.body().isSuccess()) {

                Dialog dialog = new Dialog(register);
                dialog.setContentView(R.layout.dialog_one_button);

                TextView title = dialog.findViewById(R.id.dialog_title);
                TextView content = dialog.findViewById(R.id.dialog_content);
                Button btnClose = dialog.findViewById(R.id.button_exit);

                //Hide Checkbox. Not needed here
                CheckBox checkBox = dialog.findViewById(R.id.show_again);
                checkBox.setVisibility(View.GONE);

                title.setText(R.string.dialog_title_info);
                content.setText(R.string.registration_success_message);
                btnClose.setText(R.string.button_ok);

                btnClose.setOnClickListener(v -> {
                    dialog.dismiss();
                    register.finish();
                });

                // The dialog cannot be cancelled, so OK is the only way out, and it also finishes
                // Register.
                dialog.setCancelable(false);
                dialog.show();

            } else
                Toast.makeText(register, R.string.registration_error_message,
                        Toast.LENGTH_LONG).show();

        } else {
            Toast.makeText(register, register.getString(R.string.server_error), Toast.LENGTH_SHORT)
                    .show();
            Log.e(register.TAG, "Register User Body Null Failure");
        }

        // Runs after every branch above, so the overlay is hidden whether the dialog or a toast
        // was shown.
        Utils.animateView(register.progressOverlay, View.GONE, 0.4f, 200);

    }

    @Override
    public void onFailure(Call<User> call, Throwable t) {
        // Transport-level failures, such as no network, land here, and the exception message is
        // appended to the shown text.
        Toast.makeText(register, register.getString(R.string.registration_failure) + t.getMessage(),
                Toast.LENGTH_LONG).show();
        Log.w(register.TAG, "Register User System Failure: " + t.getMessage());
        Utils.animateView(register.progressOverlay, View.GONE, 0.4f, 200);
    }

}
