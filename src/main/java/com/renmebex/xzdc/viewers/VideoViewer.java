/*
 * Shows one media item passed in the launching intent, streams its video with ExoPlayer, and lets
 * the user like it, favourite it and keep diary entries beside it. onCreate binds the views, reads
 * saved user, login and task values, fills the views from the intent's Media, builds the player,
 * wires the listeners, then asks the server for a playable URL. The reply sets the player's
 * source, seeks to a position saved for that URL and starts playback. The like and favourite
 * buttons flip their icon and count at once, then send the change, and the server's reply decides
 * whether the flip stays or is undone by flipping again. Diary entries come through an observed
 * DiaryListViewModel, and the new and edit diary fragments report back through fragment results.
 */
package com.renmebex.xzdc.viewers;

import static com.renmebex.xzdc.retrofit.APIClient.enqueueWithRetry;
import static com.renmebex.xzdc.retrofit.APIClient.getUserService;
import static com.renmebex.xzdc.util.Utils.animateView;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.adapters.DiaryListAdapter2;
import com.renmebex.xzdc.fragments.LevelUpDialog;
import com.renmebex.xzdc.fragments.VideoViewerEditDiary;
import com.renmebex.xzdc.fragments.VideoViewerNewDiary;
import com.renmebex.xzdc.models.ApsaraVOD;
import com.renmebex.xzdc.models.Diary;
import com.renmebex.xzdc.models.Media;
import com.renmebex.xzdc.models.TaskItem;
import com.renmebex.xzdc.util.Utils;
import com.renmebex.xzdc.viewmodels.DiaryListViewModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSource;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.DefaultLoadControl;

/**
 * Implements LevelUpDialog.DialogListener so that the level-up dialog's button reaches
 * onButtonClick. Nearly all state is kept in package-private fields shared by onCreate, the
 * network callbacks, the player listener and the click handlers. Each of them reads and writes
 * these fields directly, so the order of setup in onCreate matters.
 */
public class VideoViewer extends AppCompatActivity implements LevelUpDialog.DialogListener {

    /**
     * Takes the runtime class's simple name, so every log line from this screen and its anonymous
     * callbacks carries the same tag.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * mView, mLike and mFav hold counts as strings from the Media extra and must be decimal
     * integers, because they are parsed with Integer.parseInt. mediaURL is the region-chosen
     * stored URL. It is sent to the server to get a playable URL, and it is also the key under
     * which the playback position is saved.
     */
    String mID, userID, region, location, mediaURL, mTitle, mDesc, mUrl, mUrlAlt, mLike, mFav, mView;
    String mType, token;
    /**
     * likeNum and favNum are the counts shown beside the buttons; the toggle methods change them
     * by one and never let them go below 0. task is the intent's "task" extra (0 when absent), and
     * the two levels come from the USER preferences.
     */
    int likeNum, favNum, task, stationLevel, accountLevel;
    /**
     * Becomes true only after the server confirms the view-count increment. Every later
     * STATE_READY, after a seek or a rebuffer, checks it so that the increment is not sent twice.
     */
    boolean updateViewCount = false;
    ImageView favButton, likeButton, fullscreenButton, arrowBack, fabDiary;              //Views in the Activity
    TextView videoTitle, videoDesc, favCount, likeCount, viewCount, noContents, playbackSpeed;
    Toolbar toolbar;
    PlayerView playerView;
    /**
     * mTimeLeftInMillis is set by prepareTimer and overwritten on each tick, so cancelling and
     * then starting again continues from the time that was left, not from the full duration.
     */
    CountDownTimer mCountDownTimer;
    long mTimeLeftInMillis;
    boolean mTimerRunning;
    TaskItem taskItem;

    /*Recycler View*/
    private RecyclerView diaryRecycler;
    ContentLoadingProgressBar loadingProgressBar;
    /**
     * The list handed to diaryListAdapter; getDiaryList appends each server reply to it.
     */
    ArrayList<Diary> diaryList;
    DiaryListAdapter2 diaryListAdapter;
    private DiaryListViewModel diaryListViewModel;

    /*Fragment*/
    FragmentManager fragmentManager;
    FragmentStateAdapter fragmentStateAdapter;
    ViewPager2 viewPager2;
    LinearLayout interactLayout;

    /**
     * mDuration holds the server-reported duration in seconds; prepareTimer turns it into
     * milliseconds.
     */
    Media parseMedia;
    ExoPlayer player;
    ProgressDialog pd;
    float mDuration;
    /**
     * The three speeds the speed label cycles through. Each one pairs with a label text ("1x",
     * "1.5x", "2x"), and that label is the only record of the current speed.
     */
    private final float PLAYBACK_SPEED_NORMAL = 1.0f, PLAYBACK_SPEED_ONE_FIVE = 1.5f,
            PLAYBACK_SPEED_DOUBLE = 2.0f;
    /**
     * Reassigned in setupSharedPrefValues and left pointing at the TASK file. As a result,
     * onButtonClick writes its "level_up" flag into TASK, not into USER.
     */
    SharedPreferences sharedPreferences;
    View progressOverlay;
    FloatingActionButton fabBack;
    SharedPreferences.Editor editor;
    /**
     * Tracks the player layout mode. The fullscreen button toggles it, and the back key resets it
     * to false.
     */
    boolean fullscreen = false; //initial

    /**
     * Buffer thresholds in milliseconds for the load control: playback starts once 1.5 s is
     * buffered and resumes after a stall once 2 s is buffered, while the loader keeps between 2 s
     * and 5 s ahead of the playhead.
     */
    private final int
            MIN_BUFFER_DURATION = 2000,
            MAX_BUFFER_DURATION = 5000,                                                                                                  //Additional Settings
            MIN_PLAYBACK_START_BUFFER = 1500,
            MIN_PLAYBACK_RESUME_BUFFER = 2000;

    /**
     * The framework creates activities through a public no-argument constructor; all setup happens
     * in onCreate.
     */
    public VideoViewer() {

    }

    /**
     * Asks the server whether this user has favourited this media and sets the button from the
     * reply. The tag and the image are always set together because later toggles read the state
     * from the tag through getDrawableID, not from the image.
     */
    private void getFavouriteStatus(String uID, String mID, String mType) {
        enqueueWithRetry(getUserService().getFavouriteStatus(uID, mID, mType),
                new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        // A non-2xx status or an empty body skips every branch, which leaves the
                        // button untagged; it then reads as "off".
                        if (response.isSuccessful() && response.body() != null) {
                            try {
                                String resultString = null;
                                // The body can be read only once. A body that is not a JSON
                                // object, or that has no "response" key, throws JSONException and
                                // lands in the catch below.
                                JSONObject jsonObject = new JSONObject(response.body().string());

                                resultString = jsonObject.getString("response");
                                // A "response" value that matches no case leaves the button
                                // untouched.
                                switch (resultString) {
                                    case "active":
                                        favButton.setTag(R.drawable.fav_on);
                                        favButton.setImageResource(R.drawable.fav_on);
                                        Log.i(TAG, "ACTIVE FAVOURITE RECORD");
                                        break;
                                    case "inactive":
                                        favButton.setTag(R.drawable.fav_off);
                                        favButton.setImageResource(R.drawable.fav_off);
                                        Log.i(TAG, "INACTIVE FAVOURITE RECORD");
                                        break;
                                    case "none":
                                        favButton.setTag(R.drawable.fav_off);
                                        favButton.setImageResource(R.drawable.fav_off);
                                        Log.i(TAG, "NO FAVOURITE RECORD");
                                        break;
                                    // The server sends the literal text "null" when it finds no
                                    // user, so this branch shows the sign-out error and shows the
                                    // button as off.
                                    case "null":
                                        favButton.setTag(R.drawable.fav_off);
                                        favButton.setImageResource(R.drawable.fav_off);
                                        Log.i(TAG, "NO USER");
                                        Toast.makeText(VideoViewer.this, R.string.error_sign_out, Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            } catch (JSONException | IOException e) {
                                // On a read or parse failure, the button is shown as off and the
                                // progress overlay is hidden, so the screen does not stay covered.
                                favButton.setTag(R.drawable.fav_off);
                                favButton.setImageResource(R.drawable.fav_off);
                                Log.e(TAG, "Exception: " + e.getMessage());
                                e.printStackTrace();
                                animateView(progressOverlay, View.GONE, 0.40f, 200);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        // On a network failure, the button is shown as off, the failure message is
                        // appended to the error text, and the overlay is hidden.
                        favButton.setTag(R.drawable.fav_off);
                        favButton.setImageResource(R.drawable.fav_off);
                        Toast.makeText(VideoViewer.this,
                                getString(R.string.error_get_favourite_status) + t.getMessage(),
                                Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "Error: GetFavouriteStatus call failure. " + t.getMessage());
                        animateView(progressOverlay, View.GONE, 0.40f, 200);
                    }
                });
    }

    /**
     * Sends the favourite toggle after the click handler has already flipped the icon and the
     * count. Replies that report a failure call setFavouriteIcon again, which flips both back. For
     * example, off with count 4 becomes on with 5 on click, and an "error" reply returns it to off
     * with 4.
     */
    private void updateFavouriteStatus(String uID, String mID, String mType) {
        enqueueWithRetry(getUserService().updateFavouriteStatus(uID, mID, mType),
                new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        // A non-2xx status or an empty body skips every branch, so the flip made
                        // on click stays.
                        if (response.isSuccessful() && response.body() != null) {
                            try {
                                String resultString = null;
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                resultString = jsonObject.getString("response");
                                switch (resultString) {
                                    // "active", "inactive" and "new" confirm the change, so the
                                    // flipped icon is kept and only a toast is shown.
                                    case "active":
                                        Toast.makeText(VideoViewer.this, R.string.fav_added, Toast.LENGTH_SHORT).show();
                                        Log.i(TAG, "FAVOURITE ADDED");
                                        break;
                                    case "inactive":
                                        Toast.makeText(VideoViewer.this, R.string.fav_removed, Toast.LENGTH_SHORT).show();
                                        Log.i(TAG, "FAVOURITE REMOVED");
                                        break;
                                    // A failed count change in either direction undoes the
                                    // optimistic flip and shows the same message.
                                    case "updateInc":
                                    case "updateDec":
                                        setFavouriteIcon();
                                        Toast.makeText(VideoViewer.this, R.string.update_fav_count_failed_dec, Toast.LENGTH_SHORT).show();
                                        Log.i(TAG, "UPDATE FAVOURITE COUNT FAILED");
                                        break;
                                    case "new":
                                        Toast.makeText(VideoViewer.this, R.string.fav_added, Toast.LENGTH_SHORT).show();
                                        Log.i(TAG, "FAVOURITE ADDED");
                                        break;
                                    // Falls through to "error", so both replies undo the flip with
                                    // the generic update-failed message.
                                    case "update":
                                        //error and update is the same
                                    case "error":
                                        setFavouriteIcon();
                                        Toast.makeText(VideoViewer.this, R.string.update_failed, Toast.LENGTH_SHORT).show();
                                        Log.i(TAG, "UPDATE FAILED");
                                        break;
                                    // No user: the flip is undone and the sign-out error is shown.
                                    case "null":
                                        setFavouriteIcon();
                                        Toast.makeText(VideoViewer.this, R.string.error_sign_out, Toast.LENGTH_SHORT).show();
                                        Log.i(TAG, "NO USER");
                                        break;
                                }
                            } catch (JSONException | IOException e) {
                                // An unreadable reply is treated as a failure and the flip is
                                // undone.
                                Log.e(TAG, "Exception: " + e.getMessage());
                                setFavouriteIcon();
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        // A network failure also undoes the flip, so the icon returns to the state
                        // it had before the click.
                        setFavouriteIcon();
                        Toast.makeText(VideoViewer.this,
                                getString(R.string.error_update_favourite_status) + t.getMessage(),
                                Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "Error: UpdateFavouriteStatus call failure. " + t.getMessage());
                    }
                });
    }

    /**
     * Builds and shows a title-less dialog holding the full description in mDesc, with a close
     * icon that dismisses it. It returns the dialog already showing, so the caller styles its
     * window after show().
     */
    private Dialog getDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_description_dialog);
        ImageView closeButton = dialog.findViewById(R.id.imgCloseDialog);
        TextView descText = dialog.findViewById(R.id.videoViewerDialogText);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        descText.setText(mDesc);
        dialog.show();
        return dialog;
    }

    /**
     * Flips the like button from the Integer drawable id held in its tag. Turning on adds one to
     * likeNum. Turning off subtracts one, but a count below 1 is pinned at 0: on with 0 becomes
     * off with 0. The same call serves both the click and the undo after a failed server reply.
     * The shown count is rewritten on every call.
     */
    private void setThumbIcon() {
        if (getDrawableID(likeButton) == R.drawable.like_off) {
            likeButton.setTag(R.drawable.like_on);
            likeButton.setImageResource(R.drawable.like_on);
            likeNum = likeNum + 1;
        } else if (getDrawableID(likeButton) == R.drawable.like_on) {
            likeButton.setImageResource(R.drawable.like_off);
            likeButton.setTag(R.drawable.like_off);
            if (likeNum < 1) {
                likeNum = 0;
            } else {
                likeNum = likeNum - 1;
            }
        }
        likeCount.setText(String.valueOf(likeNum));
    }

    /**
     * The favourite counterpart of setThumbIcon: it flips on the tag, adds or removes one from
     * favNum with a floor of 0, and rewrites favCount. updateFavouriteStatus calls it again to
     * undo a click the server refused.
     */
    private void setFavouriteIcon() {
        if (getDrawableID(favButton) == R.drawable.fav_off) {
            favButton.setTag(R.drawable.fav_on);
            favButton.setImageResource(R.drawable.fav_on);
            favNum = favNum + 1;
        } else if (getDrawableID(favButton) == R.drawable.fav_on) {
            favButton.setTag(R.drawable.fav_off);
            favButton.setImageResource(R.drawable.fav_off);
            if (favNum < 1) {
                favNum = 0;
            } else {
                favNum = favNum - 1;
            }
        }
        favCount.setText(String.valueOf(favNum));
    }

    /**
     * The tag must be the Integer drawable id set by the status and toggle methods. While no status
     * answer has set it (none yet, or a refused one), the tag is null and the button reads as the
     * "off" image its layout shows; any other type throws ClassCastException.
     */
    private int getDrawableID(ImageView button) {
        if (button.getTag() == null) return button == likeButton ? R.drawable.like_off : R.drawable.fav_off;
        return (int) button.getTag();
    }

    /**
     * Wraps the URL in a progressive single-file source whose DefaultDataSource picks the reader
     * from the URI scheme, then hands it to the player. It only sets the source; player.prepare()
     * was already issued in initializePlayer.
     */
    private void prepareMediaPlayer(String url) {
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(
                this.getApplicationContext());
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(Uri.parse(url)));
        // Prepare the player with the source.
        player.setMediaSource(mediaSource);
    }

    /**
     * Exchanges the stored URL, the region and the login token for a playable URL. On success, the
     * reply's duration is kept, the source is set, playback seeks to the position saved under the
     * stored URL (not the returned one) and then starts. Every failure path hides the overlay and
     * shows one less than the intent's view count.
     */
    private void setVideoURL(String token, String region, String storedURL) {
        enqueueWithRetry(getUserService().openVideo2(token,region,storedURL), new Callback<ApsaraVOD>() {
            @Override
            public void onResponse(@NonNull Call<ApsaraVOD> call, @NonNull Response<ApsaraVOD> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The success flag arrives as a string, and only the exact text "true"
                        // counts as success.
                        if (response.body().getSuccess().equals("true")) {
                            String videoURL = response.body().getPlayurl();
                            // The duration must be a numeric string, or parseFloat throws
                            // NumberFormatException inside the callback.
                            mDuration = Float.parseFloat(response.body().getDuration());
                            Log.i(TAG, "Duration: " + mDuration);
                            prepareMediaPlayer(videoURL);
                            long lastPos = getVideoTimePosition(storedURL);
                            // 0 is the default that getVideoTimePosition returns when nothing is
                            // saved, so a fresh video starts from the beginning without a seek.
                            if (lastPos != 0) player.seekTo(lastPos);
                            player.setPlayWhenReady(true);
                            Log.d(TAG, "Video URL: " + videoURL);
                        } else {
                            Log.w(TAG, "Set Video URL Failed");
                            // Shows one less than the count carried in: a Media view count of
                            // "120" shows 119.
                            viewCount.setText(String.valueOf(Integer.parseInt(mView)-1));
                            animateView(progressOverlay, View.GONE, 0.40f, 200);
                        }
                    } else {
                        Log.w(TAG, "Video URL Body Null");
                        viewCount.setText(String.valueOf(Integer.parseInt(mView)-1));
                        animateView(progressOverlay, View.GONE, 0.40f, 200);
                    }
                } else {
                    Log.w(TAG, "Video URL Response Failed");
                    viewCount.setText(String.valueOf(Integer.parseInt(mView)-1));
                    animateView(progressOverlay, View.GONE, 0.40f, 200);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ApsaraVOD> call, @NonNull Throwable t) {
                Toast.makeText(VideoViewer.this, getString(R.string.error_set_video_url) + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.d(TAG, "Set Video URL Error: " + t.getMessage());
                animateView(progressOverlay, View.GONE, 0.40f, 200);
                viewCount.setText(String.valueOf(Integer.parseInt(mView)-1));
            }
        });
    }

    /**
     * Stores the position in milliseconds in the private VIDEO_TIMERS preferences, keyed by the
     * stored media URL. apply() writes in the background, so it is safe to call from onPause and
     * onDestroy.
     */
    private void saveVideoTimePosition(String videoID, long position) {
        SharedPreferences preferences = this.getSharedPreferences("VIDEO_TIMERS", MODE_PRIVATE);
        SharedPreferences.Editor sharedpreferenceditor = preferences.edit();
        sharedpreferenceditor.putLong(videoID, position);
        sharedpreferenceditor.apply();
        Log.i(TAG, "saveVideoTimePosition: VIDEO: " + videoID + "@POSITION: " + position);
    }

    /**
     * Returns the saved position for this URL, or 0 when none is stored.
     */
    private long getVideoTimePosition(String videoID) {
        SharedPreferences preferences = this.getSharedPreferences("VIDEO_TIMERS", Context.MODE_PRIVATE);
        return preferences.getLong(videoID, 0L);
    }

    /**
     * Converts seconds to milliseconds, and the cast drops any fraction: 90.5 s becomes 90500 ms
     * and 12.0004 s becomes 12000 ms.
     */
    private void prepareTimer(float mDuration) {
        mTimeLeftInMillis = (long) (mDuration * 1000);
    }

    /**
     * Starts a fresh CountDownTimer from the current mTimeLeftInMillis with one-second ticks. Each
     * tick stores the remaining time, and onFinish clears mTimerRunning. The flag is set after
     * start(), so it reads true as soon as this method returns.
     */
    private void startTimer() {
        mCountDownTimer = new CountDownTimer(mTimeLeftInMillis, 1000) {
            @Override
            public void onTick(long l) {
                mTimeLeftInMillis = l;
                Log.i(TAG, "Timer remaining: " + mTimeLeftInMillis);
            }

            @Override
            public void onFinish() {
                mTimerRunning = false;
                Log.i(TAG, "Timer finish");
            }
        }.start();
        mTimerRunning = true;
    }

    /**
     * Requires an earlier startTimer, because cancel() is called on mCountDownTimer and that field
     * is null until then. The remaining time is left in mTimeLeftInMillis so the timer can resume.
     */
    private void pauseTimer() {
        mCountDownTimer.cancel();
        mTimerRunning = false;
    }

    /**
     * Sent from the first STATE_READY. Only a body of exactly "true" confirms the increment: the
     * view then shows mView as given and the flag stops further sends. Any other outcome shows
     * mView minus one and leaves the flag false, so the next STATE_READY tries again.
     */
    private void updateViewCount(String mID, String mType) {
        enqueueWithRetry(getUserService().updateViewCount(mType, mID), new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().equals("true")) {
                            Log.i(TAG, "Update View Count Success");
                            viewCount.setText(mView);
                            updateViewCount = true;
                        } else {
                            // A reply other than "true" is a refusal.
                            Toast.makeText(VideoViewer.this, "Update View Count Null Failure: ", Toast.LENGTH_SHORT).show();
                            Log.w(TAG, "Update View Count Failure");
                            viewCount.setText(String.valueOf(Integer.parseInt(mView)-1));
                        }
                    } else {
                        Log.w(TAG, "Update View Count Body Null");
                        viewCount.setText(String.valueOf(Integer.parseInt(mView)-1));
                    }
                } else {
                    Log.w(TAG, "Update View Count Response Failed");
                    viewCount.setText(String.valueOf(Integer.parseInt(mView)-1));
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // Logs under the literal tag "Error", not TAG, so this line is not grouped with
                // the other log lines from this screen.
                Toast.makeText(VideoViewer.this, "Update View Count Failure: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.w("Error", "Update View Count Failure: " + t.getMessage());
                viewCount.setText(String.valueOf(Integer.parseInt(mView)-1));
            }
        });
    }

    /**
     * Reads three private preference files. USER gives the user id, location and levels (defaults
     * null and 0), LOGIN gives the token, and TASK gives a JSON TaskItem that Gson turns into an
     * object. taskItem stays null when no "task_item" is stored, and the level-up path later
     * checks for that.
     */
    private void setupSharedPrefValues() {
        sharedPreferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
        userID = sharedPreferences.getString("user_id", null);
        location = sharedPreferences.getString("location", null);
        accountLevel = sharedPreferences.getInt("account_level", 0);
        Log.i(TAG, "onCreate: Account Level " + accountLevel);
        stationLevel = sharedPreferences.getInt("station_level", 0);
        Log.i(TAG, "onCreate: Station Level " + stationLevel);
        // Cleared here and set for real in setupViewsValues from the country code.
        region = null;
        // Each reassignment replaces the previous file handle; only the last one (TASK) stays in
        // the field for later use.
        sharedPreferences = getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("jwt", null);
        sharedPreferences = getSharedPreferences("TASK", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sharedPreferences.getString("task_item", null);
        taskItem = gson.fromJson(json, TaskItem.class);
    }

    /**
     * Must run right after setContentView and before any other setup, because every later step
     * writes to these views.
     */
    private void setupFindViewbyId() {
        progressOverlay = findViewById(R.id.progressOverlay);
        likeButton = findViewById(R.id.videoViewerLikeIcon);
        favButton = findViewById(R.id.videoViewerFavoriteIcon);
        playbackSpeed = findViewById(R.id.speedTextview);
        videoTitle = findViewById(R.id.videoViewerTitle);
        videoDesc = findViewById(R.id.videoViewerDesc);
        viewCount = findViewById(R.id.videoViewerViewCounts);
        likeCount = findViewById(R.id.videoViewerLikeCounts);
        favCount = findViewById(R.id.videoViewerFavoriteCounts);
        toolbar = findViewById(R.id.videoViewerToolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back);
        // The arrow calls onBackPressed directly. It therefore leaves the screen even though
        // onKeyDown consumes the hardware back key.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        fabDiary = findViewById(R.id.fabWriteDiary);
        /* Player Setup and Views */
        playerView = findViewById(R.id.videoViewerPlayerView);
        // The fullscreen button is looked up inside the player view because it belongs to the
        // player's controller layout, not to the activity's own layout.
        fullscreenButton = playerView.findViewById(R.id.exo_fullscreen_button);
        /*Recycler View*/
        diaryRecycler = findViewById(R.id.diaryRecycler);
        loadingProgressBar = findViewById(R.id.activityHomeProgressOverlay);
        noContents = findViewById(R.id.noContentText);
        interactLayout = findViewById(R.id.interactLayout);
    }

    /**
     * Requires a "media" Parcelable extra, or getMediaID throws NullPointerException. The like and
     * favourite counts must parse as integers. It fills the views, picks the URL and region, then
     * starts the like and favourite status requests. It must come after setupSharedPrefValues,
     * because those requests send userID.
     */
    private void setupViewsValues() {
        Intent intent = getIntent();
        parseMedia = intent.getParcelableExtra("media");
        task = intent.getIntExtra("task", 0);
        mID = parseMedia.getMediaID();
        mType = parseMedia.getMediaType();
        mTitle = parseMedia.getMediaTitle();
        mDesc = parseMedia.getMediaDescription();
        mUrl = parseMedia.getMediaUrl();
        mUrlAlt = parseMedia.getMediaUrlAlt();
        mView = parseMedia.getViewCount();
        Log.i(TAG, "View Count: " + mView);
        mLike = parseMedia.getLikeCount();
        mFav = parseMedia.getFavouriteCount();

        likeNum = Integer.parseInt(mLike);
        favNum = Integer.parseInt(mFav);
        Log.d(TAG, "onCreate: Country " + Utils.getCountryCodeSharedPref(this));
        // The country code from Utils must be non-null. "CN" selects mUrl with region "CHINA"; any
        // other code selects mUrlAlt with region "OTHER".
        if (Utils.getCountryCodeSharedPref(this).equals("CN")) {
            mediaURL = mUrl;
            region = "CHINA";
        } else {
            mediaURL = mUrlAlt;
            region = "OTHER";
        }

        videoTitle.setText(mTitle);
        viewCount.setText(mView);
        likeCount.setText(mLike);
        favCount.setText(mFav);
        // The label text is the only record of the current speed; the speed click handler compares
        // against these exact strings.
        playbackSpeed.setText("1x");

        getLikeStatus(userID, mID, mType);
        getFavouriteStatus(userID, mID, mType);
    }

    /**
     * Builds the player only once, so a repeat call while a player exists does nothing. The load
     * control uses the buffer constants above. An unset byte target lets the load control choose
     * its own memory limit, and time thresholds take priority over size thresholds.
     */
    private void initializePlayer() {
        if (player == null) {
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setAllocator(new DefaultAllocator(true, 16))
                    .setBufferDurationsMs(
                            MIN_BUFFER_DURATION,
                            MAX_BUFFER_DURATION,
                            MIN_PLAYBACK_START_BUFFER,
                            MIN_PLAYBACK_RESUME_BUFFER)
                    .setTargetBufferBytes(C.LENGTH_UNSET)
                    .setPrioritizeTimeOverSizeThresholds(true)
                    .build();
            player = new ExoPlayer.Builder(this.getApplicationContext())
                    .setLoadControl(loadControl)
                    .build();
            // Prepares before any source exists; the real source arrives later, through
            // setVideoURL's reply.
            player.prepare();
            playerView.setPlayer(player);
            // Show buffering indicator while playing
            playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING);
            // Fixed height resize mode
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
            // Starts at normal speed to match the "1x" label set in setupViewsValues.
            player.setPlaybackSpeed(PLAYBACK_SPEED_NORMAL);
        }
    }

    /**
     * Needs a non-null player, because it registers a player listener. It must therefore run after
     * initializePlayer.
     */
    private void setupViewClickListeners() {
        fullscreenButton.setOnClickListener(view -> {
            // Leaving fullscreen restores the light status bar, shows the toolbar, locks portrait
            // and sets the player height to 200 dp in pixels: a density of 3.0 gives 600 px.
            // onKeyDown repeats these exact steps, so both copies must change together.
            if (fullscreen) {
                fullscreenButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.fullscreen_open));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().hide();
                }
                toolbar.setVisibility(View.VISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // The cast requires the player view's parent to be a RelativeLayout; any other
                // parent throws ClassCastException.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView
                        .getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = (int) (200 * getApplicationContext().getResources()
                        .getDisplayMetrics().density);
                playerView.setLayoutParams(params);
                fullscreen = false;
            } else {
                // Entering fullscreen hides the status and navigation bars in sticky immersive
                // mode, hides the toolbar, locks landscape and stretches the player to fill the
                // screen.
                fullscreenButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.fullscreen_close));
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().hide();
                }
                toolbar.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView
                        .getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                playerView.setLayoutParams(params);
                fullscreen = true;
            }
        });
        // Cycles 1x, then 1.5x, then 2x, then back to 1x. Any label other than the first two
        // resets to normal speed.
        playbackSpeed.setOnClickListener(view -> {
            if (playbackSpeed.getText().equals("1x")) {
                playbackSpeed.setText("1.5x");
                player.setPlaybackSpeed(PLAYBACK_SPEED_ONE_FIVE);
            } else if (playbackSpeed.getText().equals("1.5x")) {
                playbackSpeed.setText("2x");
                player.setPlaybackSpeed(PLAYBACK_SPEED_DOUBLE);
            } else {
                playbackSpeed.setText("1x");
                player.setPlaybackSpeed(PLAYBACK_SPEED_NORMAL);
            }
        });
        player.addListener(new Player.Listener() {

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // A stop while buffering or paused is only logged. Reaching STATE_ENDED completes
                // the item, but only media of type "video" shows the completion toast. A level-up
                // needs that, plus task == 1 from the intent, plus a stored taskItem.
                if (!isPlaying) {
                    if (player.getPlaybackState() == Player.STATE_BUFFERING) {
                        Log.i(TAG, "Video Buffering");
                    } else if (player.getPlaybackState() == Player.STATE_ENDED) {
                        Log.i(TAG, "Video Ended");
                        if (mType.equals("video")) {
                            Toast.makeText(VideoViewer.this, getResources()
                                    .getString(R.string.watch_video_complete), Toast.LENGTH_SHORT).show();
                            Log.i(TAG, "Video Completed");
                            if (taskItem != null && task == 1) {
                                levelUp(stationLevel);
                            }
                        }
                    } else if (player.getPlaybackState() == Player.STATE_READY) {
                        Log.i(TAG, "Video Paused");
                    }
                } else {
                    Log.i(TAG, "Video Playing");
                }
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // STATE_READY is reached at first load and again after every seek or stall. The
                // flag limits the view-count request to the first confirmed time, while the
                // overlay is hidden each time.
                if (playbackState == Player.STATE_READY) {
                    if (!updateViewCount) updateViewCount(mID, mType);
                    animateView(progressOverlay, View.GONE, 0.40f, 200);
                    Log.i(TAG, "onPlaybackStateChanged: ");
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // Error codes of the player's playback exception
                switch (error.errorCode) {
                    case PlaybackException.ERROR_CODE_UNSPECIFIED:
                        Log.e(TAG, "onPlayerError: Unspecified Error " + error.getMessage());
                        break;
                    case PlaybackException.ERROR_CODE_REMOTE_ERROR:
                        Log.e(TAG, "onPlayerError: Remote Error " + error.getMessage());
                        break;
                    case PlaybackException.ERROR_CODE_TIMEOUT:
                        Log.e(TAG, "onPlayerError: Error Code Timeout " + error.getMessage());
                        break;
                    case PlaybackException.ERROR_CODE_FAILED_RUNTIME_CHECK:
                        Log.e(TAG, "onPlayerError: Failed Runtime Check " + error.getMessage());
                        break;
                    case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED:
                        Log.e(TAG, "onPlayerError: Network Connection Failed " + error.getMessage());
                        break;
                    case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT:
                        Log.e(TAG, "onPlayerError: Network Connection Timeout " + error.getMessage());
                        break;
                    case PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE:
                        Log.e(TAG, "onPlayerError: Invalid HTTP Content-Type " + error.getMessage());
                        break;
                    case PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS:
                        Log.e(TAG, "onPlayerError: Bad HTTP Status " + error.getMessage());
                        break;
                    case PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND:
                        Log.e(TAG, "onPlayerError: File Not Found " + error.getMessage());
                        break;
                    case PlaybackException.ERROR_CODE_IO_NO_PERMISSION:
                        Log.e(TAG, "onPlayerError: No Permission " + error.getMessage());
                        break;
                    case PlaybackException.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED:
                        Log.e(TAG, "onPlayerError: ClearText Not Permitted " + error.getMessage());
                        break;
                    case PlaybackException.ERROR_CODE_DECODER_INIT_FAILED:
                        Log.e(TAG, "onPlayerError: Decoder Init Failed " + error.getMessage());
                        break;
                    case PlaybackException.ERROR_CODE_DECODING_FAILED:
                        Log.e(TAG, "onPlayerError: Decoding Failed " + error.getMessage());
                        break;
                    case PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED:
                        Log.e(TAG, "onPlayerError: Decoding Format Unsupported " + error.getMessage());
                        break;
                }
                animateView(progressOverlay, View.GONE, 0.40f, 200);
            }
        });
        // Flips first and sends second, so the button responds at once; updateLikeStatus undoes
        // the flip if the server refuses.
        likeButton.setOnClickListener(view -> {
            setThumbIcon();
            updateLikeStatus(userID, mID, mType);
        });
        favButton.setOnClickListener(view -> {
            setFavouriteIcon();
            updateFavouriteStatus(userID, mID, mType);
        });
        // getDialog has already shown the dialog, and its window is then made full width and
        // content height, transparent, animated and pinned to the bottom. requireNonNull throws if
        // the dialog has no window.
        videoDesc.setOnClickListener(view -> {
            Dialog dialog = getDialog();
            Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        });
        // Hides the title and the interact row while the new-diary fragment is open. The "SAVE"
        // result listener is registered before the fragment is added, so its result reaches
        // resultListener while this activity is at least started. replace() swaps out any fragment
        // already in the frame.
        fabDiary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInteractLayout(false);
                fragmentManager.setFragmentResultListener("SAVE", VideoViewer.this, resultListener);

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragmentFrameLayout, VideoViewerNewDiary.newInstance(mTitle), "NewDiary");
                transaction.commit();
            }
        });
    }

    /**
     * Fetches the diary list straight from the server, without the view model. It appends the
     * reply to diaryList, hands it to diaryListAdapter and attaches that adapter to the recycler.
     * A non-2xx status only hides the spinner, and an empty body shows the no-content text.
     */
    public void getDiaryList() {
        loadingProgressBar.setVisibility(View.VISIBLE);
        enqueueWithRetry(getUserService().retrieveDiaryList(token, userID), new Callback<List<Diary>>() {
            @Override
            public void onResponse(@NonNull Call<List<Diary>> call, @NonNull Response<List<Diary>> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        diaryListViewModel.getDiaries();
                        diaryListAdapter.setDiaryList(response.body());
                        diaryList.addAll(response.body());
                        diaryRecycler.setAdapter(diaryListAdapter);
                        setDiaryListClickListener();
                    } else {
                        noContents.setVisibility(View.VISIBLE);
                    }
                }
                loadingProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<List<Diary>> call, @NonNull Throwable t) {
                Log.e(TAG, "onFailure: Diary Call ", t);
                loadingProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Handles results from both diary fragments. The "show" value decides what happens: 2 carries
     * a change to apply, 1 means the fragment closed with nothing to apply, and any other value (0
     * when the key is absent) leaves the interact row hidden.
     */
    FragmentResultListener resultListener = new FragmentResultListener() {

        @Override
        public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
            String resultString;
            Diary diary;
            int showValue = result.getInt("show");
            switch (requestKey) {
                case "SAVE":
                    // A saved diary goes into the view model, whose observer in setupDiaryList
                    // refreshes the list and hides the no-content text.
                    if (showValue == 2) {
                        diary = result.getParcelable("diary");
                        diaryListViewModel.addDiary(diary);
                        showInteractLayout(true);
                        if (noContents.getVisibility() == View.VISIBLE) {
                            noContents.setVisibility(View.GONE);
                        }
                    } else if (showValue == 1) {
                        showInteractLayout(true);
                    }
                    break;
                case "EDIT":
                    // The "status" value selects the operation: "EDIT" replaces the diary at
                    // "position", "DELETE" removes it, and a missing status changes nothing before
                    // the interact row returns.
                    if (showValue == 2) {
                        resultString = result.getString("status", null);
                        if (resultString != null) {
                            if (resultString.equals("EDIT")) {
                                diary = result.getParcelable("diary");
                                diaryListViewModel.editDiary(result.getInt("position"), diary);
                            } else if (resultString.equals("DELETE")) {
                                diaryListViewModel.deleteDiary(result.getInt("position"),
                                        result.getParcelable("diary"));
                                // After a delete, the list is read back to decide whether the
                                // no-content text should show. requireNonNull throws if the
                                // LiveData has never held a value.
                                List<Diary> tempDiary = diaryListViewModel.getDiaries().getValue();
                                Objects.requireNonNull(tempDiary);
                                if (tempDiary.isEmpty()) {
                                    noContents.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        showInteractLayout(true);
                    } else if (showValue == 1) {
                        showInteractLayout(true);
                    }
                    break;
            }
        }
    };

    /**
     * Loads diaries through the view model, so the recycler shows the view model's adapter, not
     * diaryListAdapter. The observer is tied to this activity's lifecycle. On every change it
     * hides the spinner, toggles the no-content text and pushes the list into that adapter.
     */
    private void setupDiaryList() {
        loadingProgressBar.setVisibility(View.VISIBLE);
        diaryListViewModel.fetchDiaryData(token, userID);
        diaryRecycler.setAdapter(diaryListViewModel.getAdapter());
        diaryListViewModel.getDiaries().observe(this, new Observer<List<Diary>>() {
            @Override
            public void onChanged(List<Diary> diaryList) {
                loadingProgressBar.setVisibility(View.GONE);
                if (diaryList.isEmpty()) {
                    noContents.setVisibility(View.VISIBLE);
                    Log.d(TAG, "onChanged: DIARIES EMPTY!!!!");
                } else {
                    noContents.setVisibility(View.GONE);
                    Log.d(TAG, "onChanged: DIARIES SIZE " + diaryList.size());
                }
                diaryListViewModel.setDiaryListAdapter(diaryList);
            }
        });
        setDiaryListClickListener();
    }

    /**
     * Opens the edit fragment for each non-null selection, passing the diary and its index in the
     * view model's list. The "EDIT" result listener is registered before the transaction, so the
     * edit result reaches resultListener.
     */
    private void setDiaryListClickListener() {
        diaryListViewModel.getSelected().observe(this, new Observer<Diary>() {
            @Override
            public void onChanged(Diary diary) {
                if (diary != null) {
                    showInteractLayout(false);
                    fragmentManager.setFragmentResultListener("EDIT", VideoViewer.this, resultListener);

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.fragmentFrameLayout, VideoViewerEditDiary.newInstance(diary,
                            diaryListViewModel.getIndex(diary)), "EditDiary");
                    transaction.commit();
                }

            }
        });
    }

    /**
     * Switches between the diary editor and the normal view. false hides the title and the
     * interact row and sets diaryListAdapter.hasClick to false; true restores all three.
     */
    private void showInteractLayout(boolean status) {
        if (status) {
            diaryListAdapter.hasClick = true;
            videoTitle.setVisibility(View.VISIBLE);
            interactLayout.setVisibility(View.VISIBLE);
        } else {
            diaryListAdapter.hasClick = false;
            videoTitle.setVisibility(View.GONE);
            interactLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The like counterpart of getFavouriteStatus: it sets the tag and image together from the
     * "response" value, and shows the button as off on "inactive", "none", "null", unreadable
     * replies and network failures.
     */
    private void getLikeStatus(String uID, String mID, String mType) {
        enqueueWithRetry(getUserService().getLikeStatus(uID, mID, mType),
                new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            try {
                                String resultString = null;
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                resultString = jsonObject.getString("response");
                                switch (resultString) {
                                    case "active":
                                        likeButton.setTag(R.drawable.like_on);
                                        likeButton.setImageResource(R.drawable.like_on);
                                        Log.i(TAG, "ACTIVE LIKE RECORD");
                                        break;
                                    case "inactive":
                                        likeButton.setTag(R.drawable.like_off);
                                        likeButton.setImageResource(R.drawable.like_off);
                                        Log.i(TAG, "INACTIVE LIKE RECORD");
                                        break;
                                    case "none":
                                        likeButton.setTag(R.drawable.like_off);
                                        likeButton.setImageResource(R.drawable.like_off);
                                        Log.i(TAG, "NO LIKE RECORD");
                                        break;
                                    case "null":
                                        likeButton.setTag(R.drawable.like_off);
                                        likeButton.setImageResource(R.drawable.like_off);
                                        Log.i(TAG, "NO USER");
                                        Toast.makeText(VideoViewer.this, R.string.error_sign_out, Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            } catch (JSONException | IOException e) {
                                likeButton.setTag(R.drawable.like_off);
                                likeButton.setImageResource(R.drawable.like_off);
                                Log.e(TAG, "Exception: " + e.getMessage());
                                e.printStackTrace();
                                animateView(progressOverlay, View.GONE, 0.40f, 200);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        likeButton.setTag(R.drawable.like_off);
                        likeButton.setImageResource(R.drawable.like_off);
                        Toast.makeText(VideoViewer.this,
                                getString(R.string.error_get_like_status) + t.getMessage(),
                                Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "Error: GetLikeStatus call failure. " + t.getMessage());
                        animateView(progressOverlay, View.GONE, 0.40f, 200);
                    }
                });
    }

    /**
     * The like counterpart of updateFavouriteStatus. For example, off with count 10 becomes on
     * with 11 on click, and an "update" or "error" reply calls setThumbIcon to return it to off
     * with 10. A non-2xx status or an empty body keeps the flip.
     */
    private void updateLikeStatus(String uID, String mID, String mType) {
        enqueueWithRetry(getUserService().updateLikeStatus(uID, mID, mType),
                new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            try {
                                String resultString = null;
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                resultString = jsonObject.getString("response");
                                switch (resultString) {
                                    case "active":
                                        Toast.makeText(VideoViewer.this, R.string.like_added, Toast.LENGTH_SHORT).show();
                                        Log.i(TAG, "LIKE ADDED");
                                        break;
                                    case "inactive":
                                        Toast.makeText(VideoViewer.this, R.string.like_removed, Toast.LENGTH_SHORT).show();
                                        Log.i(TAG, "LIKE REMOVED");
                                        break;
                                    case "updateInc":
                                    case "updateDec":
                                        setThumbIcon();
                                        Toast.makeText(VideoViewer.this, R.string.update_like_count_failed_dec, Toast.LENGTH_SHORT).show();
                                        Log.i(TAG, "UPDATE LIKE COUNT FAILED");
                                        break;
                                    case "new":
                                        Toast.makeText(VideoViewer.this, R.string.like_added, Toast.LENGTH_SHORT).show();
                                        Log.i(TAG, "LIKE ADDED");
                                        break;
                                    case "update":
                                        //error and update is the same
                                    case "error":
                                        setThumbIcon();
                                        Toast.makeText(VideoViewer.this, R.string.update_failed, Toast.LENGTH_SHORT).show();
                                        Log.i(TAG, "UPDATE FAILED");
                                        break;
                                    case "null":
                                        setThumbIcon();
                                        Toast.makeText(VideoViewer.this, R.string.error_sign_out, Toast.LENGTH_SHORT).show();
                                        Log.i(TAG, "NO USER");
                                        break;
                                }
                            } catch (JSONException | IOException e) {
                                Log.e(TAG, "Exception: " + e.getMessage());
                                setThumbIcon();
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        setThumbIcon();
                        Toast.makeText(VideoViewer.this,
                                getString(R.string.error_update_like_status) + t.getMessage(),
                                Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "Error: UpdateLikeStatus call failure. " + t.getMessage());
                    }
                });
    }

    /**
     * Shows the level-up dialog with the station level and the stored task item. Its button
     * reports back through onButtonClick.
     */
    private void levelUp(int readStationLevel) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        LevelUpDialog levelUpDialog = LevelUpDialog.newInstance(getResources().getString(R.string.level_up), readStationLevel, taskItem);
        levelUpDialog.show(fragmentManager, "fragment_level_up");
        Log.i(TAG, "levelUp: Called");
    }

    /**
     * Ends the screen with Utils.VIDEO_RESULT and an empty intent. Before that it writes
     * "level_up" = 1 into the preference file held in sharedPreferences, which after
     * setupSharedPrefValues is TASK.
     */
    @Override
    public void onButtonClick() {
        Intent intent = new Intent();
        setResult(Utils.VIDEO_RESULT, intent);
        sharedPreferences.edit().putInt("level_up", 1).apply();
        finish();
    }

    /**
     * The order matters. Views are bound before values are written into them, and preferences are
     * read before setupViewsValues because its status requests send userID. The player is built
     * before the listeners, because they call player.addListener, and before setVideoURL, whose
     * reply sets its source.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_videoviewer2);
        setupFindViewbyId();
        setupSharedPrefValues();
        setupViewsValues();
        initializePlayer();
        setupViewClickListeners();
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // The overlay stays up until the player is ready or a failure path hides it.
        animateView(progressOverlay, View.VISIBLE, 0.80f, 200);

        // Assigned here, before any diary click or fragment result can use it.
        fragmentManager = getSupportFragmentManager();
        setVideoURL(token, region, mediaURL);

        /*RecyclerView Setup*/
        diaryList = new ArrayList<>();
        diaryListAdapter = new DiaryListAdapter2(diaryList, this);
        diaryListViewModel = new ViewModelProvider(this).get(DiaryListViewModel.class);
        // The ViewModelProvider keeps the view model across configuration changes, so init runs
        // only on a fresh start; on recreation the existing diaries are kept.
        if (savedInstanceState == null) {
            diaryListViewModel.init();
        }
        setupDiaryList();
        // Allows diary clicks from the start; showInteractLayout turns them off while a diary
        // fragment is open.
        diaryListAdapter.hasClick = true;
    }

    /**
     * Pauses and saves the position under the stored URL, so the next visit to the same media
     * resumes there through setVideoURL.
     */
    @Override
    public void onPause() {
        super.onPause();
        player.setPlayWhenReady(false);
        saveVideoTimePosition(mediaURL, player.getCurrentPosition());
    }

    /**
     * Saves the position once more, then releases the player. The field is set to null so
     * initializePlayer would build a new player.
     */
    @Override
    public void onDestroy() {
        saveVideoTimePosition(mediaURL, player.getCurrentPosition());
        player.release();
        player = null;
        super.onDestroy();
    }

    /**
     * Always consumes the back key. If fullscreen is on, it first applies the same portrait
     * restore as the fullscreen button. It then shows the press-back toast and returns true, so
     * the key never closes the activity; the toolbar arrow is the way out.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullscreen) {
                fullscreenButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.fullscreen_open));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().hide();
                }
                toolbar.setVisibility(View.VISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView
                        .getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = (int) (200 * getApplicationContext().getResources()
                        .getDisplayMetrics().density);
                playerView.setLayoutParams(params);
                fullscreen = false;
            }
            Toast.makeText(this, getString(R.string.press_back_to_exit), Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
