/*
 * Opens activities directly with Robolectric, since no other screen leads to them, and checks what
 * each one shows or starts. Tests that need server data call backend() before building the
 * activity. waitFor polls until the asynchronous result arrives. screen() flattens the visible
 * text into newline-ended lines, so the assertions can match a run of labels in order. Passing
 * screen(...) as the assertion message prints the whole screen when a match fails.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.renmebex.xzdc.lists.VideoList;
import com.renmebex.xzdc.models.Media;
import com.renmebex.xzdc.unused.MainActivity;
import com.renmebex.xzdc.util.Utils;
import com.renmebex.xzdc.viewers.CustomVideoViewer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Activities nothing in the app starts, opened as the host would start them. */
public class PlainScreensTest extends AppTestBase {

    @Test
    public void theLayoutOnlyScreensOpen() {
        // setup() takes the activity through create, start and resume. The toolbar's first child
        // is clicked as its navigation button, and that click must finish the activity.
        Notifications notifications = Robolectric.buildActivity(Notifications.class).setup().get();
        ((Toolbar) notifications.findViewById(R.id.new_pass_toolbar)).getChildAt(0).performClick();
        assertTrue(notifications.isFinishing());

        ReferralCode referral = Robolectric.buildActivity(ReferralCode.class).setup().get();
        // The inflated layout is the first child of android.R.id.content. For ReferralCode that
        // root is asserted to hold no children at all.
        View content = ((ViewGroup) referral.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(0, ((ViewGroup) content).getChildCount());

        // The package "unused" stays as it is; its MainActivity shows the login layout
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(screen(main), screen(main).contains("Log in\n"));
        main.findViewById(R.id.createAccTV).performClick();
        // A click does not launch the next activity; Robolectric only records its intent, so only
        // the target class name is compared.
        assertEquals(Register.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void videoListShowsTheVideoChapters() {
        // backend() is called before the activity is built, so the request the list sends has
        // something to answer it.
        backend();
        VideoList list = Robolectric.buildActivity(VideoList.class).setup().get();
        RecyclerView chapters = list.findViewById(R.id.parentRecyclerView);
        // Rows appear only after the asynchronous fetch, so this polls until the recycler has laid
        // out at least one child.
        waitFor("the video list", () -> chapters.getChildCount() > 0);
        // startsWith pins the order: the first chapter heading comes first, directly followed by
        // its first item's title and then its timestamp line.
        assertTrue(screen(list), screen(list).startsWith("FIRST STEPS\nA Calm Morning\n2024-01-01 10:00:00\n"));
        assertTrue(screen(list), screen(list).contains("GROWING TOGETHER\nSmall Kindness\n2024-01-03 10:00:00\n"));
    }

    /** The clip is read (its length shows); playing it needs the device's decoders. */
    @Test
    public void customVideoViewerPreparesTheVideoAndGoesFullscreen() {
        backend();
        Utils.setCountryCodeSharedPref(context(), "Singapore", "SG");
        // The clip URL is built from backend().url(), so the player fetches it over HTTP from the
        // same server as the other calls. The remaining text fields are passed as "" and "0".
        Media clip = new Media("S101", "One Minute Smile", "A very short lesson on smiling.",
                backend().url() + "app/media/S101.wav", "", "0", "0", "0", "short_video");
        CustomVideoViewer viewer = Robolectric.buildActivity(CustomVideoViewer.class,
                new Intent(context(), CustomVideoViewer.class).putExtra("media", clip)).setup().get();
        Player player = ((PlayerView) viewer.findViewById(R.id.vv_video_view)).getPlayer();
        // The duration is only known once the player has read the clip. The test waits for exactly
        // 2000 ms instead of trying to play, which would need decoders.
        waitFor("the clip's length", () -> player.getDuration() == 2000);
        assertTrue(screen(viewer), screen(viewer).contains("One Minute Smile\n1x\nA very short lesson on smiling.\n"));

        // Fullscreen switches to landscape and hides the toolbar. Back is then consumed (onKeyDown
        // returns true) to undo both, rather than closing the viewer.
        viewer.findViewById(R.id.bExoFullScreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, viewer.getRequestedOrientation());
        assertEquals(View.GONE, viewer.findViewById(R.id.toolbar).getVisibility());
        assertTrue(viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, viewer.getRequestedOrientation());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void aRefusedVideoListHidesTheSpinnerAndSaysSo() {
        // failNext makes only the next request to that endpoint answer 500. The toast must carry
        // the full HTTP status line, and the spinner must still hide.
        backend().failNext("retrieveVideoList.php", 500);
        VideoList list = Robolectric.buildActivity(VideoList.class).setup().get();
        waitFor("the refusal", () -> list.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("Retrieve Video Failure: HTTP 500 Internal Server Error", ShadowToast.getTextOfLatestToast());
    }
}
