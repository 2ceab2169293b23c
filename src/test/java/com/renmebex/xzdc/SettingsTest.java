/*
 * Logs out from Settings, opened for a result from the profile tab's settings card. A successful
 * logout clears the "LOGIN" and "USER" preferences and marks the user logged out on the server.
 * The result sent back to Home makes Home start Login and finish itself. An error status leaves
 * the user logged in and Settings usable.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.renmebex.xzdc.models.User;

/** Job 41: log out from Settings. */
public class SettingsTest extends ProfileJobsBase {

    @Test
    public void logsOutToLogin() {
        User user = signIn("logout1@profile.example");
        ActivityController<Home> home = home(user);
        tap(profile(home.get()).getView().findViewById(R.id.settings_profile));
        // The request is kept so returnTo can give Home the result of this particular start.
        Intent request = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        Settings settings = Robolectric.buildActivity(Settings.class, request).setup().get();
        tap(settings.findViewById(R.id.logoutButton));
        waitFor("the logout", settings::isFinishing);
        assertEquals(settings.getString(R.string.logout_success_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(false, backend.user(user.getUser_id()).get("logged_in"));
        // Both preference files are emptied entirely, not just the token.
        assertTrue(context().getSharedPreferences("LOGIN", 0).getAll().isEmpty());
        assertTrue(context().getSharedPreferences("USER", 0).getAll().isEmpty());

        // Home acts only once it receives Settings' result: it starts Login and finishes itself.
        returnTo(home, request, settings);
        assertEquals(Login.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.get().isFinishing());
    }

    @Test
    public void anErrorStatusForTheLogoutSaysSoAndKeepsTheUserIn() {
        User user = signIn("logout2@profile.example");
        ActivityController<Home> home = home(user);
        tap(profile(home.get()).getView().findViewById(R.id.settings_profile));
        Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(home.get()).getNextStartedActivityForResult().intent).setup().get();
        // Every logout request fails while the block runs, and the test waits for the
        // unknown_error toast.
        failingEach("logoutUser.php", () -> {
            tap(settings.findViewById(R.id.logoutButton));
            waitFor("the message", () -> settings.getString(R.string.unknown_error_toast).equals(ShadowToast.getTextOfLatestToast()));
        });
        settle();
        // After the failure the loading screen is hidden again and Settings stays open.
        assertEquals(View.GONE, settings.findViewById(R.id.loadingScreen).getVisibility());
        assertFalse(settings.isFinishing());
        assertEquals(true, backend.user(user.getUser_id()).get("logged_in"));
    }
}
