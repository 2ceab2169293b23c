/*
 * Drives the audio screens under Robolectric against the test backend. AudioList and
 * AudioListFragment load chapters with their clips, and a tapped clip opens PreviewMedia.
 * AudioViewer prepares a player from its intent extras and stops playing when paused. When the
 * list request is refused, the spinners are hidden and a toast is shown. Each test calls backend()
 * before it builds any screen, and failNext is set before the screen that sends the refused
 * request exists.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.renmebex.xzdc.fragments.AudioListFragment;
import com.renmebex.xzdc.lists.AudioList;
import com.renmebex.xzdc.models.Media;
import com.renmebex.xzdc.viewers.AudioViewer;
import com.renmebex.xzdc.viewers.PreviewMedia;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AudioTest extends AppTestBase {

    @Test
    public void theAudioListsShowTheClips() {
        backend();
        // setup() takes the activity through create, start and resume, so the list request is
        // already on its way when get() returns; waitFor then holds until rows arrive.
        AudioList list = Robolectric.buildActivity(AudioList.class).setup().get();
        RecyclerView chapters = list.findViewById(R.id.audio_recyclerview);
        waitFor("the audio list", () -> chapters.getChildCount() > 0);
        // The expected text is each chapter heading followed by its clip's title and time, one per
        // line, in list order.
        assertEquals("FIRST STEPS\nEvening Story\n2024-01-10 10:00:00\nGROWING TOGETHER\nMorning Song\n2024-01-11 10:00:00\n", screen(list));

        // Child 1 is the second chapter row, and its nested list holds that chapter's clips;
        // tapping the first clip must start PreviewMedia with it as the "media" extra.
        RecyclerView clips = chapters.getChildAt(1).findViewById(R.id.audio_list);
        clips.getChildAt(0).performClick();
        // Robolectric records the started intent instead of launching the activity, so the preview
        // is checked only by its component and extra.
        Intent preview = shadowOf(list).getNextStartedActivity();
        assertEquals(PreviewMedia.class.getName(), preview.getComponent().getClassName());
        assertEquals("A201", preview.<Media>getParcelableExtra("media").getMediaID());

        // The fragment form of the list is hosted on its own and must show the same second-chapter
        // clip.
        AudioListFragment fragment = new AudioListFragment();
        UnshownFragmentsTest.host(fragment);
        waitFor("the fragment's list", () -> screen(fragment.requireView()).contains("Morning Song"));
    }

    /**
     * The player reads the stand-in's clip (its length shows). Playing it needs the device's audio
     * output, so under Robolectric it stays buffering.
     */
    @Test
    public void audioViewerPreparesTheClipAndPausesOnLeaving() {
        backend();
        ActivityController<AudioViewer> controller = Robolectric.buildActivity(AudioViewer.class, new Intent(context(), AudioViewer.class)
                .putExtra("audioURL", backend().url() + "app/media/A101.wav")
                .putExtra("audioTitle", "Evening Story").putExtra("audioDesc", "A gentle story read aloud.")).setup();
        AudioViewer viewer = controller.get();
        Player player = ((PlayerView) viewer.findViewById(R.id.audio_player)).getPlayer();
        // A duration of 2000 ms is shown as 00:02; waiting for it proves the clip was read before
        // the screen text is checked.
        waitFor("the clip's length", () -> player.getDuration() == 2000);
        // the position may already have run on: only the title, the text and the clip's length are fixed
        assertTrue(screen(viewer), screen(viewer).startsWith("Evening Story\nA gentle story read aloud.\n") && screen(viewer).contains("\n00:02\n"));
        // The resumed viewer has asked the player to start as soon as it is ready.
        assertTrue(player.getPlayWhenReady());

        // Pausing the activity must clear playWhenReady, so playback does not go on after the
        // screen is left.
        controller.pause();
        assertFalse(player.getPlayWhenReady());
    }

    @Test
    public void aRefusedAudioListHidesTheSpinnerAndSaysSo() {
        backend().failNext("retrieveAudioList.php", 500);
        AudioList list = Robolectric.buildActivity(AudioList.class).setup().get();
        waitFor("the refusal", () -> list.findViewById(R.id.progress_circular_audio).getVisibility() == View.GONE);
        // The toast joins a fixed prefix with the refused reply's HTTP status code and message.
        assertEquals("Retrieve Audio Failure: HTTP 500 Internal Server Error", ShadowToast.getTextOfLatestToast());

        // The refusal is set again before the fragment, and the fragment hides a spinner with its
        // own id.
        backend().failNext("retrieveAudioList.php", 500);
        AudioListFragment fragment = new AudioListFragment();
        UnshownFragmentsTest.host(fragment);
        waitFor("the fragment's refusal", () -> fragment.requireView().findViewById(R.id.audioProgressBar).getVisibility() == View.GONE);
        // One toast from the activity and one from the fragment.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void leavingTheAudioFragmentBeforeItsListFailsKeepsTheAppRunning() {
        backend().failNext("retrieveAudioList.php", 500);
        AudioListFragment fragment = new AudioListFragment();
        // Holding the lock on backend().replies() keeps the refused reply back while the fragment
        // is hosted and removed, so the failure can only arrive after its view is gone.
        synchronized (backend().replies()) {
            UnshownFragmentsTest.host(fragment).getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        }
        // Once the lock is released, the reply is awaited, and idling the main looper runs its
        // callback.
        waitForTheAnswers("the refusal");
        shadowOf(Looper.getMainLooper()).idle();
        // The late failure must show no toast for the removed fragment, and the test passes only
        // if handling it throws nothing.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
