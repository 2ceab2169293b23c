/*
 * Checks Home's system notice dialog: it opens during create with OK disabled, and OK turns on
 * once the notice text or an error answer arrives. Ticking the box before OK records notice 1 on
 * the backend, after which a cold start through SplashScreen and Landing back to Home must open no
 * dialog.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Button;
import android.widget.CheckBox;

import com.renmebex.xzdc.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 14: the system notice on Home for a user who has not hidden it (notice 0). */
public class HomeNoticeTest extends AppTestBase {

    @Test
    public void dontShowAgainKeepsTheNoticeAwayOnTheNextStart() {
        User user = signIn("notice@home.test");
        ActivityController<Home> home = Robolectric.buildActivity(Home.class, homeIntent(user)).create();
        // Only create has run, yet the dialog already exists, with OK disabled until the notice
        // text arrives.
        Dialog notice = ShadowDialog.getLatestDialog();
        Button ok = notice.findViewById(R.id.popup_info_depositBtn);
        assertFalse(ok.isEnabled());
        home.start().resume().visible();
        waitFor("the notice text", ok::isEnabled);
        // The dialog text is the notice, then the checkbox label, then the OK label, each ending
        // in a newline.
        assertEquals("New short videos are out. Have a look!\n"
                + context().getString(R.string.dont_show_again) + "\n" + context().getString(R.string.ok) + "\n", dialogScreen());

        ((CheckBox) notice.findViewById(R.id.popup_info_misabBox)).setChecked(true);
        ok.performClick();
        assertFalse(notice.isShowing());
        // The tick plus OK must set notice to 1 on the backend, which is what keeps the notice
        // away on later starts.
        waitFor("the notice recorded", () -> backend.user(user.getUser_id()).get("notice").equals(1));

        // The next start logs in again from the saved session, through Landing to Home.
        ShadowDialog.reset();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitFor("the auto-login", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // Robolectric records started intents without launching them, so each activity in the
        // chain is built by hand from the intent its predecessor started.
        Landing landing = Robolectric.buildActivity(Landing.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Robolectric.buildActivity(Home.class, shadowOf(landing).getNextStartedActivity()).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void okClosesTheNoticeAnsweredWithAnErrorStatus() {
        User user = signIn("noticeerror@home.test");
        // The notice request fails with status 500, yet OK must still become enabled and the
        // progress indicator must end hidden.
        backend.failNext("retrieveNotice.php", 500);
        ActivityController<Home> home = Robolectric.buildActivity(Home.class, homeIntent(user)).create();
        Dialog notice = ShadowDialog.getLatestDialog();
        Button ok = notice.findViewById(R.id.popup_info_depositBtn);
        home.start().resume().visible();
        waitFor("OK", ok::isEnabled);
        assertFalse(notice.findViewById(R.id.popup_advance_progress).isShown());
        ok.performClick();
        assertFalse(notice.isShowing());
    }
}
