/*
 * Shows short videos in a two-column grid, fetched from the API for the current app language and
 * opened in VideoViewer on tap. loadList drives all network work: it switches the screen to a
 * loading state, then the Retrofit callback shows the list, an empty view or an error view. The
 * first fetch happens when setMenuVisibility reports the fragment visible, and later fetches come
 * from pull-to-refresh. onCreateView must have run before any load, since loadList uses the views
 * and adapter it sets up.
 */
package com.renmebex.xzdc.fragments;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renmebex.xzdc.Home;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.adapters.VideoChildAdapter;
import com.renmebex.xzdc.locale.LocaleHelper;
import com.renmebex.xzdc.models.Media;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;
import com.renmebex.xzdc.viewers.VideoViewer;

import java.util.List;

public class ShortVideoListFragment extends Fragment {
    Context activity;
    RecyclerView shortVideoRecyclerView;
    FloatingActionButton backTop;
    VideoChildAdapter videoChildAdapter;
    ProgressBar progressBar;
    View noContents;
    View errorContents;
    SwipeRefreshLayout swipeRefreshLayout;
    View rootView;
    private final String TAG = "ShortVideoListFragment";
    public ShortVideoListFragment() {}

    /**
     * Set after the first load so later visibility changes do not fetch again; reloads then come
     * only from swipe refresh.
     */
    boolean isVisible = false;

    /**
     * Hides every content view and shows the progress bar before the request, so only the loading
     * state is visible while waiting.
     */
    private void loadList(String language){
        progressBar.setVisibility(View.VISIBLE);
        shortVideoRecyclerView.setVisibility(View.GONE);
        noContents.setVisibility(View.GONE);
        errorContents.setVisibility(View.GONE);
        APIClient
                .getUserService()
                .retrieveShortVideoList(language)
                .enqueue(new Callback<List<Media>>(){
                    @Override
                    public void onResponse(Call<List<Media>> call, Response<List<Media>> response) {
                        // A non-2xx reply is wrapped in an HttpException and sent down the same
                        // failure path as a network error, so the error view shows in both cases.
                        if(response.isSuccessful()){
                            if(response.body()!=null){
                                // The adapter is attached only here, after data arrives, so the
                                // grid stays empty until the first successful response.
                                if(videoChildAdapter!=null){
                                    Log.d(TAG, "onResponse: Short List size "+response.body().size());
                                    videoChildAdapter.setVideoList(response.body());
                                    shortVideoRecyclerView.setAdapter(videoChildAdapter);
                                }
                            }else{
                                noContents.setVisibility(View.VISIBLE);
                                Toast.makeText(activity, "Retrieve Short Video Null Failure: ",
                                        Toast.LENGTH_SHORT).show();
                            }
                            // Reached for both a filled and a null body, so the loading state
                            // always ends on a successful reply.
                            progressBar.setVisibility(View.GONE);
                            shortVideoRecyclerView.setVisibility(View.VISIBLE);
                        }else{
                            onFailure(call, new HttpException(response));
                        }
                    }
                    @Override
                    public void onFailure(Call<List<Media>> call, Throwable t) {
                        Toast.makeText(activity, "Retrieve Short Video Failure: "+t.getMessage(),
                                Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "Retrieve Short Video Failure: "+t.getMessage());
                        errorContents.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
        // Runs right after the request is queued, not when it completes, so the refresh spinner
        // stops before the new list arrives.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Sets an empty arguments bundle; the fragment takes no parameters.
     */
    public static ShortVideoListFragment newInstance() {
        ShortVideoListFragment fragment = new ShortVideoListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof Home){
            // Kept only when the host is Home; it is the context for toasts, the grid layout, the
            // adapter and the viewer intent.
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
        rootView = inflater.inflate(R.layout.fragment_short_video_list, container, false);
        progressBar = rootView.findViewById(R.id.progress);
        shortVideoRecyclerView = rootView.findViewById(R.id.shortVideoRecycler);
        backTop = rootView.findViewById(R.id.backTopButton);
        swipeRefreshLayout = rootView.findViewById(R.id.shortVideoSwipe);
        noContents = rootView.findViewById(R.id.noContent);
        errorContents = rootView.findViewById(R.id.errorContent);

        // Starts hidden; the Utils helper below ties its visibility to the list's scrolling.
        backTop.setVisibility(View.GONE);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity,2, RecyclerView.VERTICAL, false);
        shortVideoRecyclerView.setLayoutManager(gridLayoutManager);

        // Read once here and captured by the refresh listener, so refreshes reuse the language
        // found at view creation.
        String language = LocaleHelper.getLanguage(getContext());

        Utils.scrollingBackToTop(shortVideoRecyclerView, backTop);

        // Created with a null list; setVideoList fills it on each successful load. Tapping an item
        // passes that Media to VideoViewer under the "media" extra.
        videoChildAdapter = new VideoChildAdapter(activity,null, media -> {
            Intent intent = new Intent(activity, VideoViewer.class);
            intent.putExtra("media",media);
            startActivity(intent);
        });

        swipeRefreshLayout.setOnRefreshListener(()->{
            Log.i(TAG, "Refreshed!");
            swipeRefreshLayout.setRefreshing(true);
            // The adapter's short-loaded state is cleared before each refresh reload.
            videoChildAdapter.setShortLoaded(false);
            loadList(language);
        });

        backTop.setOnClickListener(v -> {
            shortVideoRecyclerView.smoothScrollToPosition(0);
            // Hidden right away rather than waiting for the scroll helper, since the list is
            // heading back to the top.
            backTop.setVisibility(View.GONE);
        });

        return rootView;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Called with true when the fragment becomes the visible page; only the first such call
        // loads, using the activity's current language.
        if(menuVisible&&!isVisible){
            loadList(LocaleHelper.getLanguage(getActivity()));
            isVisible=true;
        }
    }
}
