/*
 * Edits an existing diary entry received as a parcelled Diary together with its list position.
 * onCreate shows the stored date in a readable form, along with the URL-decoded title and content.
 * The save click URL-encodes both fields and, if a token is stored, editDiary sends them with the
 * diary's IDs and original date through APIClient.enqueueWithRetry. On a "success" reply the
 * activity returns Utils.EDIT_RESULT with the position and a new Diary built from the sent values,
 * so the caller can replace that entry. The hardware back key is intercepted and only shows a
 * message.
 */
package com.renmebex.xzdc;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmebex.xzdc.models.Diary;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EditUserDiary extends AppCompatActivity {
    
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Display format with the full month name in the device locale, shown in diaryDate.
     */
    private final SimpleDateFormat selectFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
    /**
     * Storage format exchanged with the server; Locale.US keeps the digits ASCII whatever the
     * device locale.
     */
    private final SimpleDateFormat noteFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    LinearLayout diaryDateLayout;
    View loadingScreen;
    TextView diaryDate;
    ImageView deleteDiary;
    DatePickerDialog picker;
    private String content, title, diaryID, selectedDate, userID, mDate;
    private Diary diary;
    private EditText diaryContent, diaryTitle;
    private Button mButton;
    int position;
    Date dDate;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_user_diary);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.edit_diary);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(view -> this.onBackPressed());
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        
        //Get Diary from Intent and Details
        Intent intent = getIntent();
        diary = intent.getParcelableExtra("diary");
        // Defaults to 0 when the caller passes no position, in which case the result refers to the
        // first entry.
        position = intent.getIntExtra("position", 0);
        
        diaryTitle = findViewById(R.id.diary_title);
        diaryContent = findViewById(R.id.diary_content);
        diaryDate = findViewById(R.id.diary_date);
        mButton = findViewById(R.id.submitBtn);
        diaryDateLayout = findViewById(R.id.diary_date_layout);
        loadingScreen = findViewById(R.id.loading_overlay);
        // Starts disabled, and the fields are filled below before the watchers are added, so
        // loading them does not enable it.
        mButton.setEnabled(false);
        Log.i(TAG, "onCreate: Diary Date " + diary.getDiary_date());
        
        // If the stored date does not parse as yyyy-MM-dd, mCal keeps the current time, so both
        // mDate and the shown date fall back to today.
        Calendar mCal = Calendar.getInstance();
        try {
            dDate = noteFormat.parse(diary.getDiary_date());
            mCal.setTime(dDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        // mDate is the date sent on save; nothing in this class changes it afterwards, so an edit
        // keeps the diary's date.
        mDate = noteFormat.format(mCal.getTime());
        selectedDate = selectFormat.format(mCal.getTime());
        Log.i(TAG, "onCreate: Note Date " + selectedDate);
        diaryDate.setText(selectedDate);
    
        try {
            // Title and content are stored URL-encoded: "a+b%21" decodes to "a b!". UTF-8 is a
            // charset every Java platform must support.
            diaryTitle.setText(URLDecoder.decode(diary.getTitle(), "UTF-8"));
            diaryContent.setText(URLDecoder.decode(diary.getContent(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    
        diaryTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
    
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each watcher looks only at its own field, so the button follows whichever field
                // was edited last; clearing one field disables save even while the other has text.
                mButton.setEnabled(s.length() != 0);
            }
    
            @Override
            public void afterTextChanged(Editable s) {
        
            }
        });
    
        diaryContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
            }
    
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mButton.setEnabled(s.length() != 0);
            }
    
            @Override
            public void afterTextChanged(Editable s) {
        
            }
        });
    
        mButton.setOnClickListener(view -> {
            Utils.animateView(loadingScreen, View.VISIBLE, 0.8f, 200);
            Utils.hideKeyboard(this);
            diaryID = diary.getDiary_id();
            userID = diary.getUser_id();
            try {
                // Encodes the trimmed text into the same form onCreate decodes, so "a b!" becomes
                // "a+b%21".
                content = URLEncoder.encode(diaryContent.getText().toString().trim(), "UTF-8");
                title = URLEncoder.encode(diaryTitle.getText().toString().trim(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String token = Utils.getTokenFromShared(this);
        
            // Without a stored token no request is made; an error toast is shown and the overlay
            // is hidden.
            if (token != null) editDiary(token, userID, diaryID, title, content, mDate);
            else {
                Utils.makeFancyErrorToast(EditUserDiary.this, getString(R.string.diary_update_fail));
                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
            }
        
        });
    }
    
    private void editDiary(String token, String user_id, String diary_id, String title, String content, String date) {
        // Built from the encoded title and content, the same values just sent to the server, and
        // handed back to the caller on success.
        final Diary diary = new Diary(user_id, diary_id, title, content, date);
    
        Call<String> call = APIClient.getUserService().updateUserDiary(token, user_id, diary_id, title, content, date);
    
        APIClient.enqueueWithRetry(call, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The server answers with the bare strings "success", "failed" or "error";
                        // any other string is taken as an error.
                        switch (response.body()) {
                            case "success":
                                Intent intent = new Intent();
                                intent.putExtra("position", position);
                                intent.putExtra("diary", diary);
                                // The caller reads position and diary from this intent to update
                                // its entry in place.
                                setResult(Utils.EDIT_RESULT, intent);
                                Utils.makeFancySuccessToast(EditUserDiary.this, getString(R.string.diary_updated));
                                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                                Log.d(TAG, "onResponse: UPDATE SUCCESS");
                                finish();
                                break;
                            case "failed":
                                Utils.makeFancyWarningToast(EditUserDiary.this, getString(R.string.diary_update_fail));
                                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                                Log.d(TAG, "onResponse: FAILED TO UPDATE");
                                break;
                            case "error":
                            default:
                                Utils.makeFancyErrorToast(EditUserDiary.this, getString(R.string.common_error));
                                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                                Log.d(TAG, "onResponse: QUERY ERROR");
                                break;
                        }
                    } else {
                        Utils.makeFancyErrorToast(EditUserDiary.this, getString(R.string.null_error));
                        Log.d(TAG, "onResponse: Edit User Diary NULL");
                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                    }
                } else {
                    // Non-2xx responses show the HTTP status code appended to the failure text.
                    Utils.makeFancyErrorToast(EditUserDiary.this, getString(R.string.call_failure) + response.code());
                    Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                }
            }
    
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d(TAG, "onFailure: EDIT DIARY CALL" + t.getMessage());
                Utils.makeFancyErrorToast(EditUserDiary.this, getString(R.string.call_failure) + t.getMessage());
                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
            }
        });
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it never finishes the activity. The toolbar arrow calls
        // onBackPressed directly and does not pass through here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(EditUserDiary.this, getString(R.string.can_only_delete), Toast.LENGTH_SHORT).show();
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
}
