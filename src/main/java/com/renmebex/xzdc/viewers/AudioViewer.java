package com.renmebex.xzdc.viewers;

import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.PlayerView;
import com.renmebex.xzdc.R;

/**
 * Plays the "audioURL" extra with the player's own play/pause controls, under the "audioTitle" and
 * "audioDesc" extras. Playback starts once the stream is ready and pauses when the screen is left.
 */
public class AudioViewer extends AppCompatActivity {

    PlayerView playerView;
    ExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_viewer);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        ((TextView) findViewById(R.id.audio_title)).setText(getIntent().getStringExtra("audioTitle"));
        ((TextView) findViewById(R.id.audio_description)).setText(getIntent().getStringExtra("audioDesc"));

        playerView = findViewById(R.id.audio_player);
        // The application context keeps the player from holding this screen.
        player = new ExoPlayer.Builder(getApplicationContext()).build();
        playerView.setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(Uri.parse(getIntent().getStringExtra("audioURL"))));
        player.setPlayWhenReady(true);
        player.prepare();
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
    }

    @Override
    protected void onDestroy() {
        player.release();
        super.onDestroy();
    }
}
