/*
 * Creates a new diary entry from a video viewer, prefilled with the title passed to newInstance
 * and dated today. onViewCreated sets up the form and fixes the diary ID and date once, and a
 * content watcher keeps the URL-encoded title, the content and the user ID current as the user
 * types. Pressing save builds a Diary; validateJWT then checks the stored token and only on a true
 * "success" flag hands the diary to saveDiary. After a confirmed save, the save flag makes back
 * navigation publish the new diary under the "SAVE" result key; otherwise only a plain close is
 * reported.
 */
package com.renmebex.xzdc.fragments;

import static com.renmebex.xzdc.util.Utils.animateView;
import static com.renmebex.xzdc.util.Utils.generateID;
import static com.renmebex.xzdc.util.Utils.getTokenFromShared;
import static com.renmebex.xzdc.util.Utils.getUserIdFromShared;
import static com.renmebex.xzdc.util.Utils.hideKeyboard;
import static com.renmebex.xzdc.util.Utils.makeFancyErrorToast;
import static com.renmebex.xzdc.util.Utils.makeFancyInfoToast;
import static com.renmebex.xzdc.util.Utils.makeFancySuccessToast;
import static com.renmebex.xzdc.util.Utils.makeFancyWarningToast;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.Diary;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.viewers.VideoViewer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link VideoViewerNewDiary#newInstance} factory method to
 * create an instance of this fragment.
 */
public class VideoViewerNewDiary extends Fragment {
    private final String TAG = getClass().getSimpleName();
    View loadingScreen;
    EditText diaryTitle, diaryContent;
    TextView diaryDate;
    ImageView saveButton;
    FragmentActivity activity;
    Diary newDiary;
    /**
     * title and content hold URL-encoded text and mDate uses yyyy-MM-dd; these are the exact
     * values put into the new Diary.
     */
    String userID, diaryID, title, content, mDate;
    String videoTitle;
    /**
     * Set to 1 only after the server answered "success"; the back button reads it.
     */
    int save;
    /**
     * The title goes into the arguments bundle, and onCreate reads it into videoTitle, which
     * prefills the title field.
     */
    public static VideoViewerNewDiary newInstance(String title) {
        VideoViewerNewDiary fragment = new VideoViewerNewDiary();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Display format in the device locale; noteFormat below gives the yyyy-MM-dd value sent to the
     * server, with Locale.US so its digits do not depend on the device.
     */
    private final SimpleDateFormat selectFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
    private final SimpleDateFormat noteFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);



    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // activity is set only for a VideoViewer host and is dereferenced throughout, so the
        // fragment must be attached there.
        if (context instanceof VideoViewer) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            videoTitle = getArguments().getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video_viewer_new_diary, container, false);

        loadingScreen = v.findViewById(R.id.framelayout_window_dim);
        saveButton = v.findViewById(R.id.new_diary_save);
        diaryTitle = v.findViewById(R.id.new_diary_title);
        diaryContent = v.findViewById(R.id.new_diary_content);
        diaryDate = v.findViewById(R.id.new_diary_date);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Calendar c = Calendar.getInstance();

        // The label and mDate come from the same Calendar instant, so the shown date and the sent
        // date agree.
        diaryDate.setText(selectFormat.format(c.getTime()));
        diaryTitle.setText(videoTitle);
        // Only the content watcher enables the button, so by the time save is possible
        // afterTextChanged has already filled userID and content.
        saveButton.setEnabled(false);

        // One ID per view creation, so pressing save again in the same view sends the same diary
        // ID.
        diaryID = generateID();
        mDate = noteFormat.format(c.getTime());

        save = 0;

        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
        toolbar.setNavigationOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // show 2 with the saved diary is sent only after a confirmed save, and show 1 alone
            // otherwise; the fragment then removes itself.
            if (save == 1) {
                bundle.putParcelable("diary", newDiary);
                bundle.putInt("show", 2);
                fragmentManager.setFragmentResult("SAVE", bundle);
            } else {
                bundle.putInt("show", 1);
                fragmentManager.setFragmentResult("SAVE", bundle);
            }

            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .remove(VideoViewerNewDiary.this)
                    .commit();
        });

        diaryContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                saveButton.setEnabled(s.length() != 0);

                // Any change to the content clears the icons drawn inside the content field.
                diaryContent.setCompoundDrawables(null, null, null, null);

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every content change, so userID, title and content reflect the latest
                // edit; encoding turns spaces into '+', e.g. "my day" becomes "my+day".
                userID = getUserIdFromShared(activity);

                try {
                    title = URLEncoder.encode(diaryTitle.getText().toString().trim(), "UTF-8");
                    content = URLEncoder.encode(diaryContent.getText().toString().trim(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

        saveButton.setOnClickListener(v -> {
            hideKeyboard(activity);
            animateView(loadingScreen, View.VISIBLE,  0.4f, 200);
            // A title changed after the content is read here, as the content watcher never saw it.
            try {
                title = URLEncoder.encode(diaryTitle.getText().toString().trim(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Built from the fields the content watcher filled plus the fresh title; newDiary is
            // kept in a field so the back button can publish it after a save.
            newDiary = new Diary(userID, diaryID, title, content, mDate);

            // Get JWT
            String jwt = getTokenFromShared(activity);

            // The token check comes first: saveDiary runs only from validateJWT's success path,
            // and saveDiary sends no token itself.
            if (jwt != null) {
                validateJWT(jwt, newDiary);
            } else {
                makeFancyWarningToast(activity, "ERROR 400 BAD TOKEN");
                animateView(loadingScreen, View.GONE,  0.4f, 200);
            }
        });
    }

    /*****************************************************************************************************
     *  API CLASSES
     *
     *****************************************************************************************************/
    private void validateJWT (String jwt, Diary newDiary) {

        // The server must answer with a JSON body that carries a boolean "success" field; only
        // true leads on to saveDiary.
        APIClient.enqueueWithRetry(APIClient.getUserService().validateJWT(jwt),
                new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@Nullable Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                        if (response.isSuccessful()) {
                            if (response.body() != null) {

                                try {
                                    // string() reads the body once; a missing or non-boolean
                                    // "success" throws JSONException, which is logged and hides
                                    // the overlay without showing a toast.
                                    JSONObject responseResult = new JSONObject(response.body().string());
                                    boolean passJWT = responseResult.getBoolean("success");

                                    if (passJWT) {
                                        // The overlay stays visible here, because saveDiary's
                                        // callbacks hide it.
                                        saveDiary(newDiary);
                                        Log.i(TAG, "JWT PASS");
                                    } else {
                                        Log.i(TAG, "INVALID TOKEN");
                                        makeFancyWarningToast(activity, "ERROR 400 BAD TOKEN");
                                        animateView(loadingScreen, View.GONE,  0.4f, 200);
                                    }

                                } catch (JSONException | IOException e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "onResponse: Exception ", e);
                                    animateView(loadingScreen, View.GONE,  0.4f, 200);
                                }

                            } else {
                                makeFancyErrorToast(activity, "ERROR 500 VERIFY TOKEN: " + response.code());
                                animateView(loadingScreen, View.GONE,  0.4f, 200);
                            }
                        } else {
                            makeFancyErrorToast(activity, "ERROR 500 VERIFY TOKEN: " + response.code());
                            animateView(loadingScreen, View.GONE,  0.4f, 200);
                        }
                    }

                    @Override
                    public void onFailure(@Nullable Call<ResponseBody> call, @NonNull Throwable t) {
                        makeFancyErrorToast(activity, "ERROR 500 VERIFY TOKEN: " + t.getMessage());
                        Log.e(TAG, "ERROR 500 VERIFY TOKEN: " + t.getMessage());
                        animateView(loadingScreen, View.GONE,  0.4f, 200);

                    }
                });

    }

    private void saveDiary (Diary newDiary) {

        // Sends the already-encoded fields of newDiary; a body of "success" marks the diary as
        // saved, and any other text is shown as an info toast and leaves save at 0.
        APIClient.enqueueWithRetry(APIClient.getUserService().addUserDiaryFromMedia(newDiary.getUser_id(), newDiary.getDiary_id(),
                        newDiary.getTitle(), newDiary.getContent(), newDiary.getDiary_date()),
                new Callback<String>() {

                    @Override
                    public void onResponse(@Nullable Call<String> call, @NonNull Response<String> response) {

                        if (response.isSuccessful()) {

                            if (response.body() != null) {
                                String feedback = response.body();
                                if (feedback.equals("success")) {
                                    makeFancySuccessToast(activity, activity.getString(R.string.add_diary_success));
                                    // From now on a back press publishes newDiary with show 2.
                                    save = 1;
                                    Log.d(TAG, "onResponse: Save Diary Success");

                                } else {

                                    makeFancyInfoToast(activity, activity.getString(R.string.add_diary_failure));
                                    Log.d(TAG, "onResponse: Save Diary Failed");

                                }
                            } else {
                                makeFancyErrorToast(activity,activity.getString(R.string.save_diary_null));
                                Log.d(TAG, "onResponse: Save Diary Response NULL");

                            }
                            // One hide call covers all three body outcomes of a successful HTTP
                            // response.
                            animateView(loadingScreen, View.GONE,  0.4f, 200);

                        } else {
                            makeFancyErrorToast(activity,activity.getString(R.string.save_diary_call_failure) + response.code());
                            animateView(loadingScreen, View.GONE,  0.4f, 200);
                        }

                    }

                    @Override
                    public void onFailure(@Nullable Call<String> call, @NonNull Throwable t) {

                        // A network or conversion failure leaves save unchanged, so pressing save
                        // again resends the same diary ID.
                        makeFancyErrorToast(activity,activity.getString(R.string.save_diary_call_failure) + t.getMessage());
                        Log.w(TAG, "Save Diary Error: " + t.getMessage());

                        animateView(loadingScreen, View.GONE,  0.4f, 200);
                    }

                });

    }

}
