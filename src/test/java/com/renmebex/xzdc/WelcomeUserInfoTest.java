/*
 * Checks the profile-completion screen shown on a first run. The form helper sets FIRST_RUN in the
 * "NOTICE" preferences before building WelcomeUserInfo, and it passes the user and the currency
 * read from shared preferences as extras. A complete form leads to a tutorial question, and
 * answering it sends the user Home and clears the flag. Missing fields or a failed request must
 * leave new_user at 1 on the server. Submitting makes a token check (validateJWT.php) and then an
 * update (updateUserInfoFull.php), and each of those calls is made to fail once.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.renmebex.xzdc.models.Country;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/** Job 12: complete the profile after Welcome, on the first run. */
public class WelcomeUserInfoTest extends AppTestBase {

    private static WelcomeUserInfo form(User user) {
        // commit writes synchronously, so the flag is stored before the activity is built.
        context().getSharedPreferences("NOTICE", 0).edit().putBoolean("FIRST_RUN", true).commit();
        Intent intent = new Intent(context(), WelcomeUserInfo.class).putExtra("user", user)
                .putExtra("currency", Utils.loadUserCurrencyFromSharedPref(context()));
        return Robolectric.buildActivity(WelcomeUserInfo.class, intent).setup().get();
    }

    @Test
    public void aCompleteFormSavesAndNoGoesHomeWithTheFirstRunOver() {
        User user = signIn("profile@userinfo.test");
        WelcomeUserInfo form = form(user);
        ((EditText) form.findViewById(R.id.user_displayname)).setText("Tester");
        Spinner countries = form.findViewById(R.id.country_picker);
        // The country is chosen by its code, not its position, so the order of the spinner items
        // doesn't matter.
        for (int i = 0; i < countries.getCount(); i++)
            if (((Country) countries.getItemAtPosition(i)).getCode().equals("my")) countries.setSelection(i);
        // The item code is "my" but the screen's countryCode is awaited as "MY", so the selection
        // is upper-cased.
        waitFor("Malaysia", () -> "MY".equals(form.countryCode));
        form.findViewById(R.id.submit).performClick();
        waitFor("the tutorial question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(context().getString(R.string.home_tutorial_prompt) + "\n"
                + context().getString(R.string.no) + "\n" + context().getString(R.string.yes) + "\n", dialogScreen());

        // The negative button turns the tutorial down, but it still leads Home and ends the first
        // run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor("the answer", () -> form.isFinishing());
        assertEquals(Home.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertFalse(context().getSharedPreferences("NOTICE", 0).getBoolean("FIRST_RUN", true));
        Map<String, Object> stored = backend.user(user.getUser_id());
        assertEquals("Tester", stored.get("displayname"));
        assertEquals("+65-91234567", stored.get("telephone"));
        assertEquals("MY", stored.get("country"));
        // new_user drops to 0 only after a full save; the other two tests check that it stays at
        // 1.
        assertEquals(0, stored.get("new_user"));
        assertEquals("Tester", context().getSharedPreferences("USER", 0).getString("displayname", null));
    }

    @Test
    public void aWeChatAccountNeedsEveryRequiredFieldMarked() {
        User user = signIn("wechat@userinfo.test");
        user.setAccount_type("WECHAT");
        WelcomeUserInfo form = form(user);
        ((EditText) form.findViewById(R.id.user_phone_input)).setText(" ");
        form.findViewById(R.id.submit).performClick(); // no display name, phone or WeChat ID ("NIL")
        // The condition holds at once; it only gives any reply a turn before the checks that none
        // was asked for.
        waitFor("a reply, if one were asked for", () -> true);
        // For a WECHAT account the full name is not required, so its mark stays hidden while the
        // other three show.
        assertEquals(View.GONE, form.findViewById(R.id.fullname_error).getVisibility());
        for (int mark : new int[]{R.id.displayname_error, R.id.phone_error, R.id.wechat_error})
            assertEquals(View.VISIBLE, form.findViewById(mark).getVisibility());
        // No dialog and an unchanged new_user show that validation stopped the submit before
        // anything was saved.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, backend.user(user.getUser_id()).get("new_user"));
    }

    @Test
    public void aFailedTokenCheckOrUpdateGivesTheFormBack() {
        User user = signIn("down@userinfo.test");
        WelcomeUserInfo form = form(user);
        ((EditText) form.findViewById(R.id.user_displayname)).setText("Tester");
        // failNext fails just the next call to the named endpoint, so the second click gets past
        // the token check and fails at the update.
        backend.failNext("validateJWT.php", 500);
        form.findViewById(R.id.submit).performClick();
        // Checks that the message is shown and that the progress overlay is taken off, leaving the
        // form usable for another try.
        shownAndUncovered("Verify JWT Failure: 500", form, R.id.progress_overlay);

        backend.failNext("updateUserInfoFull.php", 500);
        form.findViewById(R.id.submit).performClick();
        shownAndUncovered("Update Info Failed.", form, R.id.progress_overlay);
        assertEquals(1, backend.user(user.getUser_id()).get("new_user"));
    }
}
