/*
 * Collects a feedback or report message and a subject and sends them to the server. The message is
 * edited in a dialog and copied into a TextView whose watcher enables submit while it is non-empty
 * and keeps a URL-encoded copy; the subject field and the radio group likewise keep contactTitle
 * and contactType current. Submitting shows a loading overlay and passes these three fields, with
 * the stored token and user id, to submitFeedback, whose text answer decides whether the screen
 * closes.
 */
package com.renmebex.xzdc;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ContactUs extends AppCompatActivity {

    final String TAG = this.getClass().getSimpleName();

    TextView messageContent;
    EditText subjectContent;
    Button submitButton;
    RadioGroup radioGroup;
    RadioButton feedback, report;
    /**
     * Hold URL-encoded text kept current by the text watchers; each stays null until its field
     * first changes.
     */
    String contactTitle, contactMessage;
    /**
     * 1 for feedback, 2 for report, and 0 until a radio button is chosen.
     */
    int contactType;
    View loadingScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        Toolbar toolbar = findViewById(R.id.toolbar_cu);
        toolbar.setNavigationIcon(R.drawable.ic_sharp_arrow_back_24);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        messageContent = findViewById(R.id.tv_cu_message_content);
        subjectContent = findViewById(R.id.et_cu_subject);
        submitButton = findViewById(R.id.btn_cu_submit);
        radioGroup = findViewById(R.id.rg_cu);
        feedback = findViewById(R.id.rb_cu_feedback);
        report = findViewById(R.id.rb_cu_report);
        loadingScreen = findViewById(R.id.progress_overlay);

        // Disabled until the message text is non-empty; the message watcher below re-enables it.
        submitButton.setEnabled(false);
        contactTitle = null;
        contactMessage = null;
        contactType = 0;

        // Opens an edit dialog seeded with the current message; Save writes the trimmed text back,
        // which fires the watcher, while Cancel leaves it unchanged.
        messageContent.setOnClickListener(v -> {
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_edit_profile);
            TextView editTitle = dialog.findViewById(R.id.tv_edit_profile);
            EditText editContent = dialog.findViewById(R.id.et_edit_profile);
            Button cancel = dialog.findViewById(R.id.btn_cancel_edit);
            Button save = dialog.findViewById(R.id.btn_save_edit);

            editTitle.setText(R.string.cu_feedback_hint);
            editContent.setEnabled(true);
            // Only prefilled when there is text, so an empty message opens a blank field.
            if (!messageContent.getText().toString().isEmpty()) {
                editContent.setText(messageContent.getText().toString());
            }

            save.setOnClickListener(v1 -> {
                // Trimming means a message of only spaces becomes empty and keeps submit disabled.
                messageContent.setText(editContent.getText().toString().trim());
                dialog.dismiss();
            });

            cancel.setOnClickListener(v12 -> dialog.cancel());

            dialog.show();

        });

        messageContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables submit exactly when the new text has at least one character.
                submitButton.setEnabled(s.length() != 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // URL-encoded, so for example "a b&c" is stored as "a+b%26c" before it reaches
                    // the request.
                    contactMessage = URLEncoder.encode(s.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

        subjectContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Unlike the message, the subject has no effect on whether submit is enabled.
                    contactTitle = URLEncoder.encode(s.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

        // Any other checked id leaves contactType unchanged.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_cu_feedback) {
                contactType = 1;
            } else if (checkedId == R.id.rb_cu_report) {
                contactType = 2;
            }
        });

        // The overlay shown here is hidden again on any answer but "true", or a failure. On "true"
        // the screen finishes instead.
        submitButton.setOnClickListener(v ->{
            Utils.animateView(loadingScreen
                    , View.VISIBLE, 0.8f, 200);
            submitContactUs(contactType, contactTitle, contactMessage);});
    }

    /**
     * Sends the type, encoded title and encoded message with the stored token and user id; the
     * server's plain text body decides the outcome.
     */
    private void submitContactUs(int contactType, String contactTitle, String contactMessage) {

            Call<String> call =
                    APIClient.getUserService().submitFeedback(Utils.getTokenFromShared(this)
                            ,Utils.getUserIdFromShared(this) , contactType,
                            contactTitle, contactMessage);
            APIClient.enqueueWithRetry(call, new Callback<String>() {
                @Override
                public void onResponse(Call<String> call,
                                       Response<String> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // Only the exact body "true" counts as success: a success toast is
                            // shown and the screen closes.
                            if (response.body().equals("true")) {
                                Log.d(TAG, "onClick: TYPE " + contactType);
                                Log.d(TAG, "onClick: TITLE " + contactTitle);
                                Log.d(TAG, "onClick: MESSAGE " + contactMessage);
                                Utils.makeFancySuccessToast(ContactUs.this,
                                        getString(R.string.cu_submit_message));
                                finish();
                            } else {
                                Utils.animateView(loadingScreen
                                        , View.GONE, 0.4f, 200);
                                Log.d(TAG, "onResponse: Submit Contact Us FALSE");
                                Utils.makeFancyInfoToast(ContactUs.this,
                                        getString(R.string.purchase_error));
                            }
                            // Returning here keeps a handled body from also reaching the generic
                            // error below.
                            return;
                        }
                    }
                    // Reached on a non-success status or a null body, both treated as errors.
                    Utils.animateView(loadingScreen
                            , View.GONE, 0.4f, 200);
                    Utils.makeFancyErrorToast(ContactUs.this,
                            getString(R.string.purchase_error));
                }

                @Override
                public void onFailure(Call<String> call,
                                      Throwable t) {
                    Utils.animateView(loadingScreen
                            , View.GONE, 0.4f, 200);
                    Log.e(TAG, "onFailure: Submit Contact Us FAILED", t);
                    Utils.makeFancyErrorToast(ContactUs.this,
                            getString(R.string.purchase_error));
                }
            });
    }
}
