/*
 * Creates a note for a date handed in by the caller and sends it to the server after the stored
 * JWT is checked. The "date" extra arrives in the display pattern; onCreate parses it into mDate
 * and makes one note ID. The content watcher toggles the button and URL-encodes the text, the date
 * picker opens on the shown date and rewrites both the text and mDate, and the button builds a
 * Note and starts validateJWT. validateJWT calls saveNote only on success true, and a "true" save
 * reply returns the note's date to the caller with Utils.SAVE_RESULT and finishes.
 */
package com.renmebex.xzdc;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.renmebex.xzdc.models.Note;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateUserNote extends AppCompatActivity {
    private User user;
    /**
     * selectedDate holds the raw "date" extra; mDate the noteFormat form sent to the server; title
     * and content hold URL-encoded text.
     */
    private String noteID, content, title, selectedDate, mDate;
    private EditText noteTitle, noteContent;
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Display pattern: unpadded day, full month name in the device language, four-digit year.
     */
    private final SimpleDateFormat selectFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
    /**
     * Server pattern, pinned to Locale.US so the digits stay ASCII whatever the device language.
     */
    private final SimpleDateFormat noteFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Result of parsing the extra; stays null when the parse fails.
     */
    Date parsedDate;

    DatePickerDialog picker;
    TextView noteDate;

    LinearLayout noteDateLayout;
    View loadingScreen;

    private String userID;
    private Button mButton;

    /**
     * False after any body edit, true after each button tap.
     */
    private boolean saveStatus;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_user_note);

        Intent intent = getIntent();
        user = intent.getParcelableExtra("user");
        // Expected in selectFormat's pattern; it is shown as given, without reformatting.
        selectedDate = intent.getStringExtra("date");

        noteTitle = findViewById(R.id.note_title);
        noteContent = findViewById(R.id.note_content);
        noteDate = findViewById(R.id.note_date);
        mButton = findViewById(R.id.create_note_button);
        noteDateLayout = findViewById(R.id.note_layout_date);
        loadingScreen = findViewById(R.id.loading_layout);

        noteDate.setText(selectedDate);
        mButton.setEnabled(false);

        Log.i(TAG, "onCreate: Selected Date " + selectedDate);

        // cal starts at now, so when the extra does not parse, mDate falls back to today while the
        // field still shows the raw extra.
        Calendar cal = Calendar.getInstance();
        try {
            parsedDate = selectFormat.parse(selectedDate);
            cal.setTime(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mDate = noteFormat.format(cal.getTime());
        // Made once per screen, so taps repeated after a failed save reuse the same ID.
        noteID = Utils.getSaltString();
        Log.i(TAG, "onCreate: User ID: " + user.getUser_id());
        Log.i(TAG, "onCreate: Note Date: " + mDate);
        Log.i(TAG, "onCreate: Note ID: " + noteID);

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        TextView mTitle = findViewById(R.id.toolbar_main_title);
        mTitle.setText(R.string.note_title);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        // The layout's own toolbar carries the title and back arrow, so the default action bar is
        // hidden.
        if (getSupportActionBar() != null) getSupportActionBar().hide();

        noteContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Follows the body length, so clearing the body disables the button again.
                mButton.setEnabled(s.length() != 0);
                saveStatus = false;
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // userID and content are filled only on content edits. The button enables only
                // after such an edit, so they are set before any click; the title is read again then.
                userID = user.getUser_id();
                try {
                    // Spaces become "+" and non-ASCII characters become %XX bytes, e.g. "Hi there"
                    // becomes "Hi+there". UTF-8 is a charset every Java platform must support.
                    title = URLEncoder.encode(noteTitle.getText().toString().trim(), "UTF-8");
                    content = URLEncoder.encode(noteContent.getText().toString().trim(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

        // The picker opens on the date currently shown, parsed back with the display pattern; if
        // that text does not parse, it opens on today.
        noteDateLayout.setOnClickListener(view -> {
            //date picker dialog
            Calendar cldr = Calendar.getInstance();

            try {
                cldr.setTime(selectFormat.parse(noteDate.getText().toString()));
            } catch (ParseException parseException) {
                parseException.printStackTrace();
            }

            final int day = cldr.get(Calendar.DAY_OF_MONTH);
            final int month = cldr.get(Calendar.MONTH);
            final int year = cldr.get(Calendar.YEAR);
            // date picker dialog
            picker = new DatePickerDialog(CreateUserNote.this, (datePicker, pickedYear, monthOfYear, dayOfMonth) -> {
                Calendar newDate = Calendar.getInstance();
                // monthOfYear is zero-based like Calendar.MONTH; the time of day stays the current
                // one, which neither format prints.
                newDate.set(pickedYear, monthOfYear, dayOfMonth);
                noteDate.setText(selectFormat.format(newDate.getTime()));
                mDate = noteFormat.format(newDate.getTime());
                Log.i(TAG, "onCreate: Note Date: " + mDate);
            }, year, month, day);
            picker.show();
        });

        mButton.setOnClickListener(view -> {
            Utils.hideKeyboard(CreateUserNote.this);
            // Shown before any request; each outcome below hides it or finishes the screen.
            Utils.animateView(loadingScreen, View.VISIBLE, 0.8f, 200);
            // A title typed after the content is read here, as the content watcher never saw it.
            try {
                title = URLEncoder.encode(noteTitle.getText().toString().trim(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The Note carries the encoded strings, so the server receives URL-encoded title and
            // content.
            Note note = new Note(userID, noteID, title, content, mDate);
            // The token is read from the "LOGIN" preferences under "jwt", which are private to the
            // app. Without a token no request is sent.
            SharedPreferences sharedPref = CreateUserNote.this.getSharedPreferences("LOGIN", MODE_PRIVATE);
            String jwtToken = sharedPref.getString("jwt", null);
            if (jwtToken != null) {
                validateJWT(jwtToken, note);
            } else {
                Utils.makeFancyWarningToast(CreateUserNote.this, "Invalid Token");
                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
            }
            // Set on every tap, even when no token was found and no request was sent.
            saveStatus = true;
            Log.d(TAG, "onClick: " + title + ":" + content);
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
     * boolean "success". Only true goes on to saveNote, which hides the overlay from then on. A
     * body that is not JSON or lacks "success" throws JSONException and lands in the catch.
     */
    private void validateJWT(final String jwt, final Note note) {
        APIClient.enqueueWithRetry(APIClient.getUserService().validateJWT(jwt), new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // string() reads the whole body stream, so it is read once here.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.getBoolean("success")) {
                            saveNote(note);
                            Log.i(TAG, "JWT PASS");
                        } else {
                            Log.i(TAG, "INVALID TOKEN");
                            Utils.makeFancyWarningToast(CreateUserNote.this, "Invalid Token");
                            Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                    }
                } else {
                    Utils.makeFancyErrorToast(CreateUserNote.this, "Verify JWT Failure: " + response.code());
                    Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Utils.makeFancyErrorToast(CreateUserNote.this, "Verify JWT Failure: " + t.getMessage());
                Log.e("Error", "Verify JWT Failure: " + t.getMessage());
                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
            }
        });
    }

    private void saveNote(final Note note) {
        // The server replies with a plain string and only the exact text "true" counts as saved;
        // any other text shows the not-saved toast and keeps the form open.
        APIClient.enqueueWithRetry(APIClient.getUserService().addUserNote(note.getUser_id(), note.getNote_id(), note.getTitle(), note.getContent(), note.getNote_date()), new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        String result = response.body();
                        // equals is exact and case-sensitive, so "True" or " true" count as not
                        // saved.
                        if (result.equals("true")) {
                            Intent returnIntent = new Intent();
                            // Only the date in noteFormat goes back under "date", not the Note
                            // itself.
                            returnIntent.putExtra("date", note.getNote_date());
                            setResult(Utils.SAVE_RESULT, returnIntent);
                            Utils.makeFancySuccessToast(CreateUserNote.this, getString(R.string.note_saved));
                            Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                            // setResult comes first so the result is attached when the activity
                            // closes.
                            finish();
                        } else {
                            Utils.makeFancyInfoToast(CreateUserNote.this, getString(R.string.note_not_saved));
                            Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                        }
                    } else {
                        Utils.makeFancyErrorToast(CreateUserNote.this, getString(R.string.note_saved_null_system));
                        Log.d(TAG, "onResponse: Save Note System NULL");
                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                    }
                } else {
                    Utils.makeFancyErrorToast(CreateUserNote.this, getString(R.string.note_server_error) + response.code());
                    Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // Network or conversion failures land here, with the throwable's message appended
                // to the server-error text.
                Utils.makeFancyErrorToast(CreateUserNote.this, getString(R.string.note_server_error) + t.getMessage());
                Log.w("Error", "Save Note Error: " + t.getMessage());
                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
            }
        });
    }
}
