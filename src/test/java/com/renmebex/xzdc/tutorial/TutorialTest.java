/*
 * Runs the GuideView tutorials in two ways: along the first-run chain from WelcomeUserInfo through
 * the home, video and Gan tutorials into Home, and from Settings' help list. tapThrough finds each
 * overlay on the window's decor view and taps it over its highlighted view. It waits for each step
 * to detach before the next, then returns the closing snackbar's text and presses its action. The
 * expected snackbar text shows which ending a tutorial took, and the started intents show where
 * the chain goes next.
 */
package com.renmebex.xzdc.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.renmebex.xzdc.AppTestBase;
import com.renmebex.xzdc.Home;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.Settings;
import com.renmebex.xzdc.WelcomeUserInfo;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

/** Job 13: the tutorials, as the first run chains them from WelcomeUserInfo's Yes and as Settings' help opens them. */
public class TutorialTest extends AppTestBase {

    /**
     * Takes the overlay to be the last child of the decor view; when that child is anything else
     * the result is null, which tapThrough reads as no guide showing yet, or none left.
     */
    private static GuideView guide(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof GuideView ? (GuideView) last : null;
    }

    /** Taps each guide overlay on its highlighted view, in the order given; then the closing snackbar shows. */
    private static String tapThrough(Activity activity, int... targets) {
        for (int id : targets) {
            waitFor("the guide over " + activity.getResources().getResourceEntryName(id), () -> guide(activity) != null);
            GuideView guide = guide(activity);
            View target = activity.findViewById(id);
            // The tap point is the target's centre in the guide's own coordinates; for example, a
            // target at window x 100 and 40 wide, under a guide at x 0, gives x = 100 - 0 + 20 =
            // 120.
            int[] g = new int[2], t = new int[2];
            guide.getLocationInWindow(g);
            target.getLocationInWindow(t);
            float x = t[0] - g[0] + target.getWidth() / 2f, y = t[1] - g[1] + target.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            // A DOWN and an UP at the same point and time make a tap; they go to the guide rather
            // than the target because the overlay covers the screen.
            guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
            // Each step removes its overlay before the next one appears; waiting for the parent to
            // become null keeps the next pass from finding the old guide.
            waitFor("the step to end", () -> guide.getParent() == null);
        }
        assertNull(guide(activity));
        // The snackbar_action id comes from the Material library; its parent holds both the
        // message and the action, so the returned text is the message line followed by the action
        // line.
        View action = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        String bar = screen((View) action.getParent());
        action.performClick();
        return bar;
    }

    /**
     * Builds expected screen text in the same shape: each string resource followed by a newline,
     * as text(a, b) gives "a\nb\n".
     */
    private static String text(int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) sb.append(context().getString(id)).append('\n');
        return sb.toString();
    }

    @Test
    public void theFirstRunChainEndsInHome() {
        User user = signIn("chain@tutorial.test");
        // The flag is set so the run counts as a first run; the test ends by checking that the
        // chain cleared it.
        context().getSharedPreferences("NOTICE", 0).edit().putBoolean("FIRST_RUN", true).commit();
        Intent intent = new Intent(context(), WelcomeUserInfo.class).putExtra("user", user)
                .putExtra("currency", Utils.loadUserCurrencyFromSharedPref(context()));
        WelcomeUserInfo form = Robolectric.buildActivity(WelcomeUserInfo.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.user_displayname)).setText("Learner");
        form.findViewById(R.id.submit).performClick();
        // After submit, a dialog asks about the tutorial; pressing its positive button is the Yes,
        // and the form finishing shows that the answer was handled.
        waitFor("the tutorial question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the answer", form::isFinishing);

        // Each tutorial is built from the intent its predecessor started, so the test follows the
        // chain from home to video to Gan exactly as the app links it.
        Activity home = Robolectric.buildActivity(HomeScreenTutorial.class, shadowOf(form).getNextStartedActivity()).setup().get();
        // On the first-run path, the home tutorial ends with the video prompt and its Yes action,
        // which is what starts the video tutorial.
        assertEquals(text(R.string.tutorialVideoPrompt, R.string.tutorialVideoPromptYes), tapThrough(home, R.id.logo,
                R.id.flowers, R.id.keys, R.id.topUp, R.id.watchLongVideoButton, R.id.progressMap, R.id.botNavGan));
        Activity video = Robolectric.buildActivity(VideoViewerTutorial.class, shadowOf(home).getNextStartedActivity()).setup().get();
        tapThrough(video, R.id.scrollWords, R.id.searchWordInputVPlayer, R.id.translateVPlayer);
        Activity gan = Robolectric.buildActivity(GanTestTutorial.class, shadowOf(video).getNextStartedActivity()).setup().get();
        // Reached by the chain, the Gan tutorial ends with the finish text; reached from Settings,
        // the same steps end with a different text and an exit action, and start nothing.
        assertEquals(text(R.string.tutorialFinishText, R.string.finishTutorialAction),
                tapThrough(gan, R.id.ganLevel, R.id.ganEnergy, R.id.ganTestButton, R.id.ganAchieve, R.id.ganCalendar));

        // Home must receive the user with the display name typed into the form and a currency
        // extra, and all three tutorials must be finishing.
        Intent next = shadowOf(gan).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertEquals("Learner", next.<User>getParcelableExtra("user").getDisplayname());
        assertNotNull(next.getParcelableExtra("currency"));
        assertTrue(home.isFinishing() && video.isFinishing() && gan.isFinishing());
        assertFalse(context().getSharedPreferences("NOTICE", 0).getBoolean("FIRST_RUN", true));
    }

    @Test
    public void settingsHelpOpensEachTutorial() {
        Settings settings = Robolectric.buildActivity(Settings.class, new Intent(context(), Settings.class)
                .putExtra("user", signIn("help@tutorial.test"))).setup().get();
        settings.findViewById(R.id.helpCard).performClick();
        // Each help entry is checked only by the class of the activity it starts; only the Gan
        // tutorial is run through to its end.
        TutorialMain main = Robolectric.buildActivity(TutorialMain.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        main.findViewById(R.id.homeScreenTUt).performClick();
        assertEquals(HomeScreenTutorial.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.videoViewrTut).performClick();
        assertEquals(VideoViewerTutorial.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.ganTestTut).performClick();
        Intent ganIntent = shadowOf(main).getNextStartedActivity();

        Activity gan = Robolectric.buildActivity(GanTestTutorial.class, ganIntent).setup().get();
        assertEquals(text(R.string.tutLastText, R.string.exitTutorialAction),
                tapThrough(gan, R.id.ganLevel, R.id.ganEnergy, R.id.ganTestButton, R.id.ganAchieve, R.id.ganCalendar));
        assertTrue(gan.isFinishing());
        assertNull(shadowOf(gan).getNextStartedActivity());
    }
}
