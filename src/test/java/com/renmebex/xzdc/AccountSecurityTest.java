/*
 * Tests the phone, email and password editors reached from Settings' account-security screen,
 * using helpers from ProfileJobsBase. open() goes from the profile to Settings to AccountSecurity
 * and keeps its controller in security. edit() taps a card, saves the started-for-result intent in
 * request, and builds the editor from it. returnTo hands an editor's result back to that same
 * controller. Each test signs in a new account, submits bad and good input, and then checks
 * toasts, dialogs, the backend's stored user, the preferences and real logins.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;

/** Jobs 38-40: Settings' "Account security": phone, email and password. */
public class AccountSecurityTest extends ProfileJobsBase {

    /**
     * Holds the controller, not just the activity, so that returnTo can deliver an editor's result
     * to it; a new one replaces it on every open().
     */
    private ActivityController<AccountSecurity> security;
    private Intent request;

    private AccountSecurity open(User user) {
        Settings settings = Robolectric.buildActivity(Settings.class, fromProfile(user, R.id.settings_profile)).setup().get();
        tap(settings.findViewById(R.id.accountCard));
        security = Robolectric.buildActivity(AccountSecurity.class, shadowOf(settings).getNextStartedActivity()).setup();
        return security.get();
    }

    private <T extends Activity> T edit(int card, Class<T> editor) {
        tap(security.get().findViewById(card));
        // Editors are started for a result; their intent is kept so that returnTo can match the
        // reply to it.
        request = shadowOf(security.get()).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(editor, request).setup().get();
    }

    private void toast(String text) {
        // Waits because toasts that follow a server answer appear only after the looper runs its
        // callback.
        waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void changesThePhone() {
        User user = signIn("phone1@profile.example");
        AccountSecurity screen = open(user);
        // The number registered by signIn is shown first, behind a country-code prefix and a
        // hyphen.
        assertTrue(screen(screen), screen(screen).startsWith("+65-91234567\n"));
        EditPhone editor = edit(R.id.cv_phone_number, EditPhone.class);
        assertFalse(editor.findViewById(R.id.submitBtn).isEnabled());
        // Whitespace-only input is refused on the device with error_edittext.
        type(editor, R.id.phone_number, "  ");
        tap(editor.findViewById(R.id.submitBtn));
        assertEquals(editor.getString(R.string.error_edittext), ShadowToast.getTextOfLatestToast());

        type(editor, R.id.phone_number, "98765432");
        tap(editor.findViewById(R.id.submitBtn));
        waitFor("the editor to close", editor::isFinishing);
        // Returning the result makes AccountSecurity redraw, which is why the new number then
        // appears on its screen.
        returnTo(security, request, editor);
        assertEquals("+65-98765432", backend.user(user.getUser_id()).get("telephone"));
        assertTrue(screen(screen), screen(screen).startsWith("+65-98765432\n"));
    }

    @Test
    public void changesTheEmailOfAWeChatAccount() {
        // Registers an account that owns the address later tried, so the WeChat account's change
        // meets a duplicate.
        signIn("taken@profile.example");
        // WeChat accounts can change their email; XZDC ones are warned off and other account types
        // are refused, as the next test shows.
        User user = signInAs("WECHAT", "wx-profile-email1", "");
        open(user);
        EditEmail editor = edit(R.id.cv_email_address, EditEmail.class);
        type(editor, R.id.update_email, " ");
        tap(editor.findViewById(R.id.email_save_button));
        assertEquals(editor.getString(R.string.please_input_a_valid_email), ShadowToast.getTextOfLatestToast());
        // A blank entry and a malformed one get different messages: please_input_a_valid_email and
        // invalid_email.
        type(editor, R.id.update_email, "wei@example");
        tap(editor.findViewById(R.id.email_save_button));
        assertEquals(editor.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        type(editor, R.id.update_email, "taken@profile.example");
        tap(editor.findViewById(R.id.email_save_button));
        // The duplicate is found by the server, so its toast comes later.
        toast("Email already registered.");

        type(editor, R.id.update_email, "wei@profile.example");
        tap(editor.findViewById(R.id.email_save_button));
        Dialog notice = dialogSaying(editor.getString(R.string.verification_email_is_sent));
        // The backend already holds the new address while the notice is still open.
        assertEquals("wei@profile.example", backend.user(user.getUser_id()).get("email"));
        tap(notice.findViewById(R.id.positive_button));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void onlyXzdcAccountsChangeThePasswordAndNeitherTheEmail() {
        AccountSecurity xzdc = open(signIn("rules1@profile.example"));
        tap(xzdc.findViewById(R.id.cv_email_address));
        dialogSaying(xzdc.getString(R.string.xzdc_modify_oto_warning));
        // For an XZDC account, email editing shows a warning dialog and opens no editor.
        assertTrue(shadowOf(xzdc).getNextStartedActivity() == null);

        // A GOOGLE account is refused both changes with toasts, and no editor starts.
        AccountSecurity google = open(signInAs("GOOGLE", "g-profile-rules2", "rules2@profile.example"));
        tap(google.findViewById(R.id.cv_email_address));
        assertEquals(google.getString(R.string.google_cant_modify_baseline_outline_info), ShadowToast.getTextOfLatestToast());
        tap(google.findViewById(R.id.cv_change_password));
        assertEquals(google.getString(R.string.cant_change_password), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(google).getNextStartedActivity() == null);
    }

    @Test
    public void changesThePasswordThenLogsOut() throws IOException {
        User user = signIn("password1@profile.example");
        AccountSecurity screen = open(user);
        tap(screen.findViewById(R.id.cv_change_password));
        VerifyPassword verify = Robolectric.buildActivity(VerifyPassword.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        type(verify, R.id.old_password_textfield, "Wrong123");
        tap(verify.findViewById(R.id.submit_password));
        toast(verify.getString(R.string.label_incorrectPassword1));
        // A wrong old password keeps VerifyPassword open for another try.
        assertFalse(verify.isFinishing());
        type(verify, R.id.old_password_textfield, PASSWORD);
        tap(verify.findViewById(R.id.submit_password));
        waitFor("the new password screen", verify::isFinishing);

        NewPassword change = Robolectric.buildActivity(NewPassword.class, shadowOf(verify).getNextStartedActivity()).setup().get();
        // Seven characters, even with a digit and a capital, is refused with new_pass_hint.
        type(change, R.id.newpassword, "short1A");
        tap(change.findViewById(R.id.password_save));
        assertEquals(change.getString(R.string.new_pass_hint), ShadowToast.getTextOfLatestToast());
        type(change, R.id.newpassword, "Changed99");
        type(change, R.id.newpassword_confirm, "Changed98");
        tap(change.findViewById(R.id.password_save));
        assertEquals(change.getString(R.string.confirm_pass_hint), ShadowToast.getTextOfLatestToast());
        type(change, R.id.newpassword_confirm, "Changed99");
        tap(change.findViewById(R.id.password_save));
        // Dismissing the success dialog is what triggers the logout checked below.
        tap(dialogSaying(change.getString(R.string.update_success_pass)).findViewById(R.id.popup_info_depositBtn));

        waitFor("the logout", change::isFinishing);
        assertEquals(Login.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        // Logging out clears the server's logged_in flag and empties the LOGIN preferences; then
        // only the new password logs in.
        assertEquals(false, backend.user(user.getUser_id()).get("logged_in"));
        assertTrue(context().getSharedPreferences("LOGIN", 0).getAll().isEmpty());
        assertFalse(APIClient.getUserService().loginUser("XZDC", "", "password1@profile.example", PASSWORD).execute().body().isSuccess());
        assertTrue(APIClient.getUserService().loginUser("XZDC", "", "password1@profile.example", "Changed99").execute().body().isSuccess());
    }

    @Test
    public void aFailedPasswordCheckOrChangeGivesTheFormBack() throws IOException {
        AccountSecurity screen = open(signIn("password2@profile.example"));
        tap(screen.findViewById(R.id.cv_change_password));
        VerifyPassword verify = Robolectric.buildActivity(VerifyPassword.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        type(verify, R.id.old_password_textfield, PASSWORD);
        backend.failNext("verifyPass.php", 500);
        tap(verify.findViewById(R.id.submit_password));
        // A failed check shows label_fail followed by the HTTP status, so 500 appears in the text.
        shownAndUncovered(verify.getString(R.string.label_fail) + 500, verify, R.id.progress_overlay);

        // Built without an intent; the update call still reaches updatePass.php.
        NewPassword change = Robolectric.buildActivity(NewPassword.class).setup().get();
        type(change, R.id.newpassword, "Changed99");
        type(change, R.id.newpassword_confirm, "Changed99");
        backend.failNext("updatePass.php", 500);
        tap(change.findViewById(R.id.password_save));
        shownAndUncovered(change.getString(R.string.global_server_error), change, R.id.view_overlay);
        // A failed change leaves the old password working.
        assertTrue(APIClient.getUserService().loginUser("XZDC", "", "password2@profile.example", PASSWORD).execute().body().isSuccess());
    }

    @Test
    public void aPhoneOrEmailChangeAnsweredWithAnErrorStatusLeavesTheEditorUsable() {
        signIn("phoneerror@profile.example");
        // A WeChat account is used because only those may edit their email.
        open(signInAs("WECHAT", "wx-profile-email2", ""));
        EditPhone phone = edit(R.id.cv_phone_number, EditPhone.class);
        type(phone, R.id.phone_number, "98765432");
        refused(phone, "updateUserPhone.php", R.id.submitBtn, R.id.loading_overlay, "Update Phone Failed.");

        EditEmail email = edit(R.id.cv_email_address, EditEmail.class);
        type(email, R.id.update_email, "wei2@profile.example");
        refused(email, "updateUserEmail.php", R.id.email_save_button, R.id.progress_overlay, "Update email failed.");
    }
}
