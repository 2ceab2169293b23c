/*
 * Lets the user edit or delete one existing diary entry passed in through newInstance, then
 * reports the outcome on the activity's fragment manager under the result key "EDIT" before
 * removing itself. onCreateView fills the form from the diary, URL-decoding title and content and
 * reformatting the stored date for display. The save button URL-encodes the edited text and sends
 * it through editDiary, while the delete icon asks for confirmation in a dialog and then calls
 * deleteUserDiary. Both network calls show a dim overlay that every callback branch hides again.
 * The edit flag, set only after a confirmed update, decides whether back navigation reports the
 * new diary or a plain close.
 */
package com.renmebex.xzdc.fragments;

import static com.renmebex.xzdc.util.Utils.animateView;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.Diary;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;
import com.renmebex.xzdc.viewers.VideoViewer;

import androidx.appcompat.content.res.AppCompatResources;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link VideoViewerEditDiary#newInstance} factory method to
 * create an instance of this fragment.
 */
public class VideoViewerEditDiary extends Fragment {
    private final String TAG = getClass().getSimpleName();
    private EditText diaryTitle, diaryContent;
    TextView diaryDate;
    private ImageView mButton;
    LinearLayout diaryDateLayout;
    private String userID;
    private String diaryID;
    private String title;
    private String content;
    private String mDate;
    Diary diary;
    int position;
    private ImageView deleteDiary;
    Date dDate;
    /**
     * edit becomes 1 only when the server answers "success" to an update; the back button reads it
     * to choose which result to publish.
     */
    int edit, delete;
    private String selectedDate;
    FragmentActivity activity;
    FragmentManager fragmentManager;
    View loadingScreen;

    /**
     * Display format in the device locale, with the day unpadded and then the full month name and
     * year; it is used only for the date label.
     */
    private final SimpleDateFormat selectFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
    /**
     * Format of the date parsed from and sent to the server; Locale.US keeps digits independent of
     * the device locale, so parse and format round-trip.
     */
    private final SimpleDateFormat noteFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    DatePickerDialog picker;

    public VideoViewerEditDiary() {
        // Required empty public constructor
    }

    /**
     * Packs the diary and its list position into the arguments bundle, which onCreate reads back;
     * the fragment manager keeps arguments across recreation, unlike constructor parameters.
     */
    public static VideoViewerEditDiary newInstance(Diary diary, int pos) {
        VideoViewerEditDiary fragment = new VideoViewerEditDiary();
        Bundle args = new Bundle();
        args.putParcelable("diary", diary);
        args.putInt("position", pos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only a VideoViewer host is stored, and onCreateView and every callback dereference
        // activity, so this fragment must be attached to that activity.
        if (context instanceof VideoViewer) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments diary stays null and onCreateView stops at its first diary access, so
        // newInstance is the way to create this fragment.
        if (getArguments() != null) {
            diary =  getArguments().getParcelable("diary");
            position = getArguments().getInt("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video_viewer_edit_diary, container, false);

        diaryTitle = v.findViewById(R.id.new_diary_title);
        diaryContent = v.findViewById(R.id.new_diary_content);
        diaryDate = v.findViewById(R.id.new_diary_date);
        mButton = v.findViewById(R.id.new_diary_save);
        diaryDateLayout = v.findViewById(R.id.diary_date_layout);
        loadingScreen = v.findViewById(R.id.framelayout_window_dim);
        deleteDiary = v.findViewById(R.id.new_diary_delete);

        // Results set on this manager reach whatever listener is registered for the "EDIT" key on
        // the same manager, from both the back button and the delete callback.
        fragmentManager = activity.getSupportFragmentManager();

        Toolbar toolbar = v.findViewById(R.id.toolbar);
        final TextView toolTitle = v.findViewById(R.id.toolbar_text);
        toolTitle.setText(R.string.btn_edit_diary_explore);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
        toolbar.setNavigationOnClickListener(view -> {
            Bundle bundle = new Bundle();
            // show 2 with the updated diary and its position is sent only after a confirmed edit;
            // show 1 alone means nothing changed. In both cases the fragment then removes itself.
            if (edit == 1) {
                bundle.putString("status", "EDIT");
                bundle.putParcelable("diary", diary);
                bundle.putInt("position", position);
                bundle.putInt("show", 2);
                fragmentManager.setFragmentResult("EDIT", bundle);
            } else {
                bundle.putInt("show", 1);
                fragmentManager.setFragmentResult("EDIT", bundle);
            }

            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .remove(VideoViewerEditDiary.this)
                    .commit();
        });


        // Starts disabled, so an untouched diary cannot be resent; a text change in either field
        // enables it again.
        mButton.setEnabled(false);
        // The token is read once here and captured by both click handlers, so a token changed
        // later in shared storage is not seen by this view.
        String jwt = Utils.getTokenFromShared(activity);
        edit = 0;
        delete = 0;


        Log.i(TAG, "onCreate: Diary Date " + diary.getDiary_date());
        Calendar c = Calendar.getInstance();
        // If the stored date does not match yyyy-MM-dd, the exception is only logged and c keeps
        // the current time, so both the label and mDate become today's date.
        try {
            dDate = noteFormat.parse(diary.getDiary_date());
            c.setTime(dDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // mDate is what editDiary sends; nothing in this fragment changes it after this point, so
        // an edit keeps the original (normalised) date.
        mDate = noteFormat.format(c.getTime());

        selectedDate = selectFormat.format(c.getTime());
        Log.i(TAG, "onCreate: Note Date " + selectedDate);
        diaryDate.setText(selectedDate);


        try {
            // Stored text is URL-encoded by the save path, so decoding restores what the user
            // typed, e.g. "my+day" is shown as "my day".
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
                // Each watcher checks only its own field, so the button follows whichever field
                // changed last.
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

        mButton.setOnClickListener(v12 -> {
            animateView(loadingScreen, View.VISIBLE,  0.8f, 200);
            Utils.hideKeyboard(activity);
            // IDs come from the original diary, not the form, so the update always targets the
            // same server row.
            diaryID = diary.getDiary_id();
            userID = diary.getUser_id();
            try {
                // Trimmed text is URL-encoded before sending, which matches the decoding done when
                // the form is filled.
                title = URLEncoder.encode(diaryTitle.getText().toString().trim(), "UTF-8");
                content = URLEncoder.encode(diaryContent.getText().toString().trim(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Without a token no request is made, and the overlay just shown is hidden again.
            if (jwt != null) {
                editDiary(jwt, userID, diaryID, title, content, mDate);
            } else {
                Utils.makeFancyErrorToast(activity, getString(R.string.edit_diary_failure));
                animateView(loadingScreen, View.GONE,  0.4f, 200);
            }
        });

        deleteDiary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons show only icons (null text): the delete icon confirms and the check
                // icon only dismisses. setCancelable(false) means a back press or an outside tap
                // cannot close the dialog without a choice.
                new AlertDialog.Builder(activity)
                        .setMessage(getString(R.string.delete_diary_alert))
                        .setCancelable(false)
                        .setPositiveButtonIcon(AppCompatResources.getDrawable(activity, R.drawable.ic_delete_24dp))
                        .setNegativeButtonIcon(AppCompatResources.getDrawable(activity, R.drawable.ic_check_circle_24dp))
                        .setPositiveButton(null, (dialog, which) -> {
                            animateView(loadingScreen, View.VISIBLE,  0.8f, 200);
                            // Uses the current diary's IDs, which stay the same after an edit
                            // replaces the diary object.
                            deleteUserDiary(jwt, diary.getUser_id(), diary.getDiary_id());

                        })
                        .setNegativeButton(null, (dialog, which) -> dialog.cancel())
                        .create().show();
            }
        });


        return v;
    }

    /************************************************************************************************
     *  Diary Code
     *
     ************************************************************************************************/

    private void editDiary(String jwt, String userId, String diaryId, String diaryTitle, String diaryContent, String diaryDate) {

        // Built before the request so that the callback can swap it in as diary only on success;
        // its title and content stay URL-encoded, like the server's copy.
        final Diary edited = new Diary(userId, diaryId, diaryTitle, diaryContent, diaryDate);

        APIClient.enqueueWithRetry(APIClient.getUserService().updateUserDiary(jwt, userId, diaryId, diaryTitle, diaryContent, diaryDate),
                new Callback<String>() {

                    @Override
                    public void onResponse(@Nullable Call<String> call, @NonNull Response<String> response) {

                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // The body is a plain status word; any value other than "failed"
                                // or "success", including "error", is treated as a query error.
                                switch (response.body()) {
                                    case "failed":

                                        Utils.makeFancyWarningToast(activity, activity.getString(R.string.edit_diary_failure));
                                        animateView(loadingScreen, View.GONE,  0.4f, 200);
                                        Log.d(TAG, "onResponse: FAILED TO UPDATE");

                                        break;

                                    case "success":
                                        // Replacing diary and setting edit make a later back press
                                        // publish this updated copy with show 2; the form stays
                                        // open for further edits.
                                        diary = edited;
                                        edit = 1;

                                        Utils.makeFancySuccessToast(activity, activity.getString(R.string.edit_diary_success));
                                        animateView(loadingScreen, View.GONE,  0.4f, 200);
                                        Log.d(TAG, "onResponse: UPDATE SUCCESS");

                                        break;

                                    case "error":
                                    default:
                                        Utils.makeFancyErrorToast(activity, activity.getString(R.string.zzz_500_query_error));
                                        animateView(loadingScreen, View.GONE,  0.4f, 200);
                                        Log.d(TAG, "onResponse: QUERY ERROR");
                                        break;
                                }
                            } else {
                                Utils.makeFancyErrorToast(activity, activity.getString(R.string.edit_diary_null));
                                Log.d(TAG, "onResponse: Edit User Diary NULL");
                                animateView(loadingScreen, View.GONE,  0.4f, 200);
                            }
                        } else {
                            // A non-2xx status appends its numeric code to the message, e.g. a 404
                            // reply shows the failure text followed by 404.
                            Utils.makeFancyErrorToast(activity, activity.getString(R.string.edit_diary_call_failure) + response.code());
                            animateView(loadingScreen, View.GONE,  0.4f, 200);
                        }

                    }

                    @Override
                    public void onFailure(@Nullable Call<String> call, @NonNull Throwable t) {

                        // On a network or conversion failure only the overlay and a toast react;
                        // diary and edit are left unchanged.
                        Log.d(TAG, "onFailure: EDIT DIARY CALL" + t.getMessage());
                        Utils.makeFancyErrorToast(activity, activity.getString(R.string.edit_diary_call_failure) + t.getMessage());
                        animateView(loadingScreen, View.GONE,  0.4f, 200);

                    }

                });

    }

    /**
     * Deletes the row by user and diary ID; on "success" it publishes a DELETE result and removes
     * the fragment, and on any other outcome it only reports the problem and hides the overlay.
     */
    final void deleteUserDiary (String jwt, String uID, String dID) {

        APIClient.enqueueWithRetry(APIClient.getUserService().deleteUserDiary(jwt, uID, dID),
                new Callback<String>() {
                    @Override
                    public void onResponse(@Nullable Call<String> call, @NonNull Response<String> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                switch (response.body()) {
                                    case "failed":

                                        Utils.makeFancyWarningToast(activity, "Failed");
                                        Log.d(TAG, "onResponse: FAILED TO UPDATE DELETE DIARY");
                                        animateView(loadingScreen, View.GONE,  0.4f, 200);

                                        break;

                                    case "success":

                                        animateView(loadingScreen, View.GONE,  0.4f, 200);
                                        Utils.makeFancySuccessToast(activity, "Diary deleted: " + position);


                                        Bundle bundle = new Bundle();
                                        bundle.putString("status", "DELETE");
                                        bundle.putInt("position", position);
                                        bundle.putParcelable("diary", diary);
                                        // show 2 is the same value the back button sends after an
                                        // edit; position and diary identify which entry was
                                        // removed.
                                        bundle.putInt("show", 2);
                                        fragmentManager.setFragmentResult("EDIT", bundle);

                                        // commitAllowingStateLoss is used because this callback
                                        // can arrive after the activity has saved its state, where
                                        // a plain commit throws IllegalStateException.
                                        activity.getSupportFragmentManager()
                                                .beginTransaction()
                                                .remove(VideoViewerEditDiary.this)
                                                .commitAllowingStateLoss();

                                        break;

                                    case "error":
                                    default:
                                        Utils.makeFancyErrorToast(activity, "Error");
                                        Log.d(TAG, "onResponse: QUERY ERROR DELETE DIARY");
                                        animateView(loadingScreen, View.GONE,  0.4f, 200);
                                        break;
                                }
                            } else {
                                Utils.makeFancyErrorToast(activity,"Delete User Diary NULL");
                                Log.d(TAG, "onResponse: Delete User Diary NULL");
                                animateView(loadingScreen, View.GONE,  0.4f, 200);
                            }
                        } else {
                            Utils.makeFancyErrorToast(activity,"Delete Diary Call Failure " + response.code());
                            animateView(loadingScreen, View.GONE,  0.4f, 200);
                        }

                    }

                    @Override
                    public void onFailure(@Nullable Call<String> call, @NonNull Throwable t) {
                        Log.d(TAG, "onFailure: DELETE DIARY CALL" + t.getMessage());
                        Utils.makeFancyErrorToast(activity,"Delete Diary Call Failure "
                                + t.getMessage());
                        animateView(loadingScreen, View.GONE,  0.4f, 200);

                    }
                });

    }
}
