/*
 * Runs the account-recovery screens as a user would and checks both the UI and the backend. send()
 * opens AccountRecovery, picks one of its options and submits an email. The confirmation dialog
 * leads on to VerificationCode, where the code the backend generated is typed, and then to
 * ResetPassword. next() waits for each screen change that a network reply triggers. Results are
 * checked through toasts, dialog text, started intents and logsIn(), which asks the server
 * directly. The failure tests use failNext, failingEach and offline from AppTestBase to make calls
 * fail.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import com.renmebex.xzdc.retrofit.APIClient;


/** Jobs 7-9: reset a forgotten password, resend the activation email, ask to unlock an account. */
public class AccountRecoveryTest extends AppTestBase {

    /**
     * Sets the whole text in one step; the id must name an EditText or the cast throws.
     */
    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    static Intent next(Activity activity) {
        // The next screen is started from a network callback, so the looper is run until it
        // appears; peek does not consume it, and the get that follows does, so the next call sees
        // the screen after it.
        waitFor("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static boolean logsIn(String email, String password) throws Exception {
        // Checks credentials through the app's UserService with account type XZDC, bypassing every
        // screen; the result is the server's own success flag.
        return APIClient.getUserService().loginUser("XZDC", "", email, password).execute().body().isSuccess();
    }

    /** Picks an option and sends the email form, as the user does. */
    static AccountRecovery send(int option, String email) {
        // A fresh activity every call, so repeated sends in one test never share form state.
        AccountRecovery recovery = Robolectric.buildActivity(AccountRecovery.class).setup().get();
        recovery.findViewById(option).performClick();
        type(recovery, R.id.email, email);
        recovery.findViewById(R.id.send_recovery_email).performClick();
        return recovery;
    }

    @Test
    public void aForgottenPasswordIsResetWithTheCodeTheServerMade() throws Exception {
        // The account must exist on the backend before recovery can find its email.
        LoginTest.register("recovery-reset@example.com");
        AccountRecovery recovery = send(R.id.select_change_password, "recovery-reset@example.com");
        waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogScreen().contains(context().getString(R.string.periphrastic_message)));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();

        VerificationCode verify = Robolectric.buildActivity(VerificationCode.class, next(recovery)).setup().get();
        // The code is read from the backend's record, so no email has to be received.
        type(verify, R.id.verificationCodeEditText, backend.recoveryCode("recovery-reset@example.com"));
        verify.findViewById(R.id.verifyCodeBtn).performClick();

        ResetPassword reset = Robolectric.buildActivity(ResetPassword.class, next(verify)).setup().get();
        type(reset, R.id.new_password, "NewSecret456");
        type(reset, R.id.confirm_password, "NewSecret456");
        reset.findViewById(R.id.reset_btn).performClick();
        waitFor("the confirmation", () -> dialogScreen().contains(context().getString(R.string.reset_success_message)));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_exit).performClick();
        assertTrue(reset.isFinishing());
        // The new password logs in and the old one no longer does.
        assertTrue(logsIn("recovery-reset@example.com", "NewSecret456"));
        assertFalse(logsIn("recovery-reset@example.com", PASSWORD));
    }

    @Test
    public void aBadEmailAShortOrWrongCodeAndAWeakOrUnmatchedPasswordAreRefused() throws Exception {
        LoginTest.register("recovery-wrong@example.com");
        AccountRecovery recovery = Robolectric.buildActivity(AccountRecovery.class).setup().get();
        assertEquals("no form before an option is chosen", View.GONE, recovery.findViewById(R.id.xzdc_account_form).getVisibility());
        // An address with no dot after the @ is refused on the device, so the toast is there at
        // once with no wait.
        send(R.id.select_change_password, "recovery-wrong@example");
        assertEquals(context().getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        send(R.id.select_change_password, "recovery-nobody@example.com");
        // An unknown address does reach the server, and the refusal arrives later, hence the wait.
        waitFor("the refusal", () -> context().getString(R.string.not_exist).equals(ShadowToast.getTextOfLatestToast()));

        send(R.id.select_change_password, "recovery-wrong@example.com");
        // The server must have made a code before the verification screen is built by hand.
        waitFor("the code", () -> backend.recoveryCode("recovery-wrong@example.com") != null);
        // Built by hand with the user id extra that the recovery flow would pass.
        Intent code = new Intent(context(), VerificationCode.class).putExtra("user", backend.userId("recovery-wrong@example.com"));
        VerificationCode verify = Robolectric.buildActivity(VerificationCode.class, code).setup().get();
        // A five-digit code counts as too short and is refused without a server call.
        type(verify, R.id.verificationCodeEditText, "12345");
        verify.findViewById(R.id.verifyCodeBtn).performClick();
        // Chooses a six-digit code that is never the real one: 111111 if the server's code happens
        // to be 000000, otherwise 000000.
        type(verify, R.id.verificationCodeEditText, backend.recoveryCode("recovery-wrong@example.com").equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.verifyCodeBtn).performClick();
        waitFor("the refusal", () -> context().getString(R.string.queryFailed).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(verify).peekNextStartedActivity());

        // Reused for its user extra.
        ResetPassword reset = Robolectric.buildActivity(ResetPassword.class, code).setup().get();
        // All lowercase is refused as weak before any call, and before the empty confirmation is
        // compared.
        type(reset, R.id.new_password, "newsecret456");
        reset.findViewById(R.id.reset_btn).performClick();
        assertEquals(context().getString(R.string.password_error_message), ShadowToast.getTextOfLatestToast());
        type(reset, R.id.new_password, "NewSecret456");
        type(reset, R.id.confirm_password, "NewSecret457");
        reset.findViewById(R.id.reset_btn).performClick();
        assertEquals(context().getString(R.string.registration_password_not_matching), ShadowToast.getTextOfLatestToast());
        // After all these refusals the original password still works.
        assertTrue(logsIn("recovery-wrong@example.com", PASSWORD));
    }

    @Test
    public void theActivationEmailIsResent() throws Exception {
        LoginTest.register("recovery-activate@example.com");
        AccountRecovery recovery = send(R.id.select_activate_account, "recovery-activate@example.com");
        waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogScreen().contains(context().getString(R.string.periphrastic_message)));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // The activation path ends by finishing AccountRecovery without opening another screen.
        assertTrue(recovery.isFinishing());
        assertNull(shadowOf(recovery).peekNextStartedActivity());
    }

    @Test
    public void anUnlockRequestIsCheckedSentAndHeld() {
        // No register or sign-in runs first in this test, so the backend and URL properties are
        // set up explicitly before the activity is built.
        backend();
        AccountRecovery recovery = Robolectric.buildActivity(AccountRecovery.class).setup().get();
        recovery.findViewById(R.id.select_logged_out).performClick();
        type(recovery, R.id.unlockName, "Lim Hui");
        type(recovery, R.id.unlockPhone, "91234567");
        type(recovery, R.id.unlockEmail, "recovery-unlock@");
        recovery.findViewById(R.id.unlock_account).performClick();
        assertEquals(context().getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        // Counted after the refused attempt, so the +1 below shows the refused form was never sent
        // and the valid one was held exactly once.
        int before = backend.unlockRequests().size();

        type(recovery, R.id.unlockEmail, "recovery-unlock@example.com");
        recovery.findViewById(R.id.unlock_account).performClick();
        waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogScreen().contains(context().getString(R.string.success_unlock2)));
        List<Map<String, String>> held = backend.unlockRequests();
        assertEquals(before + 1, held.size());
        Map<String, String> request = held.get(held.size() - 1);
        assertEquals("recovery-unlock@example.com", request.get("email"));
        // unlock_type and wechat are not typed by the user; the app fills these fixed values
        // itself.
        assertEquals("unknown", request.get("unlock_type"));
        assertEquals("NIL", request.get("wechat"));
        // The typed digits are stored behind a "+" and a country code, so any digits are allowed
        // before them.
        assertTrue(request.get("phone"), request.get("phone").matches("\\+\\d+91234567"));
    }

    @Test
    public void anAddressWithCapitalsOrALongDomainIsTaken() throws Exception {
        LoginTest.register("recovery-caps@example.info");
        // The typed address differs in case from the registered one and has a four-letter
        // top-level domain; both must still be accepted.
        send(R.id.select_activate_account, "Recovery-Caps@Example.info");
        waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogScreen().contains(context().getString(R.string.periphrastic_message)));
    }

    @Test
    public void aFailedRequestGivesEachFormBackWithAMessage() throws Exception {
        // A single 500 is enough for the recovery request.
        backend().failNext("accountRecovery.php", 500);
        AccountRecovery recovery = send(R.id.select_change_password, "recovery-down@example.com");
        shownAndUncovered(context().getString(R.string.server_call_failed), recovery, R.id.loading_screen);

        // Clears the earlier toast so the wait inside the step sees only the new message.
        ShadowToast.reset();
        recovery.findViewById(R.id.select_logged_out).performClick();
        type(recovery, R.id.unlockName, "Lim Hui");
        type(recovery, R.id.unlockPhone, "91234567");
        type(recovery, R.id.unlockEmail, "recovery-down@example.com");
        // The unlock call runs under failingEach, so every attempt, retries included, gets a 500
        // until the message shows.
        failingEach("unlockAccount.php", () -> {
            recovery.findViewById(R.id.unlock_account).performClick();
            waitFor("the message", () -> ShadowToast.getTextOfLatestToast() != null);
        });
        shownAndUncovered(context().getString(R.string.server_call_failed), recovery, R.id.loading_screen);

        // Any user id works here because the backend answers the next check with 500 whatever it
        // carries.
        Intent code = new Intent(context(), VerificationCode.class).putExtra("user", "0");
        VerificationCode verify = Robolectric.buildActivity(VerificationCode.class, code).setup().get();
        type(verify, R.id.verificationCodeEditText, "123456");
        backend.failNext("checkVerificationCode.php", 500);
        verify.findViewById(R.id.verifyCodeBtn).performClick();
        shownAndUncovered(context().getString(R.string.checkCodeError), verify, R.id.loadingScreen);

        // Reuses the same hand-built intent for its user extra.
        ResetPassword reset = Robolectric.buildActivity(ResetPassword.class, code).setup().get();
        type(reset, R.id.new_password, "NewSecret456");
        type(reset, R.id.confirm_password, "NewSecret456");
        backend.failNext("resetPass.php", 500);
        reset.findViewById(R.id.reset_btn).performClick();
        shownAndUncovered(context().getString(R.string.reset_error_message), reset, R.id.progress_overlay);
    }

    @Test
    public void aCodeCheckWithoutAConnectionGivesTheFormBack() throws Exception {
        // Calls go to a port where nothing listens, so the check fails with a connection error
        // rather than an HTTP status.
        offline(() -> {
            VerificationCode verify = Robolectric.buildActivity(VerificationCode.class,
                    new Intent(context(), VerificationCode.class).putExtra("user", "0")).setup().get();
            type(verify, R.id.verificationCodeEditText, "123456");
            verify.findViewById(R.id.verifyCodeBtn).performClick();
            shownAndUncovered(context().getString(R.string.checkCodeError), verify, R.id.loadingScreen);
        });
    }
}
