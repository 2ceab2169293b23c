/*
 * Base class for the app's Robolectric tests. With the looper paused, main-thread work runs only
 * when a test idles it, so helpers such as waitFor step the main looper while network replies come
 * in on other threads. backend() starts one shared backend per run and points the app at it before
 * any screen is built. signIn() creates a signed-in account. failingEach and offline swap
 * APIClient.retrofit for the length of a step and put it back afterwards. screen() turns a view
 * tree into the text a user would read.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.renmebex.xzdc.models.RegisterRequest;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.retrofit.UserService;
import com.renmebex.xzdc.util.Utils;

import backend.BackendStandIn;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app under Robolectric against the backend stand-in of stubs/, started once per run on a loopback
 * port; APIContract reads the addresses from system properties. Retrofit picks its Android platform
 * (callbacks on the main looper, as on a device) only when the VM calls itself Dalvik.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    /**
     * Static, so one backend and its accounts last for the whole run; tests therefore use a
     * different email each time.
     */
    protected static BackendStandIn backend;

    protected static BackendStandIn backend() {
        if (backend == null) {
            // Port 0 lets the system choose a free port.
            backend = BackendStandIn.start(0);
            System.setProperty("xzdc.base_url", backend.url() + "api/");
            System.setProperty("xzdc.link_url", backend.url());
            System.setProperty("xzdc.app_host_url", backend.url());
            System.setProperty("xzdc.assets_url", backend.url());
            System.setProperty("xzdc.images_url", backend.url());
            System.setProperty("xzdc.wx_access_token_url", backend.url() + "sns/oauth2/access_token?");
            System.setProperty("xzdc.wx_userinfo_url", backend.url() + "sns/userinfo?");
            // Forcing Retrofit's Platform class to initialise while the VM reports itself as
            // Dalvik fixes the Android choice for the rest of the run, because a class initialises
            // only once; the real name is restored in finally. If Retrofit had already been
            // initialised before this, it has no effect.
            String vm = System.getProperty("java.vm.name");
            System.setProperty("java.vm.name", "Dalvik");
            try {
                Class.forName("retrofit2.Platform", true, AppTestBase.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            } finally {
                System.setProperty("java.vm.name", vm);
            }
        }
        return backend;
    }

    /**
     * A new XZDC account, registered and logged in through the app's UserService as Login does, with
     * what Login and the first-run dialogs leave in the preferences (LOGIN, USER with the currency,
     * LOCATION, first run over). The password is PASSWORD.
     */
    protected static User signIn(String email) {
        backend();
        try {
            UserService api = APIClient.getUserService();
            // The reply to registration is not read; if the account cannot be used, the login that
            // follows fails on its body.
            api.registerUser(new RegisterRequest("Test User", email, PASSWORD, "91234567", "SG", "XZDC")).execute();
            String id = api.loginUser("XZDC", "", email, PASSWORD).execute().body().getUser_id();
            // The JWT from createJWT is needed to fetch the user and the currency.
            String jwt = api.createJWT("app", "key", id).execute().body().getTokenJWT();
            User user = api.retrieveUser(id, jwt).execute().body();
            Context context = context();
            // commit() writes synchronously, so activities built right afterwards already see
            // these values.
            context.getSharedPreferences("LOGIN", 0).edit().putString("jwt", jwt).putString("user_id", id).putString("account", "XZDC").commit();
            Utils.saveUserDetails(context, user);
            Utils.saveUserCurrencyToSharedPref(context, api.retrieveUserCurrency(id, jwt).execute().body());
            Utils.setCountryCodeSharedPref(context, "Singapore", "SG");
            context.getSharedPreferences("NOTICE", 0).edit().putBoolean("FIRST_RUN", false).commit();
            return user;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Mixed case with digits, so it passes the app's password rules.
     */
    protected static final String PASSWORD = "Secret123";

    /** What Landing starts Home with for the user signIn made: the user and the saved currency. */
    protected static Intent homeIntent(User user) {
        return new Intent(context(), Home.class).putExtra("user", user)
                .putExtra("currency", Utils.loadUserCurrencyFromSharedPref(context()));
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until no call sent is still on its way. */
    protected static void waitForTheAnswers(String what) {
        // Relies on APIClient's Retrofit using an OkHttpClient; the wait ends when its dispatcher
        // has no running calls.
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) APIClient.getRetrofit().callFactory()).dispatcher();
        waitFor(what, () -> calls.runningCallsCount() == 0);
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Gives up after 15 seconds, naming what it was waiting for.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs every task queued on the main looper, Retrofit callbacks posted there included,
            // then tests the condition and sleeps 20 ms so network threads can advance.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the step while every call to api/public/<endpoint> answers HTTP 500, each retry that
     * APIClient.enqueueWithRetry makes of it too.
     */
    protected static void failingEach(String endpoint, Runnable step) {
        retrofit2.Retrofit app = APIClient.getRetrofit();
        // Copies the app's client and adds an interceptor that arms failNext just before each
        // matching request goes out, so every attempt, retries included, gets a 500.
        okhttp3.OkHttpClient client = ((okhttp3.OkHttpClient) app.callFactory()).newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith("/public/" + endpoint)) backend().failNext(endpoint, 500);
            return chain.proceed(chain.request());
        }).build();
        // Swapped only for this step and restored in finally, even when an assertion inside the
        // step fails.
        APIClient.retrofit = app.newBuilder().client(client).build();
        try {
            step.run();
        } finally {
            APIClient.retrofit = app;
        }
    }

    /** Waits for the message, then the overlay's fade. */
    protected static void shownAndUncovered(String message, Activity activity, int overlay) {
        waitFor(message, () -> message.equals(ShadowToast.getTextOfLatestToast()));
        // Moves the paused looper's clock on one second so delayed hiding of the overlay can run
        // before its visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(overlay).getVisibility());
    }

    /** Runs the step with the app's calls sent to a closed port, as on a device without a connection. */
    protected static void offline(Runnable step) throws IOException {
        backend();
        int port;
        // Binds a free port and closes it at once, so later connections to it find nothing
        // listening.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        APIClient.retrofit = new Retrofit.Builder().baseUrl("http://localhost:" + port + "/")
                .addConverterFactory(GsonConverterFactory.create()).build();
        try {
            step.run();
        } finally {
            APIClient.retrofit = null;
        }
    }

    /** The user's finger pulling the view down from its top. */
    protected static void pullDown(View view) {
        long now = SystemClock.uptimeMillis();
        // All events share one timestamp: a press at y 210, then 50 moves in 20-pixel steps from
        // 220 to 1200, then a release at 1200, all at x 100.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 210, 0));
        for (int y = 220; y <= 1200; y += 20)
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 1200, 0));
    }

    /** Every text shown in the activity's window, one per line: what the user reads. */
    protected static String screen(Activity activity) {
        return screen(activity.getWindow().getDecorView());
    }

    /** The texts of the dialog shown last. */
    protected static String dialogScreen() {
        return screen(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    protected static String screen(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A view that is INVISIBLE or GONE is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts add nothing, so no blank lines appear; every other text ends with '\n'.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so the lines follow the layout tree rather than screen
            // position.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }
}
