/*
 * Collects a diary entry's title, body and date and sends it to the server once the stored JWT
 * checks out. onCreate shows today's date, makes one diary ID and wires three listeners: the date
 * picker rewrites the shown date and mDate, the content watcher toggles the button and URL-encodes
 * the text, and the button builds a Diary and starts validateJWT. validateJWT calls saveDiary only
 * when the server answers success true, and saveDiary hands the Diary back to the caller and
 * finishes on a "true" reply. Every failure path hides the loading overlay again and leaves the
 * activity open.
 */
package com.renmebex.xzdc;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmebex.xzdc.models.Diary;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateUserDiary extends AppCompatActivity {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Parcelable from the "user" extra; only its ID is used, read in the content watcher.
     */
    private User user;

    /**
     * title and content hold URL-encoded text; mDate holds the date in noteFormat as sent to the
     * server.
     */
    private String userID, diaryID, title, content, selectedDate, mDate;

    /**
     * Display pattern: unpadded day, full month name in the device language, four-digit year.
     */
    private final SimpleDateFormat selectFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
    /**
     * Server pattern, pinned to Locale.US so the digits stay ASCII whatever the device language.
     */
    private final SimpleDateFormat noteFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    TextView diaryDate;

    LinearLayout diaryDateLayout;
    /**
     * Overlay shown when the button is tapped and set GONE on every failure path or before finish.
     */
    View loadingScreen;
    private EditText diaryTitle, diaryContent;
    private Button mButton;
    DatePickerDialog picker;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_user_diary);

        // Current time, used for both the shown date and mDate so the two agree on today until the
        // picker changes them.
        Calendar selectedDate = Calendar.getInstance();

        Intent intent = getIntent();
        user = intent.getParcelableExtra("user");

        diaryTitle = findViewById(R.id.diary_title);
        diaryContent = findViewById(R.id.diary_content);
        diaryDate = findViewById(R.id.diary_date);
        mButton = findViewById(R.id.create_diary_button);
        diaryDateLayout = findViewById(R.id.diary_layout_date);
        loadingScreen = findViewById(R.id.loading_layout);

        diaryDate.setText(selectFormat.format(selectedDate.getTime()));
        // Stays disabled until the body has text; a title alone does not enable it.
        mButton.setEnabled(false);

        // Made once per screen, so taps repeated after a failed save reuse the same ID.
        diaryID = Utils.generateID();
        mDate = noteFormat.format(selectedDate.getTime());

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        TextView mTitle = findViewById(R.id.toolbar_main_title);
        mTitle.setText(R.string.diary_title);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        // The layout's own toolbar carries the title and back arrow, so the default action bar is
        // hidden to avoid showing two bars.
        if (getSupportActionBar() != null) getSupportActionBar().hide();

        diaryDateLayout.setOnClickListener(view -> {
            // The picker opens on today each time, not on a date picked earlier.
            Calendar cldr = Calendar.getInstance();
            final int day = cldr.get(Calendar.DAY_OF_MONTH);
            final int month = cldr.get(Calendar.MONTH);
            final int year = cldr.get(Calendar.YEAR);
            // date picker dialog
            picker = new DatePickerDialog(CreateUserDiary.this, (datePicker, pickedYear, monthOfYear, dayOfMonth) -> {
                Calendar newDate = Calendar.getInstance();
                // monthOfYear is zero-based like Calendar.MONTH, so it passes through unchanged;
                // the time of day stays the current one, which neither format prints.
                newDate.set(pickedYear, monthOfYear, dayOfMonth);
                diaryDate.setText(selectFormat.format(newDate.getTime()));
                mDate = noteFormat.format(newDate.getTime());
                Log.i(TAG, "onCreate: Diary Date: " + mDate);
            }, year, month, day);
            picker.show();
        });

        diaryContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Follows the body length, so clearing the body disables the button again.
                mButton.setEnabled(s.length() != 0);
                // Drops any drawables set on the field's edges as soon as the text changes.
                diaryContent.setCompoundDrawables(null,null,null,null);
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // userID and content are filled only here, on content edits. The button enables
                // only after such an edit, so they are set before any click; the title is read again then.
                userID = user.getUser_id();
                try {
                    // Spaces become "+" and non-ASCII characters become %XX bytes, e.g. "Hi there"
                    // becomes "Hi+there". UTF-8 is a charset every Java platform must support, so
                    // the catch is not expected to run.
                    title = URLEncoder.encode(diaryTitle.getText().toString().trim(), "UTF-8");
                    content = URLEncoder.encode(diaryContent.getText().toString().trim(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

        mButton.setOnClickListener(view -> {
            Utils.hideKeyboard(this);
            // Shown before any request; each outcome below hides it or finishes the screen.
            Utils.animateView(loadingScreen, View.VISIBLE, 0.8f, 200);
            // A title typed after the content is read here, as the content watcher never saw it.
            try {
                title = URLEncoder.encode(diaryTitle.getText().toString().trim(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The Diary carries the encoded strings, so the server receives URL-encoded title and
            // content.
            Diary diary = new Diary(userID, diaryID, title, content, mDate);
            // A null token means no request is sent.
            String jwtToken = Utils.getTokenFromShared(CreateUserDiary.this);
            if (jwtToken != null) {
                validateJWT(jwtToken, diary);
            } else {
                Utils.makeFancyWarningToast(CreateUserDiary.this, "Invalid Token");
                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back is consumed with a toast; returning true stops the default finish. The
        // toolbar arrow still calls onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(this, getString(R.string.hard_back_not_allowed), Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Checks jwt with the server through APIClient.enqueueWithRetry; the body must be JSON with a
     * boolean "success". Only true goes on to saveDiary, which hides the overlay from then on. A
     * body that is not JSON or lacks "success" throws JSONException and lands in the catch.
     */
    private void validateJWT(final String jwt, final Diary diary) {
        APIClient.enqueueWithRetry(APIClient.getUserService().validateJWT(jwt), new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // string() reads the whole body stream, so it is read once here.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.getBoolean("success")) {
                            saveDiary(diary);
                            Log.i(TAG, "JWT PASS");
                        } else {
                            Log.i(TAG, "INVALID TOKEN");
                            Utils.makeFancyWarningToast(CreateUserDiary.this, "Invalid Token");
                            Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "onResponse: Exception ", e);
                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                    }
                } else {
                    Utils.makeFancyErrorToast(CreateUserDiary.this, "Verify JWT Failure: " + response.code());
                    Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Utils.makeFancyErrorToast(CreateUserDiary.this, "Verify JWT Failure: " + t.getMessage());
                Log.e(TAG, "Verify JWT Failure: " + t.getMessage());
                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
            }
        });
    }

    /**
     * The server replies with a plain string and only the exact text "true" counts as saved; any
     * other text shows the not-saved toast and keeps the form. On success the Diary goes back
     * under the "diary" extra with Utils.SAVE_RESULT.
     */
    private void saveDiary(final Diary diary) {
        APIClient.enqueueWithRetry(APIClient.getUserService().addUserDiary(diary.getUser_id(), diary.getDiary_id(), diary.getTitle(), diary.getContent(), diary.getDiary_date()), new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        String result = response.body();
                        // equals is exact and case-sensitive, so "True" or " true" count as not
                        // saved.
                        if (result.equals("true")) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("diary", diary);
                            setResult(Utils.SAVE_RESULT, returnIntent);
                            Utils.makeFancySuccessToast(CreateUserDiary.this, getString(R.string.diary_saved));
                            Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                            // setResult comes first so the result is attached when the activity
                            // closes.
                            finish();
                        } else {
                            Utils.makeFancyInfoToast(CreateUserDiary.this, getString(R.string.diary_not_saved));
                            Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                        }
                    } else {
                        Utils.makeFancyErrorToast(CreateUserDiary.this, getString(R.string.diary_saved_null_system));
                        Log.d(TAG, "onResponse: Save Diary Response NULL");
                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                    }
                } else {
                    Utils.makeFancyErrorToast(CreateUserDiary.this, getString(R.string.diary_server_error) + response.code());
                    Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Utils.makeFancyErrorToast(CreateUserDiary.this, getString(R.string.diary_server_error) + t.getMessage());
                Log.w(TAG, "Save Diary Error: " + t.getMessage());
                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
            }
        });
    }
}
