/*
 * Runs the quiz of a map station from start to finish. homeAtStation1 puts the user at level 1,
 * station 1, both on the server and in the "USER" preferences, then builds Home and waits until
 * its MainFragment (found by searching nested fragment managers) has loaded tasks. openQuiz shows
 * that station's TaskListDialog, taps the quiz row and captures the Intent that Home starts for a
 * result, then stops Home as a real launch would. Each test builds Quiz from that Intent and
 * answers it. backTo then returns Quiz's result to Home and brings Home back, and Home's handling
 * decides the level and the treasure box.
 */
package com.renmebex.xzdc.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import com.renmebex.xzdc.AppTestBase;
import com.renmebex.xzdc.Home;
import com.renmebex.xzdc.Quiz;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.adapters.TaskListAdapter;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;

/**
 * Job 24: the quiz of a progress-map station. The map's own tap (job 23) picks the station by the mask's
 * colour; here the station's task dialog opens as that tap opens it, with the map's launcher.
 */
public class MapQuizTest extends AppTestBase {

    @Test
    public void allRightLevelsUpAndOpensTheTreasureBox() {
        User user = signIn("quiz-right@example.com");
        ActivityController<Home> home = homeAtStation1(user);
        Intent launch = openQuiz(home);
        Quiz screen = Robolectric.buildActivity(Quiz.class, launch).setup().get();
        // Three taps on the first choice answer every question right; the wrong-answer test puts
        // the second choice in the middle.
        for (int i = 0; i < 3; i++) screen.findViewById(R.id.choice_one).performClick();
        // Moving the main looper on 1.6 s lets the delayed step after the last answer run before
        // the level-up dialog is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(dialogScreen().contains(screen.getString(R.string.label_continue)));
        ((LevelUpDialog) screen.getSupportFragmentManager().findFragmentByTag("fragment_level_up")).button.performClick();
        // The level-up button sets this result code, and backTo forwards it to Home; the level
        // rise below depends on it.
        assertEquals(878, shadowOf(screen).getResultCode());

        backTo(home, launch, screen);
        // The level goes from 1 to 2 on the server only after Home handles the result.
        waitFor("the levels", () -> (Integer) backend.user(user.getUser_id()).get("station_level") == 2);
        assertTrue(dialogScreen().contains(screen.getString(R.string.treasure_box_title)));
        TreasureBoxDialog box = (TreasureBoxDialog) main(home.get()).getParentFragmentManager().findFragmentByTag("treasure");
        // The box button stays disabled until its pictures are loaded, so tapping it earlier would
        // do nothing.
        waitFor("the pictures", () -> box.button.isEnabled());
        box.button.performClick();
        // Keeping the box is recorded in xz_treasure in the user's currency on the backend.
        waitFor("the box to be kept", () -> (Integer) backend.currency(user.getUser_id()).get("xz_treasure") == 1);
    }

    @Test
    public void oneWrongAnswerKeepsTheLevel() {
        User user = signIn("quiz-wrong@example.com");
        ActivityController<Home> home = homeAtStation1(user);
        Intent launch = openQuiz(home);
        Quiz screen = Robolectric.buildActivity(Quiz.class, launch).setup().get();
        screen.findViewById(R.id.choice_one).performClick();
        screen.findViewById(R.id.choice_two).performClick();
        screen.findViewById(R.id.choice_one).performClick();
        // A single wrong answer out of three ends the quiz with this toast and no level-up dialog.
        assertEquals("Keep trying. Don't give up!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        backTo(home, launch, screen);
        // No "treasure" fragment and a level still at 1 show that the returned result did not
        // count as a pass.
        assertNull(main(home.get()).getParentFragmentManager().findFragmentByTag("treasure"));
        assertEquals(1, backend.user(user.getUser_id()).get("station_level"));
    }

    @Test
    public void anEmptyQuestionSetGivesTheTasksBack() {
        ActivityController<Home> home = homeAtStation1(signIn("quiz-empty@example.com"));
        // The stored token is replaced with "expired", so the quiz tap below ends in the error
        // toast instead of launching Quiz.
        context().getSharedPreferences("LOGIN", 0).edit().putString("jwt", "expired").commit();
        MainFragment main = main(home.get());
        TaskListDialog tasks = TaskListDialog.newInstance(main.getTaskItem(main.taskItemList, 1, 1), 1, main.launcher);
        tasks.show(main.getParentFragmentManager(), "tasklist");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = tasks.requireView().findViewById(R.id.taskRecyclerView);
        list.getChildAt(0).performClick();
        waitFor("the answer", () -> "ERROR 400 TASK QUIZ".equals(ShadowToast.getTextOfLatestToast()));
        // After the error, the dialog must hide its overlay and make its rows clickable again so
        // the user can retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, tasks.requireView().findViewById(R.id.progressOverlay).getVisibility());
        assertTrue(((TaskListAdapter) list.getAdapter()).isClickable());
    }

    /** Home for a user at level 1 station 1, whose station holds a quiz in the stand-in's task list. */
    private static ActivityController<Home> homeAtStation1(User user) {
        try {
            // execute() runs the call synchronously, so the level is set before Home loads; an
            // IOException fails the test as an AssertionError.
            APIClient.getUserService().updateUserLevel(Utils.getTokenFromShared(context()), user.getUser_id(), 1, 1).execute();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // The User object goes into the Home intent, so its fields and the preference must match
        // the level just set on the server.
        user.setStation_level(1);
        user.setNotice(1);
        context().getSharedPreferences("USER", 0).edit().putInt("station_level", 1).commit();
        Intent intent = homeIntent(user);
        ActivityController<Home> home = Robolectric.buildActivity(Home.class, intent).setup();
        waitFor("the map", () -> main(home.get()) != null);
        // getTaskItem in openQuiz reads taskItemList, so the list must hold tasks before a dialog
        // can be built.
        waitFor("the tasks", () -> !main(home.get()).taskItemList.isEmpty());
        return home;
    }

    /** The station's task dialog as MainFragment.getStation opens it; tapping the quiz task launches Quiz. */
    private static Intent openQuiz(ActivityController<Home> home) {
        // Every MediaPlayer source reports a 1000 ms duration and no preparation delay, so media
        // the dialog or quiz plays can run under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainFragment main = main(home.get());
        // The dialog is given the fragment's launcher, so the activity it starts reports back
        // through that launcher when backTo delivers the result.
        TaskListDialog tasks = TaskListDialog.newInstance(main.getTaskItem(main.taskItemList, 1, 1), 1, main.launcher);
        tasks.show(main.getParentFragmentManager(), "tasklist");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogScreen().contains("Answer the quiz."));
        ((RecyclerView) tasks.requireView().findViewById(R.id.taskRecyclerView)).getChildAt(0).performClick();
        waitFor("the questions", () -> shadowOf(home.get()).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult launch = shadowOf(home.get()).getNextStartedActivityForResult();
        // Home is paused and stopped as if Quiz covered it; backTo restarts and resumes it.
        home.pause().stop();
        return launch.intent;
    }

    private static void backTo(ActivityController<Home> home, Intent launch, Activity quiz) {
        // Quiz's result code and data go back to the request that launched it, as the system would
        // deliver them.
        shadowOf(home.get()).receiveResult(launch, shadowOf(quiz).getResultCode(), shadowOf(quiz).getResultIntent());
        home.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainFragment main(Home home) {
        return find(home.getSupportFragmentManager());
    }

    /**
     * Depth-first search over each fragment and then its child manager; returns the first
     * MainFragment found, or null, which lets the waits above keep polling.
     */
    private static MainFragment find(FragmentManager fragments) {
        for (Fragment f : fragments.getFragments()) {
            if (f instanceof MainFragment) return (MainFragment) f;
            MainFragment inside = find(f.getChildFragmentManager());
            if (inside != null) return inside;
        }
        return null;
    }
}
