/*
 * Shared helpers for tests that start from a signed-in Home. They open activities through
 * Robolectric and remember each controller, and they seed server state (keys, purchases, media)
 * through the app's own Retrofit service. They also drive the UI with taps, pulls and clock
 * advances. After each test, closeScreens first lets OkHttp's in-flight calls finish and then
 * destroys every activity opened through open, so late callbacks cannot reach the next test.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.renmebex.xzdc.models.Media;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.retrofit.UserService;
import com.renmebex.xzdc.util.Utils;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** The jobs that start from Home as a signed-in user (jobs 15-23), and what they share. */
abstract class HomeTestBase extends AppTestBase {

    /**
     * Every controller opened by open, in order, so closeScreens can destroy those still alive.
     * The list is static, so it is cleared after each test.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** The activity, opened with the intent as the system opens it. */
    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, so the returned activity is
        // already visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller;
    }

    /**
     * Screens left open are closed once the replies still on their way have landed, so that nothing
     * of this test plays on into the next one.
     */
    @After
    public void closeScreens() {
        // The dispatcher of the OkHttp client behind the Retrofit instance counts the calls still
        // running.
        Dispatcher calls = ((OkHttpClient) APIClient.getRetrofit().callFactory()).dispatcher();
        // This loops because idling the main looper can run a reply's callback that issues a new
        // call. Only a pass that ends with no running calls lets teardown go on.
        do {
            waitFor("the replies on their way", () -> calls.runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (calls.runningCallsCount() > 0);
        for (ActivityController<?> controller : opened)
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        opened.clear();
    }

    /** Home as Landing opens it for the user signIn made. */
    static ActivityController<Home> home(User user) {
        return open(Home.class, homeIntent(user));
    }

    /**
     * n keys, come the only way keys come: a top-up order the payment provider reports paid (the
     * stand-in's hook), credited as PaymentApproved credits it; the app's copy of the balance
     * refreshed as Login leaves it.
     */
    static void giveKeys(User user, int n) {
        UserService api = APIClient.getUserService();
        // The order id uses the nanosecond clock, so repeated calls within one test create
        // distinct orders.
        String jwt = Utils.getTokenFromShared(context()), order = "T" + System.nanoTime();
        try {
            // The order amount is n * 100 alongside n as the key count, e.g. 300 with 3 for three
            // keys.
            api.createGKOrder(jwt, user.getUser_id(), n + " keys", order, n * 100, n, "SGD").execute();
            // The order is created, marked paid on the backend, and only then credited. The top-up
            // below comes after the payment mark.
            assertTrue(backend().markOrderPaid(order));
            // The top-up reply body must be the string true. The currency is then fetched again
            // and saved to shared preferences, so screens read the new balance.
            assertEquals("true", api.topUpKeysRecord(jwt, user.getUser_id(), n).execute().body());
            Utils.saveUserCurrencyToSharedPref(context(), api.retrieveUserCurrency(user.getUser_id(), jwt).execute().body());
        } catch (IOException e) {
            // IOException is rethrown as AssertionError, so callers need no throws clause and a
            // network failure fails the test.
            throw new AssertionError(e);
        }
    }

    /** A key for the media, bought with one key through the stand-in and stored as ProcessXZPurchase stores it. */
    static void buyKey(User user, String mediaId) {
        // One key is credited first, so the purchase below has a key to spend.
        giveKeys(user, 1);
        UserService api = APIClient.getUserService();
        String jwt = Utils.getTokenFromShared(context());
        try {
            String purchase = api.insertXZPurchaseRecordWithKey(jwt, user.getUser_id(), mediaId, mediaId, "video", 1,
                    "2024-01-01 00:00:00").execute().body();
            // The purchase id returned by the insert is exchanged for the media's key, which is
            // saved locally under the media id.
            Utils.savePurchaseKey(context(), mediaId, api.getXZPurchaseKey(BuildConfig.XZDC_ID, BuildConfig.XZDC_KEY,
                    jwt, user.getUser_id(), purchase, mediaId).execute().body());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The media as the stand-in's lists hand it to the screens. */
    static Media media(String id) {
        try {
            return APIClient.getUserService().getVideoByID("en", id).execute().body();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity of this type the screen starts (the last one started), opened with the intent it got. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // The wait needs both checks, because an activity of another type would otherwise end it.
        // peek leaves the intent queued, and the get on the next line consumes it.
        waitFor(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null
                && type.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        return open(type, shadowOf(from).getNextStartedActivity()).get();
    }

    /**
     * waitFor with the clock moving as on a device: the player's own thread runs on timed messages,
     * which fire only as the clock advances.
     */
    static void play(String what, BooleanSupplier condition) {
        // Unlike a plain wait, each 20 ms round both advances the looper clock and sleeps in real
        // time, so other threads get time too. After 15 s of wall-clock time the test fails.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A tap on the progress map over a station (the stand-in's mask: ten stripes of 32 px, station 0 at the left). */
    static void tapMap(Activity home, int station) {
        long now = SystemClock.uptimeMillis();
        home.findViewById(R.id.progress_map).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 32 * station + 16, 50, 0));
        // The condition is always true, so waitFor is called only to let the tap's handlers run
        // before the caller checks the screen.
        waitFor("the tap", () -> true);
    }

    /**
     * The user's pull on the home page: the drag sets the layout refreshing; the layout calls its
     * listener when its spinner animation ends, which takes drawn frames, so that call is made here.
     */
    static void pullToRefresh(SwipeRefreshLayout layout) {
        pullDown(layout);
        // This guards that the drag really put the layout into the refreshing state before the
        // listener is called directly.
        assertTrue("the pull started no refresh", layout.isRefreshing());
        try {
            // The listener field is private, so it is read by reflection. If the library renames
            // the field, this throws and the test fails.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The view showing this text, or the nearest parent that takes taps (a list row). */
    static View row(View root, String text) {
        View found = find(root, text);
        assertNotNull("no \"" + text + "\" in\n" + screen(root), found);
        while (!found.hasOnClickListeners() && found.getParent() instanceof View) found = (View) found.getParent();
        return found;
    }

    private static View find(View view, String text) {
        // The search is depth-first in child order, and the first matching TextView wins, so a
        // duplicate text further on is never returned. contentEquals compares the CharSequence, so
        // styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The back arrow of the toolbar inside root. */
    static void up(View root) {
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
                waitFor("the way back", () -> true);
                return;
            }
        fail("no back arrow");
    }

    static String text(Activity activity, int id) {
        // The result is cast without a check, so the id must name a TextView in the activity or
        // this throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
