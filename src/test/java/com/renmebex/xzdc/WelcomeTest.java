/*
 * Takes a newly signed-in user through the Welcome screen: the welcome text loads, Agree is
 * tapped, and a referral-code dialog follows. The helper agreed passes the user and the stored
 * currency as extras, checks that Agree stays disabled until the text arrives, and then taps it.
 * Each test then works with the latest dialog: redeeming another user's code, entering an empty or
 * unknown code, or having the referral request fail.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.renmebex.xzdc.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job 11: the welcome text and, for a new user, the referral code, as Landing opens Welcome. */
public class WelcomeTest extends AppTestBase {

    /** A freshly registered user (new_user 1) taps Agree on Welcome once the text is there. */
    private static Welcome agreed(String email) {
        Intent intent = new Intent(context(), Welcome.class).putExtra("user", signIn(email))
                .putExtra("currency", Utils.loadUserCurrencyFromSharedPref(context()));
        // Only create() runs at first, so Agree can be seen disabled before the screen starts and
        // loads its text.
        ActivityController<Welcome> controller = Robolectric.buildActivity(Welcome.class, intent).create();
        Button agree = controller.get().findViewById(R.id.welcome_agree);
        assertFalse(agree.isEnabled());
        controller.start().resume().visible();
        waitFor("the welcome text", agree::isEnabled);
        assertTrue(screen(controller.get()).startsWith("Welcome! Videos, a diary and daily practice"));
        agree.performClick();
        return controller.get();
    }

    @Test
    public void aNewUserRedeemsAnotherUsersCodeAndGoesOnToTheProfile() {
        String code = signIn("referrer@welcome.test").getReferral();
        Welcome welcome = agreed("redeemer@welcome.test");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextInputEditText) dialog.findViewById(R.id.referral_code)).setText(" " + code + " ");
        dialog.findViewById(R.id.process_code).performClick();
        // The success dialog replaces the code dialog, so the wait ends once the latest dialog is
        // a different one.
        waitFor("the success dialog", () -> ShadowDialog.getLatestDialog() != dialog);
        assertEquals(context().getString(R.string.balance_message) + "\n5\n", dialogScreen());

        // The OK button is expected to be visible only after the main looper has run for six
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        View ok = ShadowDialog.getLatestDialog().findViewById(R.id.ok);
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(WelcomeUserInfo.class.getName(), next.getComponent().getClassName());
        // Redeeming leaves the new user's reward marked as pending on the server.
        assertEquals(true, backend.user(backend.userId("redeemer@welcome.test")).get("reward_pending"));
    }

    @Test
    public void anEmptyOrUnknownCodeShowsItsMessage() {
        agreed("wrongcode@welcome.test");
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextInputLayout layout = dialog.findViewById(R.id.referral_code_layout);
        dialog.findViewById(R.id.process_code).performClick();
        // An empty code sets error_invalidInput on the layout and shows no toast, so no request
        // was sent.
        assertEquals(context().getString(R.string.error_invalidInput), layout.getError());
        assertEquals(null, ShadowToast.getTextOfLatestToast()); // refused before any request

        ((TextInputEditText) dialog.findViewById(R.id.referral_code)).setText("NOSUCHCODE");
        dialog.findViewById(R.id.process_code).performClick();
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("CODE INVALID", ShadowToast.getTextOfLatestToast());
        // An unknown code keeps the dialog open for another try.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aFailedCodeRequestGivesTheDialogBack() throws Exception {
        agreed("codedown@welcome.test");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextInputEditText) dialog.findViewById(R.id.referral_code)).setText("ANYCODE");
        // The tap runs inside failingEach for processReferral.php, and the resulting toast carries
        // status 500.
        failingEach("processReferral.php", () -> {
            dialog.findViewById(R.id.process_code).performClick();
            waitFor("the message", () -> ShadowToast.getTextOfLatestToast() != null);
        });
        assertEquals("Server failed to process code: 500", ShadowToast.getTextOfLatestToast());
        // After one more second the progress overlay is hidden and the dialog stays open, so the
        // code can be sent again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, dialog.findViewById(R.id.progress_overlay).getVisibility());
        assertTrue(dialog.isShowing());
    }
}
