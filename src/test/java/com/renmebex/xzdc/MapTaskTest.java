/*
 * Covers the progress map's task flow on Home. A map tap opens a task dialog, and a task row looks
 * up its video and starts PreviewMedia for a result. A paid preview leads through
 * ProcessXZPurchase to VideoViewer, whose level-up result is handed back to Home. mapReady waits
 * for the map image before any tap. Other tests check a station tapped out of turn, a failed
 * lookup that must give the dialog back, and a lookup that fails after the dialog is closed.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.viewers.PreviewMedia;
import com.renmebex.xzdc.viewers.VideoViewer;

/** Job 23: the progress map's video task and the level-up. */
public class MapTaskTest extends HomeTestBase {

    private static Home mapReady(ActivityController<Home> controller) {
        ImageView mask = controller.get().findViewById(R.id.mask_img);
        waitFor("the map", () -> mask.getDrawable() != null);
        return controller.get();
    }

    @Test
    public void theCurrentStationsVideoTaskLevelsUp() {
        // the level-up dialog's clap: the device's audio, stood in by Robolectric's player
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        User user = signIn("map23@example.com");
        // One key is credited, so the preview's pay button has a key to spend.
        giveKeys(user, 1);
        ActivityController<Home> controller = home(user);
        Home home = mapReady(controller);
        tapMap(home, 0);
        Dialog tasks = ShadowDialog.getLatestDialog();
        row(tasks.findViewById(R.id.taskRecyclerView), "Task 1-1").performClick();
        waitFor("the task's video", () -> shadowOf(home).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The started intent carries task 1, the first task of station 0.
        assertEquals(1, started.intent.getIntExtra("task", 0));

        PreviewMedia preview = open(PreviewMedia.class, started.intent).get();
        preview.findViewById(R.id.show_media_preview_payBtn).performClick();
        // next is called twice: the pay tap starts ProcessXZPurchase, which in turn starts
        // VideoViewer.
        VideoViewer viewer = next(next(preview, ProcessXZPurchase.class), VideoViewer.class);
        // play is used rather than waitFor, because the viewer's player needs the clock to move
        // before the level-up fragment appears.
        play("the level-up", () -> viewer.getSupportFragmentManager().findFragmentByTag("fragment_level_up") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowDialog.getLatestDialog().findViewById(R.id.lu_button).performClick();
        // The level-up button sets result code 210 on the viewer.
        assertEquals(210, shadowOf(viewer).getResultCode());

        // FORWARD_RESULT hands the viewer's result to Home, which started the preview
        controller.pause();
        shadowOf(home).receiveResult(started.intent, 210, shadowOf(viewer).getResultIntent());
        controller.resume();
        // The server's station_level turns to 1, and the local copy in the USER preferences
        // follows.
        waitFor("the new level", () -> backend().user(user.getUser_id()).get("station_level").equals(1));
        assertEquals(1, home.getSharedPreferences("USER", 0).getInt("station_level", 0));
    }

    @Test
    public void aStationOutOfTurnSaysSequentialTask() {
        Home home = mapReady(home(signIn("map23b@example.com")));
        Dialog before = ShadowDialog.getLatestDialog();
        // Station 3 is not next in order for a new user, so only a sequential_task toast shows and
        // no new dialog opens.
        tapMap(home, 3);
        assertEquals(home.getString(R.string.sequential_task), ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRefusedVideoLookupGivesTheTasksBack() {
        Home home = mapReady(home(signIn("map23c@example.com")));
        tapMap(home, 0);
        Dialog tasks = ShadowDialog.getLatestDialog();
        backend().failNext("getVideoByID.php", 500);
        row(tasks.findViewById(R.id.taskRecyclerView), "Task 1-1").performClick();
        // The toast text quotes the HTTP status of the failed lookup.
        waitFor("the refusal", () -> "ERROR 500 TASK VIDEO: HTTP 500 Internal Server Error".equals(ShadowToast.getTextOfLatestToast()));
        // After 300 ms the dialog's progress overlay must be hidden, and a second tap must start
        // the video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, tasks.findViewById(R.id.progressOverlay).getVisibility());
        row(tasks.findViewById(R.id.taskRecyclerView), "Task 1-1").performClick();
        waitFor("the task's video", () -> shadowOf(home).peekNextStartedActivityForResult() != null);
    }

    @Test
    public void closingTheTasksBeforeARefusedLookupLandsKeepsTheAppRunning() {
        Home home = mapReady(home(signIn("map23d@example.com")));
        tapMap(home, 0);
        Dialog tasks = ShadowDialog.getLatestDialog();
        backend().failNext("getVideoByID.php", 500);
        // The row tap and the cancel run while the lock on the backend's replies is held, so the
        // failing reply lands only after the dialog is closed.
        synchronized (backend().replies()) {
            row(tasks.findViewById(R.id.taskRecyclerView), "Task 1-1").performClick();
            tasks.cancel();
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitForTheAnswers("the refusal");
        shadowOf(Looper.getMainLooper()).idle();
        // No toast may appear once the dialog is gone.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
