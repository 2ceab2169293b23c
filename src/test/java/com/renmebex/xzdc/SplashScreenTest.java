/*
 * Drives SplashScreen under Robolectric through its first-run dialogs and through auto-login from
 * a saved session. The first-run tests tick the policy checkbox and press next, choose a region in
 * the country dialog, then check the code stored under LOCATION and the Login launch. The
 * saved-session tests sign in first. They then wait with waitFor until the splash's background
 * calls have launched an activity or shown the Retry button. Failures are arranged through
 * backend, offline or failingEach before the activity is built or before Retry is pressed, because
 * setup itself starts the checks.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import com.renmebex.xzdc.models.Country;


/** Jobs 1 and 2: the first-run dialogs and the auto-login from a saved session. */
public class SplashScreenTest extends AppTestBase {

    @Test
    public void firstRunAcceptsThePoliciesPicksARegionAndGoesToLogin() {
        // This test never calls signIn, so the splash takes the first-run path and opens the
        // policy dialog.
        backend();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Dialog policy = ShadowDialog.getLatestDialog();
        Button next = policy.findViewById(R.id.dialog_notice_button_next);
        // Next stays disabled until the checkbox is ticked, and this assertion pins that gate
        // before the tick.
        assertFalse(next.isEnabled());
        ((CheckBox) policy.findViewById(R.id.dialog_notice_checkBox)).setChecked(true);
        next.performClick();

        Dialog region = ShadowDialog.getLatestDialog();
        Button done = region.findViewById(R.id.dialog_select_country_button_done);
        Spinner countries = region.findViewById(R.id.dialog_select_country_spinner);
        // Position 0 is a placeholder entry, so choosing it must leave Done disabled.
        countries.setSelection(0);
        assertFalse("the list's first item is no country", done.isEnabled());
        // Every item is scanned and the one whose code is the lower-case sg is selected. If none
        // matched, Done would stay disabled and the next assertion would fail.
        for (int i = 0; i < countries.getCount(); i++) {
            if (((Country) countries.getItemAtPosition(i)).getCode().equals("sg")) countries.setSelection(i);
        }
        assertTrue(done.isEnabled());
        done.performClick();

        // The spinner's code is sg but the stored value is SG, so the screen upper-cases the code
        // before saving it under country_code.
        assertEquals("SG", context().getSharedPreferences("LOCATION", 0).getString("country_code", null));
        assertEquals(Login.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancellingThePoliciesAsksBeforeLeaving() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Cancel does not leave at once; it opens an AlertDialog whose text dialogScreen reads
        // back.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_notice_button_cancel).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogScreen().contains(context().getString(R.string.alert_message_exit)));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the positive button posted, so isFinishing reflects the exit.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aSavedLoginLoadsTheUserAndGoesThroughLandingToHome() {
        String id = signIn("splash-auto@example.com").getUser_id();
        // Clearing USER after signIn means the user_id and xz_key checked below must have been
        // written by the splash itself.
        context().getSharedPreferences("USER", 0).edit().clear().commit();

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // peek leaves the intent in place, so getNextStartedActivity on the next line can still
        // take it.
        waitFor("Landing", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent landing = shadowOf(splash).getNextStartedActivity();
        assertEquals(Landing.class.getName(), landing.getComponent().getClassName());
        assertEquals(id, context().getSharedPreferences("USER", 0).getString("user_id", null));
        assertTrue(context().getSharedPreferences("USER", 0).contains("xz_key"));

        // Landing is built from the exact intent the splash sent, so it gets the same extras; from
        // there it routes on to Home.
        Landing router = Robolectric.buildActivity(Landing.class, landing).setup().get();
        assertEquals(Home.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedTokenLeadsToLogin() {
        signIn("splash-refused@example.com");
        // A malformed jwt is a refused token rather than a failed call, so the expected outcome is
        // Login with error_permission, not Retry.
        context().getSharedPreferences("LOGIN", 0).edit().putString("jwt", "not.a.token").commit();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitFor("Login", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(context().getString(R.string.error_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedCallShowsRetry() throws Exception {
        signIn("splash-down@example.com");
        // Building inside offline makes the verify call fail at the transport level. startsWith
        // allows for text appended after failure_verify_error.
        offline(() -> {
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            View retry = splash.findViewById(R.id.splashscreen_btn_retry);
            waitFor("Retry", () -> retry.getVisibility() == View.VISIBLE);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith(context().getString(R.string.failure_verify_error)));
        });
    }

    @Test
    public void aFailedLoginCheckOrTokenShowsRetry() throws Exception {
        signIn("splash-status@example.com");
        // The first failure lands on the login-status check made during setup.
        backend.failNext("checkLoginStatus.php", 500);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        View retry = splash.findViewById(R.id.splashscreen_btn_retry);
        waitFor("Retry", () -> retry.getVisibility() == View.VISIBLE);

        // Each Retry press runs with createJWT.php failing, and every pass must bring the Retry
        // button back.
        failingEach("createJWT.php", () -> {
            retry.performClick();
            waitFor("Retry", () -> retry.getVisibility() == View.VISIBLE);
        });
        // No activity was started through any of the failures.
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void aRegionTickedAfterAListedCountryIsTheOneSaved() {
        backend();
        Robolectric.buildActivity(SplashScreen.class).setup();
        Dialog policy = ShadowDialog.getLatestDialog();
        ((CheckBox) policy.findViewById(R.id.dialog_notice_checkBox)).setChecked(true);
        policy.findViewById(R.id.dialog_notice_button_next).performClick();
        Dialog region = ShadowDialog.getLatestDialog();
        Spinner countries = region.findViewById(R.id.dialog_select_country_spinner);
        for (int i = 0; i < countries.getCount(); i++) {
            if (((Country) countries.getItemAtPosition(i)).getCode().equals("sg")) countries.setSelection(i);
        }
        // Idling lets the spinner's selection reach its listener before the radio is clicked, so
        // the events come in a user's order.
        shadowOf(Looper.getMainLooper()).idle();
        region.findViewById(R.id.dialog_select_country_radio2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Button done = region.findViewById(R.id.dialog_select_country_button_done);
        assertTrue(done.isEnabled());
        done.performClick();
        // The spinner held sg, but HK is saved, so the radio ticked last overrides the listed
        // country.
        assertEquals("HK", context().getSharedPreferences("LOCATION", 0).getString("country_code", null));
    }
}
