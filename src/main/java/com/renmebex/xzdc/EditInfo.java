/*
 * Lets the user change one text field of their profile (the full name, display name or WeChat ID),
 * chosen by the "edit" string extra, and sends the new value to the server. onCreate fills the
 * editor from the parcelled User and adds a watcher that keeps newInfo current. The submit click
 * passes that value to updateInfo, which posts it with the JWT saved under "LOGIN". Only when the
 * server answers with the body "true" does updateUserDetails write the value into the "USER"
 * preferences and the in-memory User, after which the activity returns RESULT_OK and closes.
 */
package com.renmebex.xzdc;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;

public class EditInfo extends androidx.appcompat.app.AppCompatActivity  {
    private final String TAG = this.getClass().getSimpleName();
    User user;
    EditText mInfo;
    View progressOverlay;
    String infoType;
    Toolbar toolbar;
    TextView mTitle;
    Button mButton;
    String newInfo;
    int stringLength;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile_info);
        progressOverlay = findViewById(R.id.loading_overlay);
        mInfo = findViewById(R.id.edit_text);
        mButton = findViewById(R.id.submitBtn);
        mTitle = findViewById(R.id.toolbar_title);
        // Submit starts disabled, and the text is loaded below before the watcher is attached, so
        // only an edit by the user can enable it.
        mButton.setEnabled(false);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(view -> this.onBackPressed());
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        
        //Get data from Intent
        Intent intent = getIntent();
        // Both extras are required: infoType is compared with equals and user is dereferenced
        // below without a null check.
        user = intent.getParcelableExtra("user");
        infoType = intent.getStringExtra("edit");
        
        // Each block handles one of the three type strings that updateUserDetails also maps, and
        // the same string is later sent to the server; any other value leaves the field empty and
        // the title unset.
        if (infoType.equals("FULLNAME")) {
            mTitle.setText(R.string.update_name);
            mTitle.setHint(R.string.name_hint);
            mInfo.setText(user.getFullname());
            stringLength = user.getFullname().length();
        }
        
        if (infoType.equals("DISPLAYNAME")) {
            mTitle.setText(R.string.hint_display_name);
            mTitle.setHint(R.string.hint_display_name);
            mInfo.setText(user.getDisplayname());
            stringLength = user.getDisplayname().length();
        }
        
        if (infoType.equals("WECHAT")) {
            mTitle.setText(R.string.wechat);
            mTitle.setHint(R.string.wechat_id_hint);
            mInfo.setText(user.getWechat_id());
            stringLength = user.getWechat_id().length();
        }
        
        mInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                  // Enabled for any non-empty text, including whitespace only; the trimmed value
                  // is checked on click instead.
                  mButton.setEnabled(s.length() != 0);
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the trimmed text for the click handler, so "  Ann " is stored as "Ann".
                newInfo = mInfo.getText().toString().trim();
            }
        });
        
        mButton.setOnClickListener(new View.OnClickListener() {
            String info = "";
            // Read once when the listener is built, which happens after user has been set from the
            // intent above.
            final String user_id = user.getUser_id();
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(EditInfo.this);
                // Whitespace-only input trims to "" and is rejected here with a toast, with no
                // request sent.
                if (TextUtils.isEmpty(newInfo)) {
                    Toast.makeText(EditInfo.this, R.string.error_edittext, Toast.LENGTH_SHORT).show();
                }
                else {
                    Utils.animateView(progressOverlay, View.VISIBLE, 0.40f, 200);
                    info = newInfo;
                    updateInfo(user_id, info, infoType);
                }
            }
        });
    }
    
    private void updateInfo(String userID, String info, String infoType) {
        SharedPreferences preferences = getSharedPreferences("LOGIN", MODE_PRIVATE);
        // May be null if no login was stored; it is passed to the request unchanged.
        String token = preferences.getString("jwt", null);
        Log.i(TAG, "Token present: " + (token != null));
        
        Call<String> call = APIClient.getUserService().updateUserInfo(userID, token, info, infoType);
        
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The server signals success with the literal body "true"; any other body
                        // is shown to the user in the toast.
                        if (response.body().equals("true")) {
                            updateUserDetails(infoType, info);
                            Intent intent = new Intent();
                            // The result intent carries no extras, so the caller learns only that
                            // the edit succeeded.
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Toast.makeText(EditInfo.this, "Update User Info Failure: " + response.body(), Toast.LENGTH_SHORT).show();
                        }
                        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                        return;
                    }
                }
                // Reached for non-2xx codes and for a successful response with a null body.
                Toast.makeText(EditInfo.this, "Update User Info Failure: " + response.code(), Toast.LENGTH_SHORT).show();
                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
            }
            
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(EditInfo.this, "Update User Info Failure: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.w("Error", "Update User Info Failure: " + t.getMessage());
                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
            }
        });
    }
    
    private void updateUserDetails(String infoType, String info) {
        SharedPreferences.Editor editor = getSharedPreferences("USER", MODE_PRIVATE).edit();
        int key;
        // Maps the type to a key: "DISPLAYNAME" gives 2, which writes "displayname". An unknown
        // type gives -1, which matches no case below, so apply then commits an empty edit.
        switch (infoType) {
            case "FULLNAME": key = 1; break;
            case "DISPLAYNAME": key = 2; break;
            case "WECHAT": key = 0; break;
            default:
                key = -1;
                break;
        }
        
        switch (key) {
            case 1:
                editor.putString("fullname", info);
                user.setFullname(info);
                break;
            case 2:
                editor.putString("displayname", info);
                user.setDisplayname(info);
                break;
            case 0:
                editor.putString("wechat_id", info);
                user.setWechat_id(info);
        }
        editor.apply();
    }
}
