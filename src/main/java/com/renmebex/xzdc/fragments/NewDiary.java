/*
 * Lets the user write a diary entry for today and upload it. Once the view exists, the code shows
 * the date, generates an entry id and enables the save icon only while the content field holds
 * text. The content watcher caches the user id and the URL-encoded title and content. Saving first
 * checks the stored JWT with the server and uploads the entry only if that check succeeds. A
 * confirmed upload sets save to 1. Back navigation then posts the entry under the "SAVE" result
 * key before removing the fragment. The host must be a DiaryList.
 */
package com.renmebex.xzdc.fragments;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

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
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.renmebex.xzdc.R;
import com.renmebex.xzdc.lists.DiaryList;
import com.renmebex.xzdc.models.Diary;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;
import com.renmebex.xzdc.viewmodels.DiaryListViewModel;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class NewDiary extends Fragment {

    /**
     * title and content hold URL-encoded UTF-8 text, not what the user typed. mDate holds the
     * yyyy-MM-dd form of the date.
     */
    String userID, diaryID, title, content, mDate;
    EditText diaryTitle, diaryContent;
    ImageView saveButton;
    TextView diaryDate;
    Diary newDiary;
    User user;
    /**
     * Starts at 0 and becomes 1 only after the server answers "success". The back handler uses it
     * to decide whether to post the entry.
     */
    int save;
    FragmentActivity activity;
    DiaryListViewModel diaryListViewModel;
    View loadingScreen;
    private final String TAG = getClass().getSimpleName();
    /**
     * Format for display: day, full month name and four-digit year, in the device locale.
     */
    private final SimpleDateFormat selectFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
    /**
     * Format for storage. Locale.US keeps the digits ASCII whatever the device locale.
     */
    private final SimpleDateFormat noteFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public static NewDiary newInstance(User user) {
        NewDiary fragment = new NewDiary();
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        fragment.setArguments(args);
        return fragment;
    }

    public NewDiary() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DiaryList) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            user = getArguments().getParcelable("user");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_diary, container, false);

        loadingScreen = view.findViewById(R.id.loading_layout);
        saveButton = view.findViewById(R.id.add_diary_save);
        diaryTitle = view.findViewById(R.id.add_diary_title);
        diaryContent = view.findViewById(R.id.add_diary_edittext);
        diaryDate = view.findViewById(R.id.add_diary_date);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so other fragments of the host activity share this instance.
        diaryListViewModel = new ViewModelProvider(requireActivity()).get(DiaryListViewModel.class);

        Calendar calendar = Calendar.getInstance();
        String stringDate = selectFormat.format(calendar.getTime());
        diaryDate.setText(stringDate);
        saveButton.setEnabled(false);

        // Generated once per view, so repeated saves from the same screen reuse the same entry id.
        diaryID = Utils.generateID();

        mDate = noteFormat.format(calendar.getTime());
        save = 0;

        // Captured here so the back handler can post its result to the activity's fragment
        // manager.
        final FragmentManager supportFragmentManager  = activity.getSupportFragmentManager();


        Toolbar toolbarBottom = view.findViewById(R.id.new_diary_toolbar);
        toolbarBottom.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbarBottom.setNavigationOnClickListener(v -> {

            Bundle result = new Bundle();
            // Only a save the server confirmed is reported back; an unsaved draft simply closes.
            if (save == 1) {
                result.putParcelable("diary", newDiary);
                supportFragmentManager.setFragmentResult("SAVE", result);
            }

            activity.getSupportFragmentManager().beginTransaction().remove(this).commit();

        });

        diaryContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty content disables saving. Any typed character also clears the field's
                // compound drawables.
                saveButton.setEnabled(s.length() != 0);
                diaryContent.setCompoundDrawables(null, null, null, null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The save icon becomes enabled only after content is typed, which runs this
                // method. So userID and content are already set by the time save can be pressed.
                userID = Utils.getUserIdFromShared(activity);
                try {
                    // Text is trimmed and then URL-encoded, so spaces become "+"; for example, "
                    // my day " becomes "my+day".
                    title = URLEncoder.encode(diaryTitle.getText().toString().trim(), "UTF-8");
                    content = URLEncoder.encode(diaryContent.getText().toString().trim(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        });

        saveButton.setOnClickListener(v -> {
            Utils.hideKeyboard(activity);
            // Shows the loading overlay. Every failure path in validateJWT and saveDiary hides it
            // again, as does the success path in saveDiary.
            Utils.animateView(loadingScreen, View.VISIBLE, 0.4f, 200);
            // A title typed after the content is read here, as the content watcher never saw it.
            try {
                title = URLEncoder.encode(diaryTitle.getText().toString().trim(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Kept in newDiary so the back handler can post it after a confirmed save.
            newDiary = new Diary(userID, diaryID, title, content, mDate);
            String token = Utils.getTokenFromShared(activity);
            // Without a stored token, no request is sent and the overlay is hidden immediately.
            if (token != null) {
                validateJWT(token, newDiary);
            } else {
                Utils.makeFancyWarningToast(activity, "Invalid Token");
                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
            }
        });

    }

    /**
     * Sends the token to the validation endpoint and reads the success boolean from the JSON body.
     * Only true leads on to saveDiary, which then hides the overlay itself. A false value, a parse
     * error, a non-2xx code or a network failure each hide the overlay here.
     */
    private void validateJWT(final String jwt, final Diary diary) {
        APIClient.enqueueWithRetry(APIClient.getUserService().validateJWT(jwt), new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // An OkHttp response body can be read only once, so it is parsed straight
                        // into a JSONObject.
                        JSONObject res = new JSONObject(response.body().string());
                        boolean success = res.getBoolean("success");
                        if (success) {
                            saveDiary(diary);
                            Log.i(TAG, "JWT PASS");
                        } else {
                            Log.i(TAG, "INVALID TOKEN");
                            Utils.makeFancyWarningToast(activity, "Invalid Token");
                            Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "onResponse: Exception ", e);
                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                    }
                } else {
                    Utils.makeFancyErrorToast(activity, "Verify JWT Failure: " + response.code());
                    Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Utils.makeFancyErrorToast(activity, "Verify JWT Failure: " + t.getMessage());
                Log.e(TAG, "Verify JWT Failure: " + t.getMessage());
                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
            }
        });

    }

    /**
     * Uploads the entry's five fields. The server replies with a plain string, and only the exact,
     * case-sensitive "success" marks the entry as saved.
     */
    private void saveDiary(final Diary diary) {

        APIClient.enqueueWithRetry(APIClient.getUserService().addUserDiaryFromMedia(diary.getUser_id(), diary.getDiary_id(), diary.getTitle(), diary.getContent(), diary.getDiary_date()), new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().equals("success")) {
                            Utils.makeFancySuccessToast(activity, activity.getString(R.string.diary_saved));
                            // Lets the back handler post the entry as a "SAVE" result.
                            save =1;
                            Log.d(TAG, "onResponse: Save Diary Success");
                        } else {
                            Utils.makeFancyInfoToast(activity, activity.getString(R.string.diary_not_saved));
                            Log.d(TAG, "onResponse: Save Diary Failed");
                        }
                    } else {
                        Utils.makeFancyErrorToast(activity, activity.getString(R.string.diary_saved_null_system));
                        Log.d(TAG, "onResponse: Save Diary Response NULL");
                    }
                    // Hides the overlay in all three 2xx branches: saved, refused and null body.
                    Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                } else {
                    Utils.makeFancyErrorToast(activity, activity.getString(R.string.diary_server_error) + response.code());
                    Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utils.makeFancyErrorToast(activity, activity.getString(R.string.diary_server_error) + t.getMessage());
                Log.w(TAG, "Save Diary Error: " + t.getMessage());
                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
            }
        });

    }
}
