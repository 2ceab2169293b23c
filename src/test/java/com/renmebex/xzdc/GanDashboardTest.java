/*
 * Drives the Gan dashboard and the Gan test through Robolectric, against the backend that
 * AppTestBase provides. Each test signs in a user and opens the dashboard with that user as the
 * "user" extra. It then waits for the test button and hands the intent that button starts to a
 * freshly built GanTest. Statements and energy actions are ticked row by row through answer,
 * settle gives the score bars time to finish animating, and history reads back the saved day,
 * expecting exactly one entry for today. Some tests first save results straight through the API to
 * put the dashboard in a given state, and failingEach wraps a step during which the named endpoint
 * answers with an error.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.renmebex.xzdc.models.GanHistory;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;


/** Jobs 25 and 29: the Gan test and the medals tab of the Gan dashboard, and the gates before them. */
public class GanDashboardTest extends AppTestBase {

    /**
     * Computed once when the class loads, before any test changes the default locale, so the
     * Arabic locale set in the failure test never reaches it; the history queries and the direct
     * saves all use this same day string.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

    @Test
    public void ganTestIsPassedWithEnergyAndTheDayIsSaved() throws Exception {
        User user = signIn("gan-pass@example.com");
        ActivityController<GanDashboard> dash = dashboard(user);
        ActivityController<GanTest> test = takeTest(dash);
        GanTest screen = test.get();
        RecyclerView statements = screen.findViewById(R.id.questionListView);
        // Ten answers, seven yes then three no, must give 70 on the positive bar and 30 on the
        // negative one once the bars settle.
        answer(statements, R.id.gan_check_yes, R.id.gan_check_no, "yyyyyyynnn");
        screen.findViewById(R.id.doneButton).performClick();
        // Without settling, the bars would still be mid-animation and would report an intermediate
        // progress.
        settle();
        assertEquals(70, ((SeekBar) screen.findViewById(R.id.posBar)).getProgress());
        assertEquals(30, ((SeekBar) screen.findViewById(R.id.negBar)).getProgress());

        screen.findViewById(R.id.addEnergyBtn).performClick();
        // The energy dialog is added through the fragment manager, which does not happen at once,
        // so the test polls for its tag before reaching into its view.
        waitFor("the energy dialog", () -> screen.getSupportFragmentManager().findFragmentByTag("energy") != null);
        View energy = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("energy")).requireView();
        RecyclerView actions = energy.findViewById(R.id.energyRecycler);
        // One yes and one no among the energy actions, with the third left alone, must raise each
        // bar by 5: 70 to 75 and 30 to 35.
        answer(actions, R.id.pos_checks, R.id.pos_checks_no, "yn-");
        energy.findViewById(R.id.closeButton).performClick();
        settle();
        assertEquals(75, ((SeekBar) screen.findViewById(R.id.posBar)).getProgress());
        assertEquals(35, ((SeekBar) screen.findViewById(R.id.negBar)).getProgress());

        screen.findViewById(R.id.tester_btn_exit).performClick();
        // The exit shows the passed message; OK then saves the final bar values, 75 and 35, as
        // today's entry and closes the test.
        assertTrue(dialogScreen().contains(context().getString(R.string.gan_test_passed)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor("the test to close", screen::isFinishing);
        assertEquals(75, history(user).getPositive());
        assertEquals(35, history(user).getNegative());

        // Bringing the dashboard back to the front must make it reload and show the earned energy
        // as 1.
        dash.restart().start().resume();
        waitFor("the new energy", () -> "1".contentEquals(((TextView) dash.get().findViewById(R.id.gan_energy)).getText()));
    }

    @Test
    public void doneIsRefusedWithTooManyUnansweredAndMoreNoFails() throws Exception {
        User user = signIn("gan-fail@example.com");
        GanTest screen = takeTest(dashboard(user)).get();
        RecyclerView statements = screen.findViewById(R.id.questionListView);
        // Only nine of the ten boxed rows are answered, so Done must show the warning toast and
        // stay visible.
        answer(statements, R.id.gan_check_yes, R.id.gan_check_no, "nnnnnnnnn");
        screen.findViewById(R.id.doneButton).performClick();
        assertEquals(context().getString(R.string.riddle_warning_text), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.doneButton).getVisibility());

        // Answering all ten with no passes the check and puts the negative bar at 100.
        answer(statements, R.id.gan_check_yes, R.id.gan_check_no, "nnnnnnnnnn");
        screen.findViewById(R.id.doneButton).performClick();
        settle();
        assertEquals(100, ((SeekBar) screen.findViewById(R.id.negBar)).getProgress());
        screen.findViewById(R.id.tester_btn_exit).performClick();
        // Exiting here first asks for confirmation with the termination message; only the positive
        // button leads on to the failed message.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context().getString(R.string.msg_add_energy_termination), shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogScreen().contains(context().getString(R.string.gan_test_failed)));
        // The default locale is swapped only around the OK click and restored in finally, so a
        // failing wait cannot leave Arabic in place for later tests.
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("ar")); // Arabic-Indic digits on screen; the day still goes out as yyyy-MM-dd in 0-9
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            waitFor("the test to close", screen::isFinishing);
        } finally {
            Locale.setDefault(before);
        }
        assertEquals(100, history(user).getNegative());
        // A failed day must leave the xz_gan currency at 0.
        assertEquals(0, backend.currency(user.getUser_id()).get("xz_gan"));
    }

    @Test
    public void anErrorStatusForTheResultLeavesOkToSendItAgain() throws Exception {
        User user = signIn("gan-error@example.com");
        GanTest screen = takeTest(dashboard(user)).get();
        answer(screen.findViewById(R.id.questionListView), R.id.gan_check_yes, R.id.gan_check_no, "nnnnnnnnnn");
        screen.findViewById(R.id.doneButton).performClick();
        settle();
        screen.findViewById(R.id.tester_btn_exit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog result = ShadowDialog.getLatestDialog();
        // Every update attempt inside this block is answered with an error, so the first OK only
        // yields the retry toast.
        failingEach("updateDailyGanLevel.php", () -> {
            result.findViewById(R.id.btn_ok).performClick();
            waitFor("the message", () -> "Failed to update daily GAN. Please retry.".equals(ShadowToast.getTextOfLatestToast()));
        });
        settle();
        // After the failure the loading overlay must be hidden and the dialog still open, so the
        // same OK can be pressed again and this time succeeds.
        assertEquals(View.GONE, result.findViewById(R.id.loadingLayout).getVisibility());
        assertTrue(result.isShowing());
        result.findViewById(R.id.btn_ok).performClick();
        waitFor("the test to close", screen::isFinishing);
        assertEquals(100, history(user).getNegative());
    }

    /** Home opens the dashboard from level 1 station 3; the test button waits for the stand-in's leave. */
    @Test
    public void dashboardAndTestOpenOnlyWhenAllowed() throws Exception {
        User user = signIn("gan-gates@example.com");
        // Notice 1 keeps Home's system notice dialog from opening, and station level 2 is below
        // the level the dashboard button needs.
        user.setNotice(1);
        user.setStation_level(2);
        Home home = home(user);
        home.findViewById(R.id.dash_btn).performClick();
        // The lambda below needs an effectively final variable, and home is reassigned further
        // down, so the lambda captures this copy.
        Home level1 = home;
        waitFor("the hint", () -> screen(level1).contains(context().getString(R.string.gan_check_lev)));
        // At level 2 the button only shows the hint and starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());

        user.setStation_level(3);
        home = home(user);
        home.findViewById(R.id.dash_btn).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(GanDashboard.class.getName(), next.getComponent().getClassName());

        // Today's result is saved through the API before the dashboard is built, so its start-up
        // check finds the day already done: the button stays disabled and the done text shows.
        APIClient.getUserService().updateDailyGanLevel(Utils.getTokenFromShared(context()), user.getUser_id(), 50, 50, TODAY).execute();
        GanDashboard dash = Robolectric.buildActivity(GanDashboard.class, next).setup().get();
        View button = dash.findViewById(R.id.gan_test_button);
        waitFor("the check", () -> dash.findViewById(R.id.loading_screen).getVisibility() == View.GONE);
        assertFalse(button.isEnabled());
        assertTrue(screen(dash).contains(context().getString(R.string.gan_test_done)));
    }

    @Test
    public void medalsTabUnlocksOneMedalPerThirtySuns() throws Exception {
        User user = signIn("gan-medals@example.com");
        String jwt = Utils.getTokenFromShared(context());
        for (int day = 1; day <= 31; day++)
            APIClient.getUserService().updateDailyGanLevel(jwt, user.getUser_id(), 60, 40, String.format(Locale.ROOT, "2025-01-%02d", day)).execute();
        // The currency is fetched after all 31 saves and stored in shared preferences before the
        // dashboard opens, so the medals tab starts from it.
        Utils.saveUserCurrencyToSharedPref(context(), APIClient.getUserService().retrieveUserCurrency(user.getUser_id(), jwt).execute().body());
        GanDashboard dash = dashboard(user).get();
        ((BottomNavigationView) dash.findViewById(R.id.gan_bottom_nav)).setSelectedItemId(R.id.m_my_space);
        waitFor("the medals", () -> true);

        GridView medals = dash.findViewById(R.id.medal_grid);
        // Twelve medals are listed; with 31 days only the first is earned.
        assertEquals(12, medals.getAdapter().getCount());
        View first = medals.getAdapter().getView(0, null, medals), second = medals.getAdapter().getView(1, null, medals);
        assertEquals(context().getString(R.string.nine_dashed_lines), ((TextView) first.findViewById(R.id.medalTitle)).getText().toString());
        // An earned medal has no colour filter, while a locked one is greyed by a filter.
        assertNull(((ImageView) first.findViewById(R.id.medal_image)).getColorFilter());
        assertNotNull(((ImageView) second.findViewById(R.id.medal_image)).getColorFilter());
        // Passing the greyed view as convertView checks that the adapter clears the filter when it
        // binds an earned medal into a reused row.
        View reused = medals.getAdapter().getView(0, second, medals); // the greyed row, scrolled back to an achieved medal
        assertNull(((ImageView) reused.findViewById(R.id.medal_image)).getColorFilter());
    }

    @Test
    public void aRefusedCurrencyRefreshTakesTheLoadingScreenDown() throws Exception {
        ActivityController<GanDashboard> dash = dashboard(signIn("gan-refused@example.com"));
        View loading = dash.get().findViewById(R.id.loading_screen);
        waitFor("the check", () -> loading.getVisibility() == View.GONE);
        // commit writes synchronously, so the done flag is already in the GAN preferences before
        // the resume that is expected to request the currency.
        context().getSharedPreferences("GAN", 0).edit().putInt("done", 1).commit();
        failingEach("retrieveUserCurrency.php", () -> {
            dash.pause().resume();
            waitFor("the refusal", () -> "Retrieve User Currency Failure: HTTP 500 Internal Server Error".equals(ShadowToast.getTextOfLatestToast()));
        });
        settle();
        // Even after the refusal, the loading screen must end hidden rather than stay on screen.
        assertEquals(View.GONE, loading.getVisibility());
    }

    private static Home home(User user) {
        Home home = Robolectric.buildActivity(Home.class, homeIntent(user)).setup().get();
        waitFor("home", () -> true);
        return home;
    }

    private static ActivityController<GanDashboard> dashboard(User user) {
        // setup runs create, start, resume and visible in order.
        return Robolectric.buildActivity(GanDashboard.class, new Intent(context(), GanDashboard.class).putExtra("user", user)).setup();
    }

    /** Take test, once the stand-in allows it; the dashboard stays behind, stopped. */
    private static ActivityController<GanTest> takeTest(ActivityController<GanDashboard> dash) {
        View button = dash.get().findViewById(R.id.gan_test_button);
        waitFor("the test to be allowed", button::isEnabled);
        button.performClick();
        // peek leaves the started intent in place so the next line can take it;
        // getNextStartedActivity removes it from the queue.
        waitFor("the statements", () -> shadowOf(dash.get()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(dash.get()).getNextStartedActivity();
        // Pausing and stopping the dashboard matches it going behind the test, which the restart
        // in the first test relies on.
        dash.pause().stop();
        ActivityController<GanTest> test = Robolectric.buildActivity(GanTest.class, intent).setup();
        waitFor("the test", () -> true);
        return test;
    }

    /** Answers the rows that have boxes in order: y ticks yes, n ticks no, - leaves the row. */
    private static void answer(RecyclerView list, int yes, int no, String answers) {
        // The loop ends when the adapter runs out of rows or the answer string runs out, whichever
        // comes first; row counts only rows that have boxes.
        for (int i = 0, row = 0; i < list.getAdapter().getItemCount() && row < answers.length(); i++) {
            list.scrollToPosition(i);
            // Scrolling and then idling the main looper lets the list lay out and bind position i;
            // without it an off-screen row would have no view holder.
            shadowOf(Looper.getMainLooper()).idle();
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            // Rows without a yes box are skipped and use up no answer character.
            if (item.findViewById(yes) == null) continue;
            char answer = answers.charAt(row++);
            // Any character other than y or - ticks no; for "yn-" the first boxed row gets yes,
            // the second no and the third nothing.
            if (answer != '-') item.findViewById(answer == 'y' ? yes : no).performClick();
        }
    }

    /** Lets the score bars finish their animation. */
    private static void settle() {
        // Advances 1600 ms of main-looper time in one step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    private static GanHistory history(User user) throws Exception {
        List<GanHistory> days = APIClient.getUserService().getGanHistory(Utils.getTokenFromShared(context()),
                user.getUser_id(), TODAY, TODAY).execute().body();
        // The range runs from today to today, and exactly one entry must come back; callers then
        // read its positive and negative values.
        assertEquals(1, days.size());
        return days.get(0);
    }
}
