/*
 * Static helpers for the profile tab's tests, all driving the main looper through AppTestBase's
 * waitFor. home() opens Home on the profile tab, and profile() finds the tab's fragment by tag.
 * fromProfile() and the tests tap its cards and read the intent Home recorded. returnTo() replays
 * how a device hands a finished child's result back to its launcher. signInAs() registers and logs
 * in through the API, then writes the preferences the screens read.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.renmebex.xzdc.models.RegisterRequest;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.retrofit.UserService;
import com.renmebex.xzdc.util.Utils;

/** The profile tab's jobs start at Home as Landing opens it, on the tab's cards. */
public abstract class ProfileJobsBase extends AppTestBase {

    /** Home, opened for the user with the currency Login hands on, on its profile tab. */
    protected static ActivityController<Home> home(User user) {
        // homeIntent(user) from AppTestBase supplies the extras Home is opened with.
        ActivityController<Home> home = Robolectric.buildActivity(Home.class, homeIntent(user)).setup();
        home.get().findViewById(R.id.nav_profile).performClick();
        // The tab's fragment and its view both appear asynchronously. Callers look up cards in
        // that view right away, so both must exist before returning.
        waitFor("the profile tab", () -> profile(home.get()) != null && profile(home.get()).getView() != null);
        return home;
    }

    protected static Fragment profile(Home home) {
        // Returns null until the profile tab has been shown at least once.
        return home.getSupportFragmentManager().findFragmentByTag("f1");
    }

    /** The screen a tap on one of the profile's cards opens. */
    protected static Intent fromProfile(User user, int card) {
        Home home = home(user).get();
        tap(profile(home).getView().findViewById(card));
        return shadowOf(home).getNextStartedActivity();
    }

    /** A tap as the user makes it: only on an enabled view; then what it posts runs. */
    protected static void tap(View view) {
        // A real touch does nothing on a disabled view, but performClick would still fire. The
        // assertion keeps tests from passing through buttons a user could not press.
        assertTrue("enabled: " + view, view.isEnabled());
        view.performClick();
        // The condition is already true; going through waitFor still runs the work the click
        // posted before the caller continues.
        waitFor("the tap", () -> true);
    }

    /** Waits for a dialog saying this (Home's own notice may be up already). */
    protected static Dialog dialogSaying(String text) {
        // Any dialog already up is accepted only if it is still showing and its text contains this
        // text. Otherwise the wait goes on until a matching dialog becomes the latest.
        waitFor(text, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogScreen().contains(text));
        return ShadowDialog.getLatestDialog();
    }

    protected static void navigateUp(Toolbar toolbar) {
        // The navigation-up button is the toolbar's ImageButton child. Every ImageButton child is
        // tapped.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) tap(toolbar.getChildAt(i));
    }

    /** Lets list animations end. */
    protected static void settle() {
        // Moves the main looper's clock forward two seconds, so delayed and animated work finishes
        // before visibility checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The list row showing this text. */
    protected static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (screen(list.getChildAt(i)).contains(text + "\n")) return list.getChildAt(i);
        throw new AssertionError("no row " + text + " in:\n" + screen(list));
    }

    /** A save the stand-in answers with HTTP 500: the editor says so, hides its overlay and stays open. */
    protected static void refused(Activity editor, String endpoint, int save, int overlay, String message) {
        // Only the next request to this endpoint fails; later saves reach the server normally.
        backend.failNext(endpoint, 500);
        tap(editor.findViewById(save));
        waitFor(message, () -> message.equals(ShadowToast.getTextOfLatestToast()));
        // The overlay may be hidden through an animation, so the looper is advanced before its
        // visibility is checked.
        settle();
        assertEquals(View.GONE, editor.findViewById(overlay).getVisibility());
        assertFalse(editor.isFinishing());
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The launching screen gets the finished one's result as on a device: paused, then resumed. */
    protected static void returnTo(ActivityController<? extends Activity> parent, Intent request, Activity child) {
        // Pausing and stopping first, then restarting through resume, makes the result arrive
        // while the parent is stopped, in the order a device delivers it.
        parent.pause().stop();
        shadowOf(parent.get()).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        parent.restart().start().resume();
        waitFor("the return", () -> true);
    }

    /** A GOOGLE or WECHAT account, registered and logged in as Login leaves it (email NIL for WECHAT). */
    protected static User signInAs(String type, String externalId, String email) {
        backend();
        try {
            UserService api = APIClient.getUserService();
            // The two types use different RegisterRequest constructors; any type other than GOOGLE
            // takes the second one.
            api.registerUser(type.equals("GOOGLE") ? new RegisterRequest(externalId, "Gee", email, "NIL", type)
                    : new RegisterRequest(externalId, "Wei", 1, "CN", type)).execute();
            // Login gives the id, the id gives a JWT, and both fetch the user. Each step needs the
            // previous body, so a null body here surfaces as a NullPointerException.
            String id = api.loginUser(type, externalId, email, "").execute().body().getUser_id();
            String jwt = api.createJWT("app", "key", id).execute().body().getTokenJWT();
            User user = api.retrieveUser(id, jwt).execute().body();
            // commit() writes synchronously, so the preferences are in place before any activity
            // is built.
            context().getSharedPreferences("LOGIN", 0).edit().putString("jwt", jwt).putString("user_id", id)
                    .putString("account", type).commit();
            Utils.saveUserDetails(context(), user);
            return user;
        } catch (IOException e) {
            // A network failure becomes an AssertionError, so the test fails instead of needing a
            // throws clause.
            throw new AssertionError(e);
        }
    }
}
