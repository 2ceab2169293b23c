/*
 * Shows a list of video chapters fetched from the server for the app's language, and opens a
 * tapped video in PreviewMedia. The first load starts when the fragment's menu first becomes
 * visible, and later loads come from swipe-to-refresh; both go through loadList. That method shows
 * exactly one of four views: the progress bar, the list, the empty layout or the error layout.
 * Tapping an item shows a dim overlay and calls checkPurchaseKey. That method may check a stored
 * purchase key with the server before the viewer opens, and it hides the overlay on every outcome
 * it handles.
 */
package com.renmebex.xzdc.fragments;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renmebex.xzdc.Home;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.adapters.VideoChildAdapter;
import com.renmebex.xzdc.adapters.VideoParentAdapter;
import com.renmebex.xzdc.locale.LocaleHelper;
import com.renmebex.xzdc.models.Chapter;
import com.renmebex.xzdc.models.Media;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;
import com.renmebex.xzdc.viewers.PreviewMedia;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoListFragment extends Fragment {
    private final String TAG = "VideoListFragment";

    /**
     * The list area and the two state layouts are hidden while a fetch runs, and the fetch's
     * outcome decides which one reappears.
     */
    View rootView, errorContents, noContents, progressOverlay;
    FloatingActionButton backTop;
    ProgressBar progressBar;
    RecyclerView videoRecyclerView;
    VideoParentAdapter videoParentAdapter;
    VideoChildAdapter videoChildAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set in onAttach only when the host is Home, so it stays null under any other host. It serves
     * as the Context for the layout manager, toasts, shared-preference helpers and intents.
     */
    Context activity;
    /**
     * Limits setMenuVisibility to one automatic load, on the first visible call; after that only
     * swipe-to-refresh reloads.
     */
    boolean isVisible = false;

    public VideoListFragment() {
    }

    public static VideoListFragment newInstance(String videoTitle, String videoID) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Home) {
            activity = context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_video_fragment, container, false);

        progressBar = rootView.findViewById(R.id.progresBar);
        videoRecyclerView = rootView.findViewById(R.id.videoRV);
        backTop = rootView.findViewById(R.id.backtop);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh_vidRecyler);
        noContents = rootView.findViewById(R.id.no_video_contents_is_available_layout);
        errorContents = rootView.findViewById(R.id.error_fetching_layout);
        progressOverlay = rootView.findViewById(R.id.progressOverlay);

        backTop.setVisibility(View.GONE);

        LinearLayoutManager manager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        videoRecyclerView.setLayoutManager(manager);
        // The language is read once here and captured by the refresh lambda, so every refresh uses
        // the language that was set when the view was created.
        String appLang = LocaleHelper.getLanguage(activity);
        Log.d(TAG, "APP Language: " + appLang);

        Utils.scrollingBackToTop(videoRecyclerView, backTop);
        // The adapter starts with a null chapter list and is attached to the RecyclerView only
        // after a successful fetch. Each item tap first shows the overlay so the screen is covered
        // while checkPurchaseKey runs.
        videoParentAdapter = new VideoParentAdapter(activity, null, media -> {
            Utils.animateView(progressOverlay, View.VISIBLE, 0.8f, 200);
            checkPurchaseKey(media, media.getMediaID());
        });

        backTop.setOnClickListener(view -> {
            videoRecyclerView.smoothScrollToPosition(0);
            backTop.setVisibility(View.GONE);
        });

        // Refresh List
        swipeRefreshLayout.setOnRefreshListener(() -> {
            Log.i(TAG, "Refreshed!");
            swipeRefreshLayout.setRefreshing(true);
            loadList(appLang);
        });

        return rootView;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Runs loadList only on the first true value. For example, a later false followed by true
        // does nothing, because isVisible is already set.
        if (menuVisible && !isVisible) {
            String appLang = LocaleHelper.getLanguage(getActivity());
            loadList(appLang);
            isVisible = true;
        }
    }

    /**
     * Hides the list and both state layouts and shows the progress bar before queuing the request.
     * The callbacks run later on Retrofit's callback path and set the final visibility.
     */
    private void loadList(String appLang) {
        progressBar.setVisibility(View.VISIBLE);
        videoRecyclerView.setVisibility(View.GONE);
        noContents.setVisibility(View.GONE);
        errorContents.setVisibility(View.GONE);
        Call<List<Chapter>> call = APIClient.getUserService().retrieveVideoList(appLang);
        call.enqueue(new Callback<List<Chapter>>() {
            @Override
            public void onResponse(@NonNull Call<List<Chapter>> call, @NonNull Response<List<Chapter>> response) {
                // A success status with a body fills and attaches the adapter. A success status
                // with a null body shows noContents instead. In both cases the spinner hides and
                // the list area is shown.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.d(TAG, "onResponse: Long List size " + response.body().size());
                        if (videoParentAdapter != null) {
                            videoParentAdapter.setVideoChapterList(response.body());
                            videoRecyclerView.setAdapter(videoParentAdapter);
                        }
                    } else {
                        noContents.setVisibility(View.VISIBLE);
                        Toast.makeText(activity, "ERROR 400 VIDEO GET: ", Toast.LENGTH_SHORT).show();
                    }
                    progressBar.setVisibility(View.GONE);
                    videoRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    // Non-2xx responses are wrapped in HttpException and passed to onFailure, so
                    // HTTP errors and network errors share one path: a toast, a log entry and the
                    // error layout.
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<List<Chapter>> call, Throwable t) {
                Toast.makeText(activity, "ERROR 500 VIDEO GET: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e(TAG, "ERROR 500 VIDEO GET: " + t.getMessage());
                errorContents.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });

        // Runs right after enqueue, before either callback. The pull-to-refresh spinner therefore
        // stops once the request is queued, while progressBar tracks the fetch itself.
        swipeRefreshLayout.setRefreshing(false);

    }

    /**
     * With no stored key for videoID, the viewer opens at once. With a stored key, the server's
     * reply decides first. The intent is built once here, and whichever branch runs fills it.
     */
    private void checkPurchaseKey(Media video, String videoID) {
        String purchaseKey = Utils.getPurchaseKey(activity, videoID);
        Intent intent = new Intent(activity, PreviewMedia.class);

        if (purchaseKey != null) {
            Log.d(TAG, "checkPurchaseKey: HAVE PURCHASE KEY");
            // Sends two fixed string values plus the stored token, user id and purchase key, and
            // queues the call through APIClient.enqueueWithRetry.
            Call<ResponseBody> call = APIClient.getUserService().verifyXZPurchaseKey(
                    "WGluZ1poaURldmVsb3BtZW50Q2VudHJl",
                    "QXElwgZspRF0xL3fCJO3A0X8vN7a",
                    Utils.getTokenFromShared(activity),
                    Utils.getUserIdFromShared(activity),
                    purchaseKey);

            APIClient.enqueueWithRetry(call, new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            String valid = jsonObject.getString("valid");
                            // The valid field is compared as a string. "true" opens the viewer
                            // with a formatted expiry extra, "false" opens it without one, and
                            // "failed" only shows a server error toast.
                            switch (valid) {
                                case "failed":
                                    Log.d(TAG, "onResponse: FAILED");
                                    Utils.makeFancyErrorToast(activity, getString(R.string.server_error_toast));
                                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);

                                    break;
                                case "true":
                                    Log.d(TAG, "onResponse: TRUE");
                                    String videoExpiry = Utils.formatExpiryDate(jsonObject.getString("expiry"));
                                    intent.putExtra("media", video);
                                    intent.putExtra("expiry", videoExpiry);
                                    startActivity(intent);
                                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);

                                    break;
                                case "false":
                                    Log.d(TAG, "onResponse: FALSE");
                                    // The server rejected the key, so the local copy for this
                                    // video is removed. The next tap on the same video then takes
                                    // the no-key branch without any server call.
                                    Utils.deletePurchaseKey(activity, videoID);
                                    intent.putExtra("media", video);
                                    startActivity(intent);
                                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);

                                    break;
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            Log.e(TAG, "onResponse: Exception", e);
                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                            Utils.makeFancyErrorToast(activity, getString(R.string.server_error_toast));
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, Throwable t) {
                    Log.e(TAG, "onFailure: Verify Purchase Key Call", t);
                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                    Utils.makeFancyErrorToast(activity, getString(R.string.server_error_toast));
                }
            });
        } else {
            // Without a key the viewer gets only the media extra, the same as the "false" case but
            // with no server call.
            Log.d(TAG, "checkPurchaseKey: NO PURCHASE KEY");
            intent.putExtra("media", video);
            startActivity(intent);
            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
        }
    }
}
