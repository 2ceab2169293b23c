/*
 * Builds the home screen: a tappable progress map, an auto-scrolling image slider, a horizontal
 * chapter list and a vertical list of latest short videos, each filled by a Retrofit call keyed on
 * the current locale language. The user's account_level and station_level come first from the
 * "user" argument and later from the "USER" preferences, and they pick which map images load and
 * which TaskItem a tap can open. A tap reads the colour of the mask bitmap under the finger, and
 * getStation maps that colour to a station and opens a TaskListDialog only for the current one. A
 * result arriving through the launcher sets reloadInfo, so the next onResume advances the levels,
 * stores them and sends them to the server, while swipe-to-refresh reloads the lists, the levels
 * and the task list.
 */
package com.renmebex.xzdc.fragments;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.activity.result.ActivityResultLauncher;

import com.bumptech.glide.Glide;
import com.renmebex.xzdc.Home;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.adapters.AudioChildAdapter;
import com.renmebex.xzdc.adapters.ChapterAdapter;
import com.renmebex.xzdc.adapters.ImagePagerAdapter;
import com.renmebex.xzdc.adapters.MainPageVideoAdapter;
import com.renmebex.xzdc.locale.LocaleHelper;
import com.renmebex.xzdc.models.Chapter;
import com.renmebex.xzdc.models.Media;
import com.renmebex.xzdc.models.SliderItem;
import com.renmebex.xzdc.models.TaskItem;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.models.UserCurrency;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.retrofit.APIContract;
import com.renmebex.xzdc.util.Utils;
import com.renmebex.xzdc.viewers.VideoViewer;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import de.mateware.snacky.Snacky;

import J3.MapAnimation;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import pl.pzienowicz.autoscrollviewpager.AutoScrollViewPager;

public class MainFragment extends Fragment {

    private UserCurrency currency;
    /**
     * Simple class name, used as the log tag for every message here.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Read in onCreate from the "user" argument and left null when no arguments were set, which
     * onCreateView checks before reading levels; updateLevel and updateRefresh write new levels
     * back into it.
     */
    private User user;

    /**
     * Working copies of the user's levels, left at 0 when user is null; updateLevel keeps
     * station_level between 0 and 9 by rolling over to the next account level when it reaches 10.
     */
    int account_level;
    int station_level;

    List<Media> mAudio;
    List<Media> mVideo;

    /**
     * Created in onCreateView with null lists and attached to their recyclers only when a list
     * response arrives.
     */
    ChapterAdapter chapterAdapter;
    AudioChildAdapter audioChildAdapter;
    MainPageVideoAdapter videoChildAdapter;
    /**
     * Backs imageSlider over imageList; setSliderImages either adds items one by one or renews
     * them all.
     */
    ImagePagerAdapter imageAdapter;

    /**
     * Set only in onAttach, and only when the host is Home; updateRefresh reads preferences
     * through it.
     */
    FragmentActivity activity;

    RecyclerView videoListRecycler;
    RecyclerView audioListRecycler;
    RecyclerView shortVideoRecycler;

    SwipeRefreshLayout swipeRefresh;

    TextView latestVideoTitle;
    TextView latestVideoDate;
    TextView latestVideoView;
    TextView latestAudioTitle;
    TextView latestAudioDate;
    TextView moreVideo;
    TextView moreAudio;

    /**
     * Spinners shown while the chapter and short-video requests run, hidden by the matching
     * callbacks.
     */
    ProgressBar progressShort;
    ProgressBar progressChapter;

    private ImageView addDiary;
    private ImageView latestAudioThumb;
    /**
     * mapMask holds the per-level mask whose pixel colours identify stations, progressMap shows
     * the level-and-station image and takes the touches, and mapPlaceholder is switched by
     * Utils.loadingImageViewIcon together with both.
     */
    private ImageView latestVideoThumb;
    private ImageView mapMask;
    private ImageView progressMap;
    private ImageView mapPlaceholder;

    View rootView;

    LinearLayout audioLayout;
    LinearLayout videoLayout;
    LinearLayout ebookLayout;

    /**
     * Created in onCreateView, then replaced by Utils.setRandomAnimation each time setProgressMap
     * loads images.
     */
    MapAnimation animation;
    /**
     * Copy of the mask's drawing cache, taken again on every ACTION_DOWN so it matches the mask
     * image currently shown.
     */
    Bitmap bitmap;

    TaskListDialog taskListDialog;
    ArrayList<SliderItem> sliderItems;

    /**
     * Starts as an empty list in onCreateView and is replaced by the server list in getTaskList;
     * getStation searches it for the current level and station.
     */
    List<TaskItem> taskItemList;

    File cacheDir, mapCache;
    AutoScrollViewPager imageSlider;
    /**
     * Initial, empty backing list handed to ImagePagerAdapter.
     */
    ArrayList<SliderItem> imageList;

    /**
     * Set by the launcher callback and consumed, then reset, in onResume, so one returned result
     * advances the level at most once.
     */
    private boolean reloadInfo = false;
    /**
     * Registered in a field initializer so it exists before the fragment is created, which
     * registerForActivityResult requires. TaskListDialog receives it, so activities it starts
     * report their result here. Both handled result codes reset "level_up" in the "TASK"
     * preferences to 0 and set reloadInfo; any other code is ignored.
     */
    ActivityResultLauncher launcher = registerForActivityResult(new StartActivityForResult(), result -> {

        if (result.getResultCode() == Utils.VIDEO_RESULT) {
            reloadInfo = true;
            getContext()
                    .getSharedPreferences("TASK", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("level_up", 0)
                    .apply();
            Log.i(TAG, "onActivityResult: Video");
        }

        // A quiz result also shows a TreasureBoxDialog, in addition to the level reload that a
        // video result triggers.
        if (result.getResultCode() == Utils.QUIZ_RESULT) {
            TreasureBoxDialog treasureBoxDialog = TreasureBoxDialog.newInstance();
            treasureBoxDialog.show(getParentFragmentManager(), "treasure");
            reloadInfo = true;
            getContext()
                    .getSharedPreferences("TASK", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("level_up", 0)
                    .apply();
            Log.i(TAG, "onActivityResult: Quiz");
        }
    });

    /**
     * Removes every key in the "TASK" preferences file, including "level_up"; apply writes to disk
     * asynchronously, and onCreateView calls this once each time the view is created.
     */
    private void clearTaskSharedPreferences() {

        SharedPreferences sharedPreferences = getContext().getSharedPreferences("TASK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Receives "#" plus the lowercase hex of the touched ARGB pixel. The TaskItem looked up is
     * always the one for the current account and station, which is correct because a dialog opens
     * only when the tapped group's index equals station_level. For any other group, a lower
     * station_level means the station is not reached yet (sequential_task toast), and a higher one
     * means it is already done (close_tasks toast). A colour that matches no case does nothing.
     * Example: station_level 2 and a tap in the Task 4 group gives 2 < 4, so sequential_task; a
     * tap in the Task 1 group gives close_tasks.
     */
    private void getStation(String pixel) {

        FragmentManager fragmentManager = getParentFragmentManager();
        TaskItem retrievedTaskItem = getTaskItem(taskItemList, account_level, station_level);

        if (retrievedTaskItem != null) {
            // String labels must match exactly and case-sensitively; each label has eight
            // lowercase digits starting with "ff", so only fully opaque pixels can match. Several
            // labels in one group let more than one exact pixel value select the same station.
            switch (pixel) {
//                Task 0
                case "#ffe3085a":
                case "#ffe60058":
                case "#ffe50058": {
                    // Station 0 has no earlier station, so this group has only the current and
                    // already-done outcomes.
                    if (station_level == 0) {
                        Log.i(TAG, "getStation 1: Level " + station_level);
                        taskListDialog = TaskListDialog.newInstance(retrievedTaskItem, station_level, launcher);
                        taskListDialog.show(fragmentManager, "tasklist");
                        break;
                    }

                    Toast.makeText(getContext(), getResources().getString(R.string.close_tasks), Toast.LENGTH_SHORT).show();
                    break;
                }

//                Task 1
                case "#fff18a00":
                case "#fff28901":
                case "#fff28900":
                case "#fff28800": {
                    if (station_level == 1) {
                        Log.i(TAG, "getStation 2: Level " + station_level);
                        taskListDialog = TaskListDialog.newInstance(retrievedTaskItem, station_level, launcher);
                        taskListDialog.show(fragmentManager, "tasklist");
                        break;
                    }
                    // Stations have to be taken in order, so tapping one ahead of the current
                    // station only shows a hint.
                    if (station_level < 1) {
                        Toast.makeText(getContext(), getResources().getString(R.string.sequential_task), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // Reached when station_level is above this group's index, meaning the station
                    // was already completed.
                    Toast.makeText(getContext(), getResources().getString(R.string.close_tasks), Toast.LENGTH_SHORT).show();
                    break;
                }

//                Task 2
                case "#ffffed00":
                case "#ffffed03": {
                    if (station_level == 2) {
                        Log.i(TAG, "getStation 3: Level " + station_level);
                        taskListDialog = TaskListDialog.newInstance(retrievedTaskItem, station_level, launcher);
                        taskListDialog.show(fragmentManager, "tasklist");
                        break;
                    }
                    if (station_level < 2) {
                        Toast.makeText(getContext(), getResources().getString(R.string.sequential_task), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    Toast.makeText(getContext(), getResources().getString(R.string.close_tasks), Toast.LENGTH_SHORT).show();
                    break;
                }

//                Task 3
                case "#ff88bd23":
                case "#ff8abd24": {
                    if (station_level == 3) {
                        Log.i(TAG, "getStation 4: Level " + station_level);
                        taskListDialog = TaskListDialog.newInstance(retrievedTaskItem, station_level, launcher);
                        taskListDialog.show(fragmentManager, "tasklist");
                        break;
                    }
                    if (station_level < 3) {
                        Toast.makeText(getContext(), getResources().getString(R.string.sequential_task), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    Toast.makeText(getContext(), getResources().getString(R.string.close_tasks), Toast.LENGTH_SHORT).show();
                    break;

                }

//                Task 4
                case "#fff5b1c9":
                case "#fff5b2c9": {
                    if (station_level == 4) {
                        Log.i(TAG, "getStation 5: Level " + station_level);
                        taskListDialog = TaskListDialog.newInstance(retrievedTaskItem, station_level, launcher);
                        taskListDialog.show(fragmentManager, "tasklist");
                        break;
                    }
                    if (station_level < 4) {
                        Toast.makeText(getContext(), getResources().getString(R.string.sequential_task), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    Toast.makeText(getContext(), getResources().getString(R.string.close_tasks), Toast.LENGTH_SHORT).show();
                    break;
                }

//                Task 5
                case "#ffb65e20": {
                    if (station_level == 5) {
                        Log.i(TAG, "getStation 6: Level " + station_level);
                        taskListDialog = TaskListDialog.newInstance(retrievedTaskItem, station_level, launcher);
                        taskListDialog.show(fragmentManager, "tasklist");
                        break;
                    }
                    if (station_level < 5) {
                        Toast.makeText(getContext(), getResources().getString(R.string.sequential_task), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    Toast.makeText(getContext(), getResources().getString(R.string.close_tasks), Toast.LENGTH_SHORT).show();
                    break;
                }


//                Task 6
                case "#ffc2d6e7": {
                    if (station_level == 6) {
                        Log.i(TAG, "getStation 7: Level " + station_level);
                        taskListDialog = TaskListDialog.newInstance(retrievedTaskItem, station_level, launcher);
                        taskListDialog.show(fragmentManager, "tasklist");
                        break;
                    }
                    if (station_level < 6) {
                        Toast.makeText(getContext(), getResources().getString(R.string.sequential_task), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    Toast.makeText(getContext(), getResources().getString(R.string.close_tasks), Toast.LENGTH_SHORT).show();
                    break;
                }

//                Task 7
                case "#ffef7db0":
                case "#ffef7eb0": {
                    if (station_level == 7) {
                        Log.i(TAG, "getStation 8: Level " + station_level);
                        taskListDialog = TaskListDialog.newInstance(retrievedTaskItem, station_level, launcher);
                        taskListDialog.show(fragmentManager, "tasklist");
                        break;
                    }
                    if (station_level < 7) {
                        Toast.makeText(getContext(), getResources().getString(R.string.sequential_task), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    Toast.makeText(getContext(), getResources().getString(R.string.close_tasks), Toast.LENGTH_SHORT).show();
                    break;
                }

//                Task 9
                case "#ff9698ca":
                // Case order in a switch has no effect because every label is distinct, so this
                // group may sit before the Task 8 group.
                case "#ff9899cb":
                case "#ff9999cb": {
                    // Station 9 is the highest index handled; finishing it makes updateLevel roll
                    // over to station 0 of the next account level.
                    if (station_level == 9) {
                        Log.i(TAG, "getStation 10: Level " + station_level);
                        taskListDialog = TaskListDialog.newInstance(retrievedTaskItem, station_level, launcher);
                        taskListDialog.show(fragmentManager, "tasklist");
                        break;
                    }
                    if (station_level < 9) {
                        Toast.makeText(getContext(), getResources().getString(R.string.sequential_task), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    Toast.makeText(getContext(), getResources().getString(R.string.close_tasks), Toast.LENGTH_SHORT).show();
                    break;
                }

//                Task 8
                case "#ff33a4dc":
                case "#ff3ca5dd":
                case "#ff39a5de": {
                    if (station_level == 8) {
                        Log.i(TAG, "getStation 9: Level " + station_level);
                        taskListDialog = TaskListDialog.newInstance(retrievedTaskItem, station_level, launcher);
                        taskListDialog.show(fragmentManager, "tasklist");
                        break;
                    }
                    if (station_level < 8) {
                        Toast.makeText(getContext(), getResources().getString(R.string.sequential_task), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    Toast.makeText(getContext(), getResources().getString(R.string.close_tasks), Toast.LENGTH_SHORT).show();
                    break;
                }

            }
        } else {
            // With no TaskItem for the current level and station, for instance while taskItemList
            // is still empty, any tap, even one on an unmatched colour, shows this indefinite
            // snackbar with a continue action instead of a dialog.
            Snacky.builder()
                    .setBackgroundColor(getResources().getColor(R.color.pure_black, requireContext().getTheme()))
                    .setText(R.string.not_available)
                    .setTextSize(16F)
                    .setActivity(getActivity())
                    .setActionText(R.string.continue_btn)
                    .setActionTextColor(getResources().getColor(R.color.snacky_color, requireContext().getTheme()))
                    .setDuration(Snacky.LENGTH_INDEFINITE)
                    .build().show();
        }

    }

    /**
     * Asynchronous; the map images are first requested only from this success callback, so the map
     * appears once the task list has arrived. An unsuccessful status or an empty body leaves
     * taskItemList and the map unchanged.
     */
    private void getTaskList() {
        String language = LocaleHelper.getLanguage(getContext());

        APIClient
                .getUserService()
                .retrieveTaskList(language)
                .enqueue(new Callback<List<TaskItem>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<TaskItem>> call, @NonNull Response<List<TaskItem>> response) {

                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                taskItemList = response.body();
                                // Uses the field values current when the response arrives, which
                                // updateRefresh sets before calling here.
                                setProgressMap(account_level, station_level);
                                Log.i(TAG, "onResponse: Task List size: " + taskItemList.size());
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<TaskItem>> call, @NonNull Throwable t) {
                        Log.e(TAG, "onFailure: Retrieve Task List Failed: " + t.getMessage());

                        // The fragment can be detached by the time the call fails, so the toast is
                        // skipped when there is no context.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "onFailure: Retrieve Task List Failed: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Sends three independent requests whose callbacks can finish in any order; each callback
     * hides only its own spinner, and the slider has none.
     */
    private void loadLists(String language) {
        progressChapter.setVisibility(View.VISIBLE);
        progressShort.setVisibility(View.VISIBLE);
        APIClient
                .getUserService()
                .getSliderImage(language)
                .enqueue(new Callback<List<SliderItem>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<SliderItem>> call, @NonNull Response<List<SliderItem>> response) {

                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                setSliderImages(response);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<SliderItem>> call, @NonNull Throwable t) {
                        Log.e(TAG, "Slider List Failure: " + t.getMessage());
                    }
                });

        APIClient.getUserService()
                .retrieveChapterList(language).enqueue(new Callback<List<Chapter>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<Chapter>> call, @NonNull Response<List<Chapter>> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // The list is set before the adapter is attached, so the recycler
                                // binds the new data when the adapter is set.
                                chapterAdapter.setChapterList(response.body());
                                videoListRecycler.setAdapter(chapterAdapter);
                            }
                            progressChapter.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void onFailure(@NonNull Call<List<Chapter>> call, @NonNull Throwable t) {
                        Log.e(TAG, "Chapter List Failure: " + t.getMessage());
                        progressChapter.setVisibility(View.GONE);
                    }
                });

        APIClient
                .getUserService()
                .getLatestShortVideoList(language, 4)
                .enqueue(new Callback<List<Media>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<Media>> call, @NonNull Response<List<Media>> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                videoChildAdapter.setVideoList(response.body());
                                shortVideoRecycler.setAdapter(videoChildAdapter);
                            }
                            progressShort.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<Media>> call, @NonNull Throwable t) {
                        Log.e(TAG, "Video List Failure: " + t.getMessage());
                        progressShort.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Stores the user in the arguments Bundle under "user", the key onCreate reads, so the
     * fragment gets the user back when the system recreates it.
     */
    public static MainFragment newInstance (User user) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Linear scan that returns the first item whose level and station both match, or null for no
     * match or an empty list. Example: level 1, station 3 returns the first item with getLevel()
     * == 1 and getStation() == 3.
     */
    public TaskItem getTaskItem(List<TaskItem> taskItems, int level, int station) {

        int length = taskItems.size();

        for (int i = 0; i < length; i++) {
            if (level == taskItems.get(i).getLevel() && station == taskItems.get(i).getStation()) {
                Log.i(TAG, "getTaskItem: Data " + taskItems.get(i).getData());
                return taskItems.get(i);
            }
        }
        return null;
    }

    /**
     * Builds two URLs under ASSETS_URL + "img/progressmap/": the mask "level{A}mask.png" and the
     * map "level{A}{S}.png", with the numbers joined directly. Example: account 2, station 7 gives
     * level2mask.png and level27.png.
     */
    private void setProgressMap(int account_level, int station_level) {

        Utils.loadingImageViewIcon(mapMask, progressMap, mapPlaceholder, View.VISIBLE);
        String maskpath = APIContract.ASSETS_URL + "img/progressmap/";
        String masksrc = "level" + account_level + "mask.png";
        String imgurl = maskpath + masksrc;
        String filename = "level" + account_level + station_level + ".png";
        String url = APIContract.ASSETS_URL + "img/progressmap/" + filename;
        Log.i(TAG, "setProgressMap: Map File: " + filename);
        Log.i(TAG, "setProgressMap: URL: " + url);

        // isVisible is true only while the fragment is added, not hidden and its view is attached
        // and shown; otherwise the URLs are built and logged but nothing loads.
        if (isVisible()) {
            Glide.with(this)
                    .load(imgurl)
                    .apply(new RequestOptions())
                    .into(mapMask);

            // The worldmap drawable is shown until Glide has delivered the level image.
            Glide.with(this)
                    .load(url)
                    .apply(new RequestOptions())
                    .placeholder(R.drawable.worldmap)
                    .into(progressMap);

            // Runs right after both loads are queued, not when they finish, because Glide loads
            // asynchronously.
            Utils.loadingImageViewIcon(mapMask, progressMap, mapPlaceholder, View.GONE);

            // Replaces whatever animation was held before and starts it on the map view.
            animation = Utils.setRandomAnimation(progressMap);
            animation.start();
        }
    }

    /**
     * On the first fill, when the adapter is empty, each server item's title and URL are copied
     * into a new SliderItem and added one at a time; later responses go through renewItems with
     * the response list itself. An empty earlier response keeps the count at 0, so the add path
     * runs again.
     */
    private void setSliderImages(Response<List<SliderItem>> response) {
        if (response.body() != null) {
            if (imageAdapter.getCount() == 0) {
                for (int i = 0; i < response.body().size(); i++) {
                    SliderItem sliderItem = new SliderItem(response.body().get(i).getImageTitle(), response.body().get(i).getImageURL());
                    imageAdapter.addItem(sliderItem);
                }
            } else {
                imageAdapter.renewItems(response.body());
            }
        }
    }

    /**
     * Advances by one station and rolls over at 10 to station 0 of the next account level; for
     * example, account 1 station 9 becomes account 2 station 0. The new values go into user and
     * the "USER" preferences, are sent to the server with the stored JWT, and the map reloads at
     * once. The server reply is only logged, so the local values stay advanced whatever it says.
     */
    private void updateLevel() {

        SharedPreferences userPref = getActivity().getSharedPreferences("USER", Context.MODE_PRIVATE);
        SharedPreferences loginPref = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        // Null when no "jwt" is stored; it is passed to the request as is.
        String renmeBexToken = loginPref.getString("jwt", null);

        station_level ++;
        if (station_level == 10) {
            account_level ++;
            station_level = 0;

            user.setAccount_level(account_level);
            userPref.edit().putInt("account_level", account_level).apply();
        }

        user.setStation_level(station_level);
        userPref.edit().putInt("station_level", station_level).apply();

        Log.i(TAG, "updateLevel: USER AccLvl " + user.getAccount_level());
        Log.i(TAG, "updateLevel: USER StaLvl " + user.getStation_level());
        Log.i(TAG, "updateLevel: Account Level " + account_level);
        Log.i(TAG, "updateLevel: Station Level " + station_level);

        // Fires exactly when the new position is account 1, station 3, that is right after station
        // 2 of level 1 is finished.
        if (user.getAccount_level() == 1 && user.getStation_level() == 3) {
            Snacky.builder()
                    .setBackgroundColor(getResources().getColor(R.color.pure_black, requireContext().getTheme()))
                    .setText(R.string.map_mission)
                    .setTextSize(18F)
                    .setActivity(getActivity())
                    .setActionText(R.string.continue_btn)
                    .setIcon(R.drawable.map_pin)
                    .setDuration(Snacky.LENGTH_INDEFINITE)
                    .build().show();
        }

        Call<ResponseBody> userCall = APIClient.getUserService().updateUserLevel(
                renmeBexToken,
                user.getUser_id(),
                user.getStation_level(),
                user.getAccount_level()
        );
        // Utils-level retry wrapper around enqueue; the callback below handles only the final
        // outcome.
        APIClient.enqueueWithRetry(userCall, new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            // ResponseBody.string() reads the whole body and can be consumed only
                            // once. A missing "response" key throws a JSONException, which is
                            // caught, and an unlisted value matches no case and is ignored.
                            JSONObject object = new JSONObject(response.body().string());
                            switch (object.getString("response")) {
                                case "success": {
                                    Log.i(TAG, "onResponse: SUCCESS");
                                    break;
                                }
                                case "null": {
                                    Log.i(TAG, "onResponse: NO USER");
                                    break;
                                }
                                case "failed": {
                                    Log.i(TAG, "onResponse: UPDATE FAILED");
                                    break;
                                }
                                case "invalid": {
                                    Log.i(TAG, "onResponse: INVALID JWT");
                                    break;
                                }
                            }
                        } catch (JSONException | IOException e) {
                            Log.e(TAG, "Exception: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Log.e(TAG, "Error: LevelUp call failure. " + t.getMessage());
            }
        });

        // Uses the local values straight away without waiting for the server call.
        setProgressMap(account_level, station_level);
    }

    /**
     * Re-runs the three list requests, with null checks on the adapters, then reloads the levels
     * from the "USER" preferences right after Utils.refreshUserLevels returns, copies them into
     * the fields and fetches the task list again, which in turn reloads the map.
     */
    private void updateRefresh() {

        String language = LocaleHelper.getLanguage(getActivity());
        // The recyclers are hidden here and become visible again only from a successful response
        // with a body while their adapter exists.
        videoListRecycler.setVisibility(View.GONE);
        shortVideoRecycler.setVisibility(View.GONE);

        progressChapter.setVisibility(View.VISIBLE);
        progressShort.setVisibility(View.VISIBLE);
        APIClient
                .getUserService()
                .getSliderImage(language)
                .enqueue(new Callback<List<SliderItem>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<SliderItem>> call, @NonNull Response<List<SliderItem>> response) {

                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                setSliderImages(response);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<SliderItem>> call, @NonNull Throwable t) {
                        Log.e(TAG, "Slider List Failure: " + t.getMessage());
                    }
                });

        APIClient.getUserService()
                .retrieveChapterList(language)
                .enqueue(new Callback<List<Chapter>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<Chapter>> call, @NonNull Response<List<Chapter>> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (chapterAdapter != null) {
                                    chapterAdapter.setChapterList(response.body());
                                    videoListRecycler.setAdapter(chapterAdapter);
                                    videoListRecycler.setVisibility(View.VISIBLE);
                                }
                            }
                            progressChapter.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void onFailure(@NonNull Call<List<Chapter>> call, @NonNull Throwable t) {
                        Log.e(TAG, "Chapter List Failure: " + t.getMessage());
                        progressChapter.setVisibility(View.GONE);
                    }
                });

        APIClient
                .getUserService()
                .getLatestShortVideoList(language, 4)
                .enqueue(new Callback<List<Media>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<Media>> call, @NonNull Response<List<Media>> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (videoChildAdapter != null) {
                                    videoChildAdapter.setVideoList(response.body());
                                    shortVideoRecycler.setAdapter(videoChildAdapter);
                                    shortVideoRecycler.setVisibility(View.VISIBLE);
                                }
                            }
                            progressShort.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<Media>> call, @NonNull Throwable t) {
                        Log.e(TAG, "Video List Failure: " + t.getMessage());
                        progressShort.setVisibility(View.GONE);
                    }
                });


        Utils.refreshUserLevels(activity);

        Utils.loadingImageViewIcon(mapMask, progressMap, mapPlaceholder, View.VISIBLE);
        // Defaults when a key is missing: account level 1, station level 0, gan level 1.
        user.setAccount_level(activity.getSharedPreferences("USER", Context.MODE_PRIVATE).getInt("account_level", 1));
        user.setStation_level(activity.getSharedPreferences("USER", Context.MODE_PRIVATE).getInt("station_level", 0));
        user.setGan_level(activity.getSharedPreferences("USER", Context.MODE_PRIVATE).getInt("gan_level", 1));

        account_level = user.getAccount_level();
        station_level = user.getStation_level();

        Log.d(TAG, "updateRefresh: ACC LEVEL " + account_level);
        Log.d(TAG, "updateRefresh: STA LEVEL " + station_level);

        Log.d(TAG, "updateRefresh: account " + user.getAccount_level());
        Log.d(TAG, "updateRefresh: station " + user.getStation_level());

        // The levels must be set before this call, because its success callback loads the map from
        // them.
        getTaskList();

        // Stops the pull indicator at once, while the requests started above are still running.
        swipeRefresh.setRefreshing(false);

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Kept only when the host is Home; with any other host, activity stays null.
        if (context instanceof Home) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       // The user must come from newInstance's arguments; without them user stays null.
       if (getArguments() != null) {
           user = getArguments().getParcelable("user");
       }
    }

    /**
     * Order matters: views are looked up before anything touches them, levels are read before the
     * task list is requested, and taskItemList is replaced with an empty list before getTaskList
     * so a tap before the response finds no item instead of failing.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        progressMap = rootView.findViewById(R.id.progress_map);
        mapMask = rootView.findViewById(R.id.mask_img);
        mapPlaceholder = rootView.findViewById(R.id.map_holder);

        swipeRefresh = rootView.findViewById(R.id.swipe_refresh);

        videoListRecycler = rootView.findViewById(R.id.video_list);
        shortVideoRecycler = rootView.findViewById(R.id.short_video_list);
        progressShort = rootView.findViewById(R.id.progress_short);
        progressChapter = rootView.findViewById(R.id.progress_chapter);

        imageSlider = rootView.findViewById(R.id.image_slider);

        // Put the map views into their loading state until setProgressMap has queued the images.
        Utils.loadingImageViewIcon(mapMask, progressMap, mapPlaceholder, View.VISIBLE);
        if (user != null) {
            account_level = user.getAccount_level();
            station_level = user.getStation_level();
        }

        Log.i(TAG, "onCreateView: Account Level " + account_level);
        Log.i(TAG, "onCreateView: Station Level " + station_level);

        animation = new MapAnimation();
        animation.setDuration(1500);

        imageList = new ArrayList<>();

        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(getContext(),
                        LinearLayoutManager.HORIZONTAL, false);

        videoListRecycler.setLayoutManager(linearLayoutManager);
        videoListRecycler.setHasFixedSize(true);

        LinearLayoutManager linearLayout =
                new LinearLayoutManager(getContext(),
                        LinearLayoutManager.VERTICAL, false);
        shortVideoRecycler.setLayoutManager(linearLayout);
        shortVideoRecycler.setHasFixedSize(true);
        shortVideoRecycler.setNestedScrollingEnabled(false);

        // Null initial lists; the data arrives later through setChapterList and setVideoList.
        chapterAdapter = new ChapterAdapter(getContext(), null);
        videoChildAdapter = new MainPageVideoAdapter(getContext(), null);
        String language = LocaleHelper.getLanguage(getActivity());

        // Slides right and cycles back to the first page after the last one.
        imageAdapter = new ImagePagerAdapter(getActivity(), imageList);
        imageSlider.setAdapter(imageAdapter);
        imageSlider.setInterval(10000);
        imageSlider.setDirection(AutoScrollViewPager.Direction.RIGHT);
        imageSlider.setCycle(true);
        imageSlider.setBorderAnimation(true);
        imageSlider.setSlideBorderMode(AutoScrollViewPager.SlideBorderMode.TO_PARENT);
        imageSlider.startAutoScroll();

        loadLists(language);

        // Shows the refresh indicator and reloads everything through updateRefresh.
        swipeRefresh.setOnRefreshListener(() -> {
            Log.i(TAG, "Refreshed!");
            swipeRefresh.setRefreshing(true);
            updateRefresh();
        });

        // The colour of the mask under the touch point selects the station
        progressMap.setOnTouchListener((v, event) -> {

            // Only ACTION_DOWN does the colour lookup; every other action still returns true, so
            // the whole gesture stays consumed by this view.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                final int touchedX = (int) event.getX();
                final int touchedY = (int) event.getY();
                // The drawing cache must be enabled before getDrawingCache returns a bitmap; a
                // null cache makes createBitmap throw, which the RuntimeException catch turns into
                // an error toast.
                mapMask.setDrawingCacheEnabled(true);

                try {
                    bitmap = Bitmap.createBitmap(mapMask.getDrawingCache());
                } catch (RuntimeException e) {
                    Log.e(TAG, "onTouch: Map Mask NULL", e);

                    Utils.makeFancyErrorToast(getContext(), "Error: Map Mask NULL");
                    return false;
                }

                try {
                    // Touch coordinates are in progressMap's frame but are applied to the mask
                    // bitmap, so the two views are expected to share size and position; a point
                    // outside the bitmap throws IllegalArgumentException, handled below.
                    int pixel = bitmap.getPixel(touchedX, touchedY);
                    int r = Color.red(pixel);
                    int g = Color.green(pixel);
                    int b = Color.blue(pixel);
                    String rgb = Integer.toString(r) + ", " + Integer.toString(g) + ", " + Integer.toString(b);
                    // Integer.toHexString gives lowercase digits without zero padding, so an
                    // opaque pixel such as 0xff123456 becomes "#ff123456", while a pixel whose
                    // alpha starts with a zero digit yields fewer digits and matches no case in
                    // getStation.
                    String hex = "#" + Integer.toHexString(pixel);
                    String colour = Integer.toString(pixel);
                    Log.i(TAG, "RGB: " + rgb);
                    Log.i(TAG, "HEX: " + hex);
                    Log.i(TAG, "onTouch: Colour: " + colour);

                    Log.i(TAG, "Coordinate X: " + touchedX + ", Y: " + touchedY);
                    getStation(hex);

                    return true;
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "onTouch: Invalid Pixel", e);

                    Utils.makeFancyErrorToast(getContext(), "Error: Invalid Pixel");
                    return false;
                }
            }
            return true;
        });

        // Clears the "TASK" preferences each time the view is created, before the task list is
        // fetched.
        clearTaskSharedPreferences();

        taskItemList = new ArrayList<>();
        getTaskList();

        // The viewer is started with startActivity, not with launcher, so watching a short video
        // from this list never advances the level.
        videoChildAdapter.setVideoClickListener(video -> {

            Intent intent = new Intent(getActivity(), VideoViewer.class);
            intent.putExtra("media", video);
            startActivity(intent);
        });

        return rootView;
    }

    /**
     * Activity results are delivered before onResume, so a result from the launcher is applied
     * here on the way back; the flag is then cleared so the next resume does not advance the level
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (reloadInfo) {
            updateLevel();
        }
        reloadInfo = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
