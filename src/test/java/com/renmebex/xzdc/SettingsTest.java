package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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
        Intent request = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        Settings settings = Robolectric.buildActivity(Settings.class, request).setup().get();
        tap(settings.findViewById(R.id.logoutButton));
        waitFor("the logout", settings::isFinishing);
        assertEquals(settings.getString(R.string.logout_success_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(false, backend.user(user.getUser_id()).get("logged_in"));
        assertTrue(context().getSharedPreferences("LOGIN", 0).getAll().isEmpty());
        assertTrue(context().getSharedPreferences("USER", 0).getAll().isEmpty());

        returnTo(home, request, settings);
        assertEquals(Login.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.get().isFinishing());
    }
}
