/*
 * Shows an existing diary entry for editing, filled in with its URL-decoded title and content and
 * its date, and sends either an update or a delete request for it. newInstance packs the entry and
 * its list position into arguments, onCreate reads them back, and onCreateView builds the form and
 * wires the save, delete and back controls. Save encodes the trimmed text and calls editDiary,
 * whose success handler replaces diary and sets edit; the back button then reports that edit as a
 * fragment result under the key "EDIT". Delete asks for confirmation and calls deleteUserDiary,
 * which on success posts a "DELETE" result under the same key and removes this fragment.
 */
package com.renmebex.xzdc.fragments;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.renmebex.xzdc.R;
import com.renmebex.xzdc.lists.DiaryList;
import com.renmebex.xzdc.models.Diary;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;

import androidx.appcompat.content.res.AppCompatResources;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

// Fragment that allows user to edit a diary
public class EditDiary extends Fragment {

    /**
     * Log tag taken from the runtime class's simple name.
     */
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Pattern for the visible date label only: day without padding, full month name and four-digit
     * year, in the device locale.
     */
    private final SimpleDateFormat selectFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
    View loadingScreen;
    /**
     * edit becomes 1 after a successful update and decides whether going back posts a result.
     * position is the entry's index in the list; it is sent back so the list can find the entry.
     */
    int edit, delete, position;
    /**
     * The entry being edited, read from the arguments; after a successful update it is replaced by
     * the version that was sent.
     */
    Diary diary;

    private EditText diaryTitle, diaryContent;
    TextView diaryDate;
    LinearLayout diaryDateLayout;
    private ImageView mButton, deleteDiary;
    /**
     * Host activity, set in onAttach only when the host is a DiaryList. Toasts, the fragment
     * manager, the token lookup and the dialog all go through it, so the host must be a DiaryList.
     */
    FragmentActivity activity;
    /**
     * title and content are rebuilt, URL-encoded, on each save click. mDate is the entry's date in
     * noteFormat and is sent unchanged with every update.
     */
    private String diaryID, mDate, title, content, userID;

    // DATE VARIABLES
    private final SimpleDateFormat noteFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Label text in selectFormat, built once from the same calendar value as mDate.
     */
    private String selectedDate;
    Date dDate;
    /**
     * The activity's support manager, so results set here reach listeners registered on that
     * manager.
     */
    FragmentManager fragmentManager;
    DatePickerDialog picker;

    // Function that creates a new instance of the Edit Diary Fragment
    public static EditDiary newInstance(Diary diary, int position) {
        // Arguments survive when the framework recreates the fragment, which is why the entry and
        // position travel this way instead of through fields.
        EditDiary fragment = new EditDiary();
        Bundle args = new Bundle();

        // SEND A PARCELABLE AND A POSITION
        args.putParcelable("diary", diary);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves activity null.
        if (context instanceof DiaryList) {
            activity = (FragmentActivity) context;
        }
    }

    // CALL TO UPDATE USER DIARY
    private void editDiary(String token, String userID, String diaryID, String title, String content,
                          String diaryDate) {

        // diary takes the new, URL-encoded title and content only when the update succeeds, so a
        // later failed update is not shown; it is sent back to the list only when edit is 1.
        final Diary edited = new Diary(userID, diaryID, title, content, diaryDate);

        // Title and content arrive URL-encoded and the date arrives in noteFormat.
        Call<String> call = APIClient.getUserService().updateUserDiary(token, userID, diaryID, title, content, diaryDate);

        // The callbacks run after the request finishes. Every branch hides the loading screen that
        // the save click made visible.
        APIClient.enqueueWithRetry(call,new Callback<String>() {

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d(TAG, "onFailure: EDIT DIARY CALL" + t.getMessage());
                // The failure message is followed by the throwable's message.
                Utils.makeFancyErrorToast(activity, activity.getString(R.string.fancy_toast_error_on_failure_edit_diary) + t.getMessage());
                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // A non-2xx status skips the body and reports the HTTP code in the else branch.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The server replies with a plain status word; any text other than these
                        // three is taken as an error.
                        switch (response.body()) {
                            case "success":
                                diary = edited;
                                // Once set, this stays 1 even if a later save fails, so going back
                                // still reports the last successful version.
                                edit = 1;
                                Utils.makeFancySuccessToast(activity, activity.getString(R.string.fancy_toast_update_diary_success));
                                Utils.animateView(loadingScreen, View.GONE, 0.4f,200);
                                Log.d(TAG, "onResponse: UPDATE SUCCESS");
                                break;
                            case "failed":
                                Utils.makeFancyWarningToast(activity, activity.getString(R.string.fancy_toast_update_diary_failed));
                                Utils.animateView(loadingScreen, View.GONE, 0.4f,200);
                                Log.d(TAG, "onResponse: FAILED TO UPDATE");
                                break;
                            case "error":
                            default:
                                Utils.makeFancyErrorToast(activity, activity.getString(R.string.fancy_toast_update_diary_error));
                                Utils.animateView(loadingScreen, View.GONE, 0.4f,200);
                                Log.d(TAG, "onResponse: QUERY ERROR");
                                break;
                        }
                    } else {
                        Utils.makeFancyErrorToast(activity, activity.getString(R.string.fancy_toast_update_diary_null_error));
                        Log.d(TAG, "onResponse: Edit User Diary NULL");
                        Utils.animateView(loadingScreen, View.GONE, 0.4f,200);
                    }
                } else {
                    // The HTTP status code is appended to the message, e.g. 500.
                    Utils.makeFancyErrorToast(activity, activity.getString(R.string.fancy_toast_error_on_failure_edit_diary) + response.code());
                    Utils.animateView(loadingScreen, View.GONE, 0.4f,200);
                }
            }
        });
    }

    // CALL TO DELETE USER'S DIARY
    final void deleteUserDiary(String token, String user_id, String diary_id) {
        // Sends the token with the ids of the entry as it was opened, or as last saved.
        Call<String> call = APIClient.getUserService().deleteUserDiary(token, user_id, diary_id);

        APIClient.enqueueWithRetry(call,new Callback<String>() {

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d(TAG, "onFailure: DELETE DIARY CALL" + t.getMessage());
                Utils.makeFancyErrorToast(activity, "Delete Diary Call Failure " + t.getMessage());
                Utils.animateView(loadingScreen, View.GONE, 0.4f,200);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The server replies with the same plain status words as for an update;
                        // any other text is treated as an error.
                        switch (response.body()) {
                            case "success":
                                Utils.animateView(loadingScreen, View.GONE, 0.4f,200);
                                Utils.makeFancySuccessToast(activity, "Diary deleted: ");

                                // NOTIFY THE LIST OF THE DELETION AND CLOSE THIS FRAGMENT
                                Bundle result = new Bundle();

                                // The list receives the position and the entry, with status DELETE
                                // so it can tell this apart from an edit under the same key.
                                result.putString("status", "DELETE");
                                result.putInt("position", position);
                                result.putParcelable("diary", diary);

                                // The result is set before the removal below, so the list is told
                                // even though this fragment goes away.
                                fragmentManager.setFragmentResult("EDIT", result);
                                // commitAllowingStateLoss does not throw if the activity has
                                // already saved its state, which can happen because this response
                                // arrives asynchronously.
                                activity.getSupportFragmentManager().beginTransaction().remove(EditDiary.this).commitAllowingStateLoss();
                                break;
                            case "failed":
                                Utils.makeFancyWarningToast(activity, "Failed");
                                Log.d(TAG, "onResponse: FAILED TO UPDATE DELETE DIARY");
                                Utils.animateView(loadingScreen, View.GONE, 0.4f,200);
                                break;
                            case "error":
                            default:
                                Utils.makeFancyErrorToast(activity, "Error");
                                Log.d(TAG, "onResponse: QUERY ERROR DELETE DIARY");
                                Utils.animateView(loadingScreen, View.GONE, 0.4f,200);
                                break;
                        }
                    } else {
                        Utils.makeFancyErrorToast(activity, "Delete User Diary NULL");
                        Log.d(TAG, "onResponse: Delete User Diary NULL");
                        Utils.animateView(loadingScreen, View.GONE, 0.4f,200);
                    }
                } else {
                    Utils.makeFancyErrorToast(activity, "Delete Diary Call Failure " + response.code());
                    Utils.animateView(loadingScreen, View.GONE, 0.4f,200);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments diary stays null, and onCreateView dereferences it.
        if (getArguments() != null) {
            // GET THE INCOMING PARCELABLE
            diary = getArguments().getParcelable("diary");
            position = getArguments().getInt("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.add_edit_diary, container, false);

        diaryTitle = v.findViewById(R.id.new_diary_title);
        diaryContent = v.findViewById(R.id.new_diary_content);
        diaryDate = v.findViewById(R.id.new_diary_date);
        mButton = v.findViewById(R.id.new_diary_submit_button);
        diaryDateLayout = v.findViewById(R.id.new_diary_date_layout);
        loadingScreen = v.findViewById(R.id.edit_diary_loading_screen);
        deleteDiary = v.findViewById(R.id.new_diary_delete);
        // Needs activity, so it relies on onAttach having run with a DiaryList host.
        fragmentManager = activity.getSupportFragmentManager();

        Toolbar toolbar = v.findViewById(R.id.new_diary_toolbar);
        TextView tv = v.findViewById(R.id.new_diary_toolbar_title);
        tv.setText(R.string.edit_diary);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

        // ACT AS A BACK BUTTON
        toolbar.setNavigationOnClickListener(view -> {
            // Without a successful save no result is posted and the list keeps its entry
            // unchanged. In both cases the fragment is removed with a plain commit.
            Bundle result = new Bundle();
            if (edit == 1) {
                result.putString("status", "EDIT");
                result.putParcelable("diary", diary);
                result.putInt("position", position);
                fragmentManager.setFragmentResult("EDIT", result);
            }
            activity.getSupportFragmentManager().beginTransaction().remove(EditDiary.this).commit();
        });

        // ONCE USER START ENTERING TEXT, THE BUTTON WILL BE ENABLED
        mButton.setEnabled(false);

        // The token may be null; saving then sends nothing and shows an error.
        String xzdc_sh = Utils.getTokenFromShared(activity);
        // Reset each time the view is built, so a rebuilt view forgets an earlier successful save.
        edit = 0;
        delete = 0;

        Log.i(TAG, "onCreate: Diary Date " + diary.getDiary_date());

        // Starts at the current time; if parsing fails it stays there, so mDate and the label show
        // today instead of the stored date.
        Calendar calendar = Calendar.getInstance();
        try {

            // noteFormat uses Locale.US, so the year-month-day digits parse the same whatever the
            // device locale.
            dDate = noteFormat.parse(diary.getDiary_date());
            calendar.setTime(dDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // FORMAT THE DIARY DATE
        mDate = noteFormat.format(calendar.getTime());
        // The label and mDate describe the same day in two formats: mDate is sent to the server
        // and this one is shown.
        selectedDate = selectFormat.format(calendar.getTime());

        Log.i(TAG, "onCreate: Note Date " + selectedDate);

        // SET THE TEXT TO DISPLAY THE SELECT DATE
        diaryDate.setText(selectedDate);

        try {
            // URLDecoder turns '+' into a space and %XX sequences into UTF-8 characters, reversing
            // the encoding done on save, e.g. "my+day" shows as "my day". UTF-8 support is
            // required of every Java platform, so the catch does not run in practice.
            diaryTitle.setText(URLDecoder.decode(diary.getTitle(), "UTF-8"));
            diaryContent.setText(URLDecoder.decode(diary.getContent(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The watchers are added after the fields are filled, so the prefilled text does not
        // enable the button; it stays disabled until the user types.
        diaryTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ONCE THE EDIT TEXT HAS TEXT, THE BUTTON WILL BE ENABLED
                mButton.setEnabled(s.length() != 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same rule for the content field; the two watchers share mButton and overwrite each
        // other's state.
        diaryContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ONCE THE EDIT TEXT HAS TEXT, THE BUTTON WILL BE ENABLED
                mButton.setEnabled(s.length() != 0);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mButton.setOnClickListener(view -> {
            // The loading screen shows first; each path of editDiary, and the missing-token path
            // below, hides it again.
            Utils.animateView(loadingScreen, View.VISIBLE, 0.8f, 200);
            Utils.hideKeyboard(activity);

            // The ids come from diary, which after a successful save is the edited copy and
            // carries the same ids.
            diaryID = diary.getDiary_id();
            userID = diary.getUser_id();

            try {
                // Text is trimmed and then URL-encoded, e.g. "  my day " becomes "my+day". If
                // encoding threw, title and content would keep their values from the previous
                // click.
                title = URLEncoder.encode(diaryTitle.getText().toString().trim(), "UTF-8");
                content = URLEncoder.encode(diaryContent.getText().toString().trim(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // With no stored token nothing is sent; the error toast is shown and the loading
            // screen hidden.
            if (xzdc_sh != null) {
                editDiary(xzdc_sh, userID, diaryID, title, content, mDate);
            } else {
                Utils.makeFancyErrorToast(activity, getString(R.string.fancy_toast_update_diary_error));
                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
            }
        });

        deleteDiary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setCancelable(false) means only the two buttons close the dialog. Both buttons
                // show icons with no text.
                new AlertDialog.Builder(activity)
                        .setMessage(getString(R.string.message_delete_diary))
                        .setCancelable(false)
                        .setPositiveButtonIcon(AppCompatResources.getDrawable(activity, R.drawable.ic_confirm_red))
                        .setNegativeButtonIcon(AppCompatResources.getDrawable(activity, R.drawable.ic_cancel_gray))
                        .setPositiveButton(null, (dialog, id) -> {
                            Utils.animateView(loadingScreen, View.VISIBLE, 0.8f, 200);
                            // The token is passed as read when the view was built; the ids come
                            // from the entry currently held.
                            deleteUserDiary(xzdc_sh, diary.getUser_id(), diary.getDiary_id());
                        })
                        .setNegativeButton(null, (dialog, id) -> dialog.cancel())
                        .create()
                        .show();
            }
        });
        return v;
    }
}
