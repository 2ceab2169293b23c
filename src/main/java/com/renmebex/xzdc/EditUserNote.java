/*
 * Edits or deletes one note received through the "note" extra. onCreate decodes the note's
 * URL-encoded title and content into the fields, turns its stored date into a display date, and
 * wires the save, date and delete controls. Saving URL-encodes the trimmed text and calls
 * editNote; deleting asks for confirmation first and then calls deleteUserNote. Both show the
 * loading overlay. On a "success" body, each sets a result carrying the date and the list position
 * taken from the "position" extra, then finishes. Any other outcome hides the overlay, shows a
 * toast and keeps the screen open.
 */
package com.renmebex.xzdc;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.DatePickerDialog;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

import com.renmebex.xzdc.models.Note;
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

public class EditUserNote extends AppCompatActivity {

    private final String TAG = getClass().getSimpleName();

    private EditText noteTitle;
    private EditText noteContent;
    TextView noteDate;
    private Button mButton;
    private Note note;
    /**
     * Date in yyyy-MM-dd form that is sent on save; set in onCreate from the note and replaced
     * whenever a day is picked.
     */
    private String mDate;
    private String noteID,userID,title,content,selectedDate;
    /**
     * Display format shown in noteDate and parsed back from it, so the two uses must stay the same
     * pattern; it follows the device locale.
     */
    private final SimpleDateFormat selectFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
    /**
     * Format of the date string the note carries and the server receives, fixed to Locale.US so
     * the text does not change with the device locale.
     */
    private final SimpleDateFormat noteFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    LinearLayout noteDateLayout;
    DatePickerDialog picker;
    Date nDate;
    View loadingScreen;
    ImageView deleteNote;
    /**
     * Index from the "position" extra, returned unchanged in both result intents.
     */
    int position;

    /**
     * Sends the delete request with the token and ids. The callback only hides the overlay or
     * finishes, so the caller must have shown loadingScreen already.
     */
    private void deleteUserNote(String jwt, String userId, String noteId){
        Call<String> call = APIClient.getUserService().deleteUserNote(jwt, userId, noteId);
        APIClient.enqueueWithRetry(call, new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if(response.isSuccessful()){
                    if(response.body()!= null){
                        // The body is a plain status word. Only "success" closes the screen.
                        switch (response.body()){
                            case "success":
                                Utils.animateView(loadingScreen, View.GONE,0.4f,200);
                                Utils.makeFancySuccessToast(EditUserNote.this, "Note deleted");
                                Intent intent = new Intent();
                                // Returns the note's original date, not mDate, together with
                                // DELETE_RESULT.
                                intent.putExtra("date",note.getNote_date());
                                intent.putExtra("position",position);
                                setResult(Utils.DELETE_RESULT,intent);
                                Log.d(TAG, "onResponse: DELETE UPDATE SUCCESS");
                                finish();
                                break;
                            case "failed":
                                Utils.makeFancyWarningToast(EditUserNote.this, "Failed");
                                Log.d(TAG, "onResponse: FAILED TO UPDATE");
                                Utils.animateView(loadingScreen, View.GONE,0.4f,200);
                                break;
                            case "error":
                            // "error" and any unrecognised body share this error path.
                            default:
                                Utils.makeFancyErrorToast(EditUserNote.this, "Error");
                                Log.d(TAG, "onResponse: QUERY ERROR");
                                Utils.animateView(loadingScreen, View.GONE,0.4f,200);
                                break;
                        }
                    }else {
                        Utils.makeFancyErrorToast(EditUserNote.this, "Delete User Note NULL");
                        Log.d(TAG, "onResponse: Delete User Note NULL");
                        Utils.animateView(loadingScreen, View.GONE,0.4f,200);
                    }
                } else {
                    Utils.makeFancyErrorToast(EditUserNote.this, "Delete Note Call Failure "+response.code());
                    Utils.animateView(loadingScreen, View.GONE,0.4f,200);
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Log.d(TAG, "onFailure: DELETE NOTE CALL"+t.getMessage());
                Utils.makeFancyErrorToast(EditUserNote.this, "Delete Note Call Failure "+t.getMessage());
                Utils.animateView(loadingScreen, View.GONE,0.4f,200);
            }
        });
    }

    /**
     * Sends the already encoded title and content with the yyyy-MM-dd date.
     */
    private void editNote(String jwt, String userId, String noteId, String title, String content, String date){

        // Local Note built from the values being sent; it hides the field of the same name, so the
        // result carries the edited values and not the original ones.
        Note note = new Note(userId,noteId,title,content,date);

        Call<String> call = APIClient.getUserService().updateUserNote(jwt, userId, noteId, title, content, date);
        APIClient.enqueueWithRetry(call, new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if(response.isSuccessful()){
                    if(response.body()!= null){
                        switch (response.body()){
                            case "success":
                                Intent intent = new Intent();
                                // The yyyy-MM-dd date that was sent, so the result carries the
                                // possibly changed date.
                                intent.putExtra("date",date);
                                intent.putExtra("position",position);
                                intent.putExtra("note", note);
                                setResult(Utils.EDIT_RESULT,intent);
                                Utils.makeFancySuccessToast(EditUserNote.this, getString(R.string.update_success));
                                Utils.animateView(loadingScreen, View.GONE,0.4f,200);
                                Log.d(TAG, "onResponse: UPDATE SUCCESS");
                                finish();
                                break;
                            case "failed":
                                Utils.makeFancyWarningToast(EditUserNote.this, getString(R.string.update_failed));
                                Utils.animateView(loadingScreen, View.GONE,0.4f,200);
                                Log.d(TAG, "onResponse: FAILED TO UPDATE");
                                break;
                            case "error":
                            default:
                                Utils.makeFancyErrorToast(EditUserNote.this,getString(R.string.query_error));
                                Utils.animateView(loadingScreen, View.GONE,0.4f,200);
                                Log.d(TAG, "onResponse: QUERY ERROR");
                                break;
                        }
                    }else {
                        Utils.makeFancyErrorToast(EditUserNote.this, getString(R.string.edit_user_note_null));
                        Log.d(TAG, "onResponse: Edit User Note NULL");
                        Utils.animateView(loadingScreen, View.GONE,0.4f,200);
                    }
                } else {
                    Utils.makeFancyErrorToast(EditUserNote.this, getString(R.string.edit_note_call_failure)+response.code());
                    Utils.animateView(loadingScreen, View.GONE,0.4f,200);
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Log.d(TAG, "onFailure: EDIT NOTE CALL"+t.getMessage());
                Utils.makeFancyErrorToast(EditUserNote.this, getString(R.string.edit_note_call_failure)+t.getMessage());
                Utils.animateView(loadingScreen, View.GONE,0.4f,200);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_note);

        Toolbar toolbar = findViewById(R.id.toolbar2);
        TextView toolBarTitle = findViewById(R.id.toolbar_title_fancy);
        toolBarTitle.setText(R.string.edit_note);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_ios_new_24);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }

        Intent intent = getIntent();

        note = intent.getParcelableExtra("note");
        // Defaults to 0 when the caller passes no position.
        position = intent.getIntExtra("position",0);

        noteTitle = findViewById(R.id.edit_project_note_title_mine);
        noteContent = findViewById(R.id.edit_project_note_content_mine);
        noteDate = findViewById(R.id.edit_project_note_date_mine);
        mButton = findViewById(R.id.edit_new_note_button_mine);
        noteDateLayout = findViewById(R.id.edit_project_note_date_layout_mine);
        loadingScreen = findViewById(R.id.include3);
        deleteNote = findViewById(R.id.delete_mine_note);

        // Save stays off until a field is edited, so opening and saving unchanged is not possible.
        mButton.setEnabled(false);

        Log.i(TAG, "onCreate: Note Date " + note.getNote_date());
        // If parsing fails, cal keeps the current time, so mDate and the display fall back to the
        // current day.
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(nDate = noteFormat.parse(note.getNote_date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        mDate = noteFormat.format(cal.getTime());
        Log.i(TAG, "onCreate: Note Date " + mDate);

        selectedDate = selectFormat.format(cal.getTime());
        Log.i(TAG, "onCreate: Note Date " + selectedDate);

        noteDate.setText(selectedDate);
        try {
            // Reverses the encoding done on save, for example "a+b" becomes "a b".
            noteTitle.setText(URLDecoder.decode(note.getTitle(),"UTF-8"));
            noteContent.setText(URLDecoder.decode(note.getContent(),"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        noteTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Enables save from this field's length alone, regardless of the other field.
                mButton.setEnabled(charSequence.length() != 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        noteContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same rule for the content field: save is on whenever content is non-empty, even
                // with an empty title.
                mButton.setEnabled(charSequence.length() != 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        noteDateLayout.setOnClickListener(view -> {
            final Calendar myCalendar = Calendar.getInstance();
            try {
                // Seeds the picker from the displayed text; if it cannot be parsed, the picker
                // opens on the current day.
                myCalendar.setTime(selectFormat.parse(noteDate.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            int day = myCalendar.get(Calendar.DAY_OF_MONTH);
            int month = myCalendar.get(Calendar.MONTH);
            int year = myCalendar.get(Calendar.YEAR);

            picker = new DatePickerDialog(EditUserNote.this,
                    (datePicker, y, m, d) -> {
                        Calendar cal1 = Calendar.getInstance();
                        // Only the date is replaced; the time of day stays the current one, and
                        // the formats ignore it.
                        cal1.set(y,m,d);

                        noteDate.setText(selectFormat.format(cal1.getTime()));
                        // Updates only the pending date; nothing is sent until save is pressed.
                        mDate = noteFormat.format(cal1.getTime());

                        Log.i(TAG, "onCreate: Note Date: " + mDate);
                    }, year, month, day);
            picker.show();
        });

        //get jwt token
        SharedPreferences sharedPreferences
                = getSharedPreferences("LOGIN",
                Context.MODE_PRIVATE);

        // Null when no token was stored; save checks this, delete passes it as is.
        String jwt = sharedPreferences.getString("jwt", null);

        mButton.setOnClickListener(view -> {
            Utils.animateView(loadingScreen, View.VISIBLE,0.8f,200);
            Utils.hideKeyboard(EditUserNote.this);
            // The ids are read from the note at click time; only title, content and date come from
            // the UI.
            noteID = note.getNote_id();
            userID = note.getUser_id();

            try {
                // Trimmed before encoding, so surrounding whitespace is dropped, and "a b" becomes
                // "a+b".
                title = URLEncoder.encode(noteTitle.getText().toString().trim(),"UTF-8");
                content = URLEncoder.encode(noteContent.getText().toString().trim(),"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if(jwt !=null){
                editNote(jwt, userID, noteID, title, content, mDate);
            }else {
                Utils.makeFancyErrorToast(EditUserNote.this, getString(R.string.update_failed));
                Utils.animateView(loadingScreen, View.GONE,0.4f,200);
            }
        });

        deleteNote.setOnClickListener(view -> {
            AlertDialog alertDialog = new AlertDialog.Builder(EditUserNote.this)
                    .setMessage(getString(R.string.delete_user_note_desc))
                    .setCancelable(false)
                    .setPositiveButtonIcon(AppCompatResources.getDrawable(EditUserNote.this,R.drawable.ic_login_to_access))
                    .setNegativeButtonIcon(AppCompatResources.getDrawable(EditUserNote.this, R.drawable.ic_delete_note_24))
                    .setPositiveButton(null, (dialog, which) -> {
                        Utils.animateView(loadingScreen, View.VISIBLE,0.8f,200);
                        deleteUserNote(jwt, note.getUser_id(), note.getNote_id());
                    })
                    .setNegativeButton(null, (dialog, which) -> dialog.cancel())
                    .create();
            alertDialog.show();
        });
    }

    @Override
    public boolean onKeyDown(int code, KeyEvent event) {
        // Consumes the hardware back key and shows a hint instead; the toolbar arrow still calls
        // onBackPressed directly.
        if (code == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(this, getString(R.string.press_use_buttons_instead), Toast.LENGTH_SHORT).show();
            return true;
        }

        return super.onKeyDown(code, event);
    }

}
