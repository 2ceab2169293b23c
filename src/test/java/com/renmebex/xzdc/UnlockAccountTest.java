/*
 * Exercises UnlockAccount's three request channels: an account email, a WeChat name and id, and a
 * notification form with name, phone and email. Each test ticks a radio, fills that channel's
 * fields and presses submit. It waits for the answer dialog or toast, then looks up what backend
 * recorded through requests. After each answer and a one-second idle, the loading overlay must be
 * GONE.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

public class UnlockAccountTest extends AppTestBase {

    @Test
    public void theXzdcOptionUnlocksTheAccount() {
        String email = "unlock-xzdc@example.com";
        signIn(email);
        // The backend id lets the test read the user's logged_in flag after the unlock.
        String id = backend().userId(email);
        UnlockAccount screen = Robolectric.buildActivity(UnlockAccount.class).setup().get();
        screen.findViewById(R.id.xzdcRad).performClick();
        assertTrue(screen(screen).contains("Enter the email of your XZDC account.\n"));

        ((EditText) screen.findViewById(R.id.emailEdit)).setText("unlock-xzdc@");
        screen.findViewById(R.id.submitBtn).performClick();
        assertEquals("Invalid email address", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.emailEdit)).setText(email);
        screen.findViewById(R.id.submitBtn).performClick();
        waitFor("the answer", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Received\nWe have received your request. We will reply to your email.\nDONE\n", dialogScreen());
        // Exactly one request exists for this email, which confirms the invalid attempt sent
        // nothing.
        assertEquals(1, requests("email", email).size());
        // An unlock request also logs the account out on the backend.
        assertEquals(false, backend().user(id).get("logged_in"));
    }

    /** The WeChat and "none of the above" requests are sent and their answers shown. */
    @Test
    public void theWeChatAndNotificationRequestsAreAnswered() {
        backend();
        UnlockAccount screen = Robolectric.buildActivity(UnlockAccount.class).setup().get();
        View overlay = screen.findViewById(R.id.loadingScreen);
        screen.findViewById(R.id.wechatRad).performClick();
        ((EditText) screen.findViewById(R.id.wxNameEdit)).setText("Wei");
        ((EditText) screen.findViewById(R.id.wxIDEdit)).setText("wx-nobody");
        screen.findViewById(R.id.submitBtn).performClick();
        // No WeChat account has that id, so the stand-in answers "false"
        waitFor("the WeChat answer", () -> context().getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        // The request is stored with unlock_type wechat.
        assertEquals("wechat", requests("wechat_id", "wx-nobody").get(0).get("unlock_type"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, overlay.getVisibility());

        screen.findViewById(R.id.notifRad).performClick();
        ((EditText) screen.findViewById(R.id.notNameEdit)).setText("Tan Mei");
        ((EditText) screen.findViewById(R.id.notPhoneEdit)).setText("91234567");
        ((EditText) screen.findViewById(R.id.notEmailEdit)).setText("tan.mei@example.com");
        screen.findViewById(R.id.submitBtn).performClick();
        waitFor("the notification answer", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Received\nIf you get no reply within 3 working days, please contact us again.\nDONE\n", dialogScreen());
        Map<String, String> request = requests("email", "tan.mei@example.com").get(0);
        // The notification channel is recorded as unlock_type unknown.
        assertEquals("unknown", request.get("unlock_type"));
        assertEquals("Tan Mei", request.get("name"));
        // The phone is stored with a plus sign and country digits in front of the typed number;
        // the pattern accepts any country digits.
        assertTrue(request.get("phone"), request.get("phone").matches("\\+\\d+91234567"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, overlay.getVisibility());
    }

    /** Each channel's request failing with an HTTP error, retries too, gives the form back. */
    @Test
    public void aFailedRequestGivesTheFormBack() throws Exception {
        backend();
        UnlockAccount screen = Robolectric.buildActivity(UnlockAccount.class).setup().get();
        screen.findViewById(R.id.xzdcRad).performClick();
        ((EditText) screen.findViewById(R.id.emailEdit)).setText("unlock-down@example.com");
        // Submit repeats while unlockAccount.php fails, and each pass waits for a toast.
        // shownAndUncovered then checks the message and that the loading screen no longer covers
        // the form.
        failingEach("unlockAccount.php", () -> {
            screen.findViewById(R.id.submitBtn).performClick();
            waitFor("the message", () -> ShadowToast.getTextOfLatestToast() != null);
        });
        shownAndUncovered(context().getString(R.string.systemError), screen, R.id.loadingScreen);

        // Resetting the toasts stops the WeChat pass's waitFor from matching the email channel's
        // leftover message.
        ShadowToast.reset();
        screen.findViewById(R.id.wechatRad).performClick();
        ((EditText) screen.findViewById(R.id.wxNameEdit)).setText("Wei");
        ((EditText) screen.findViewById(R.id.wxIDEdit)).setText("wx-down");
        failingEach("unlockAccount.php", () -> {
            screen.findViewById(R.id.submitBtn).performClick();
            waitFor("the message", () -> ShadowToast.getTextOfLatestToast() != null);
        });
        // A failed WeChat request gets recovery_failed, not systemError.
        shownAndUncovered(context().getString(R.string.recovery_failed), screen, R.id.loadingScreen);
    }

    /**
     * Returns every recorded request whose field equals value. value.equals tolerates requests
     * that lack the field, and toList gives an unmodifiable list.
     */
    private static List<Map<String, String>> requests(String field, String value) {
        return backend().unlockRequests().stream().filter(r -> value.equals(r.get(field))).toList();
    }
}
