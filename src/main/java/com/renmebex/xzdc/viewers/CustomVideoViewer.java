/*
 * Plays one video from the "media" Intent extra in an ExoPlayer screen, with the title and
 * description beside it and a progress overlay shown until the player is ready or fails. onCreate
 * binds the views and then calls initializePlayer, which builds the player with a time-based load
 * control. setVideoURL then attaches a progressive source and starts playback, and a listener logs
 * state changes and hides the overlay. The fullscreen flag is shared by the fullscreen button and
 * the back key, which switch between a landscape full-window player and a portrait player 200dp
 * high. onPause only pauses playback, while onDestroy releases the player.
 */
package com.renmebex.xzdc.viewers;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.Media;
import com.renmebex.xzdc.util.Utils;

import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSource;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.DefaultLoadControl;

public class CustomVideoViewer extends AppCompatActivity {

    FloatingActionButton fabBack;
    Toolbar toolbar;
    TextView videoTitle, videoDesc, playbackSpeed;
    View progressOverlay;
    ImageView fullscreenButton;
    PlayerView playerView;
    /**
     * Null until initializePlayer builds it and again after onDestroy; setVideoURL, the listener
     * and onPause all dereference it without a check, so they rely on onCreate having run
     * initializePlayer first.
     */
    ExoPlayer player;
    /**
     * False means the portrait layout with the toolbar showing; the button flips it both ways,
     * while the back key only sets it back to false.
     */
    boolean fullscreen = false;
    /**
     * Minimum Video you want to buffer while Playing
     */
    private final int MIN_BUFFER_DURATION = 2000;
    /**
     * Max Video you want to buffer during PlayBack
     */
    private final int MAX_BUFFER_DURATION = 5000;
    /**
     * Min Video you want to buffer before start Playing it
     */
    private final int MIN_PLAYBACK_START_BUFFER = 1500;
    /**
     * Min video You want to buffer when user resumes video
     */
    private final int MIN_PLAYBACK_RESUME_BUFFER = 2000;

    /**
     * Multipliers passed to ExoPlayer's setPlaybackSpeed, where 1F is normal speed; onCreate
     * applies the normal rate once, after the source is set.
     */
    private final float PLAYBACK_SPEED_NORMAL = 1F;

    private final float PLAYBACK_SPEED_ONE_FIVE = 1.5F;

    private final float PLAYBACK_SPEED_DOUBLE = 2F;

    /**
     * Taken from the runtime class, so a subclass would log under its own simple name.
     */
    private final String TAG = this.getClass().getSimpleName();


    /**
     * The null check means a repeated call keeps the existing player instead of building a second
     * one. Because time is prioritized and the byte target is unset, buffering is governed only by
     * the durations: loading continues to about 5000 ms ahead, restarts when the buffer falls
     * below 2000 ms, playback starts after 1500 ms and resumes after a stall at 2000 ms.
     */
    private void initializePlayer() {
        if (player == null) {
            // using advanced setting for loadControl
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setAllocator(new DefaultAllocator(true, 16))
                    .setBufferDurationsMs(MIN_BUFFER_DURATION,
                            MAX_BUFFER_DURATION,
                            MIN_PLAYBACK_START_BUFFER,
                            MIN_PLAYBACK_RESUME_BUFFER)
                    .setTargetBufferBytes(C.LENGTH_UNSET)
                    .setPrioritizeTimeOverSizeThresholds(true).build();

            player = new ExoPlayer.Builder(this)
                    .setLoadControl(loadControl)
                    .build();
            // prepare runs before any source exists; setVideoURL supplies the source later, in
            // onCreate.
            player.prepare();
            playerView.setPlayer(player);
            // The buffering spinner appears only while playback is requested, not while paused.
            playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING);
            // With FIXED_HEIGHT the view keeps its height and its width is adjusted to the video's
            // aspect ratio, so the 200dp portrait height set by the fullscreen toggle is kept.
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
        }
    }

    /**
     * DefaultDataSource picks the transport from the URI scheme, such as http(s), file or content,
     * and the progressive source suits single-file containers like MP4, not adaptive manifests.
     * Requires a non-null player.
     */
    private void prepareMediaPlayer(String url) {
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(this);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(Uri.parse(url)));
        // Replaces whatever source the player had, so calling this again switches videos rather
        // than queueing one.
        player.setMediaSource(mediaSource);
    }

    /**
     * The source is set through prepareMediaPlayer before setPlayWhenReady(true) is called, so
     * this carries the same non-null player precondition.
     */
    private void setVideoURL(String url) {
        prepareMediaPlayer(url);
        // Playback then starts by itself as soon as 1500 ms are buffered
        // (MIN_PLAYBACK_START_BUFFER).
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_video_viewer);
        // set up the player view
        playerView = findViewById(R.id.vv_video_view);
        // Looked up inside playerView rather than the activity layout, so the button must exist in
        // the player's controller layout.
        fullscreenButton = playerView.findViewById(R.id.bExoFullScreen);
        // get the view that overlays the video
        progressOverlay = findViewById(R.id.progress_overlay);
        // get the views of other information elements
        playbackSpeed = findViewById(R.id.tv_playback_speed);
        videoTitle = findViewById(R.id.video_title);
        videoDesc = findViewById(R.id.video_description);

        fabBack = findViewById(R.id.fab_back);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_24dp);
        // The toolbar is hidden in fullscreen, so this back path can only be tapped in portrait;
        // it calls onBackPressed directly and does not pass through onKeyDown.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        // get the video information from the intent extra
        Media media = getIntent()
                .getParcelableExtra("media");

        // The caller must put a Media parcelable under "media"; if none is there, media is null
        // and these calls throw.
        videoTitle.setText(media.getMediaTitle());
        videoDesc.setText(media.getMediaDescription());

        // The overlay is shown only here; the listener hides it on STATE_READY or on an error.
        Utils.animateView(progressOverlay, View.VISIBLE, 0.8f, 200);

        // read the saved login token (not used further)
        SharedPreferences sharedPrefs = this.getSharedPreferences("LOGIN", MODE_PRIVATE);
        String token = sharedPrefs.getString("jwt", null);

        String countryCode = Utils.getCountryCodeSharedPref(getApplicationContext());

        boolean deviceLocationChina = countryCode
                .equals("CN");

        // Order matters: initializePlayer creates the player that setVideoURL, setPlaybackSpeed and
        // addListener dereference, and calling them first would throw NullPointerException.
        initializePlayer();
        setVideoURL(media.getMediaUrl());
        player.setPlaybackSpeed(PLAYBACK_SPEED_NORMAL);

        player.addListener(new Player.Listener() {

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // When playback stops, the current state tells why: BUFFERING means waiting for
                // data, READY means paused, ENDED means finished. STATE_IDLE has no branch, so a
                // stop caused by an error logs nothing here.
                if (isPlaying) {
                    Log.i(TAG, "Video Playing");
                } else if (player.getPlaybackState() == Player.STATE_BUFFERING) {
                    // buffering
                    Log.i(TAG, "Video Buffering");
                } else if (player.getPlaybackState() == Player.STATE_READY) {
                    // ready
                    Log.i(TAG, "Video Paused");
                } else if (player.getPlaybackState() == Player.STATE_ENDED) {
                    // ended
                    Log.i(TAG, "Video Ended");
                }
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // ready
                if (playbackState == Player.STATE_READY) {
                    // This runs on every transition to READY, including after a mid-playback
                    // stall; later calls simply act on an overlay that is already gone.
                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);

                    Log.i(TAG, "onPlaybackStateChanged: ");
                }

            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // Codes not listed fall through the switch without logging, but the overlay is
                // still hidden below.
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

                // Hides the overlay for every error, so the loading indicator never stays up after
                // playback fails.
                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
            }
        });


        // toggle fullscreen: landscape without toolbar, or portrait with a 200dp high player

        fullscreenButton.setOnClickListener(view -> {
            // The exit branch repeats the back-key code in onKeyDown step for step, so any change
            // to the portrait layout must be made in both places.
            if (fullscreen) {
                fullscreenButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_open_24dp));
                // setSystemUiVisibility replaces the whole flag set, so passing only
                // LIGHT_STATUS_BAR also clears the fullscreen, hide-navigation and immersive flags
                // set on entering.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().hide();
                }
                toolbar.setVisibility(View.VISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


                // The cast requires playerView's parent to be a RelativeLayout; any other parent
                // throws ClassCastException.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                // Converts 200dp to pixels: at density 2.0 this gives 400 px, and at 2.75 it gives
                // 550 px, with the cast truncating any fraction.
                params.height = (int) (200 * getApplicationContext().getResources().getDisplayMetrics().density);

                playerView.setLayoutParams(params);


                fullscreen = false;
            } else {
                fullscreenButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_close_24dp));
                // Sticky immersive mode hides the status and navigation bars; a swipe brings them
                // back only briefly.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().hide();
                }
                toolbar.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT;

                playerView.setLayoutParams(params);

                fullscreen = true;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Frees the decoders and network resources, then nulls the field so a later
        // initializePlayer would build a fresh player.
        player.release();
        player = null;
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for the back key in both states, so the superclass onKeyDown never runs for
        // it; in fullscreen the key first restores the portrait layout. Every other key goes to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullscreen) {
                fullscreenButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_open_24dp));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().hide();
                }
                toolbar.setVisibility(View.VISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.height = (int) (200 * getApplicationContext().getResources().getDisplayMetrics().density);

                playerView.setLayoutParams(params);


                fullscreen = false;
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses without releasing the player. This class has no onResume, so playback stays
        // paused on return until the user presses play in the controls.
        player.setPlayWhenReady(false);
    }

}
