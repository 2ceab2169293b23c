/*
 * Drives the email step of the welcome flow under Robolectric: open passes the signed-in User in
 * the "user" extra and builds a WelcomeUserEmail, and each test clicks its submit button, then
 * reads the error line, the dialog and the user stored on the backend. The first test reuses one
 * screen through a missing, a malformed and a padded address, in that order. The second opens the
 * screen twice from one User object and changes only its verified flag between the two openings.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renmebex.xzdc.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class WelcomeUserEmailTest extends AppTestBase {

    @Test
    public void aNewEmailIsChecked() {
        User user = signIn("welcome-email@example.com");
        // With the email set to "NIL" the screen has nothing to submit, so the first click gives
        // the empty-field message.
        user.setEmail("NIL");
        WelcomeUserEmail screen = open(user);
        EditText email = screen.findViewById(R.id.email_field);
        TextView error = screen.findViewById(R.id.email_error);
        Button submit = screen.findViewById(R.id.submit);

        submit.performClick();
        assertEquals("Please enter your email.", error.getText().toString());
        email.setText("someone@");
        submit.performClick();
        assertEquals("Invalid email address", error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
        // The padded address must be accepted: the error line is hidden and the backend stores it
        // without the spaces.
        email.setText(" someone@example.com ");
        submit.performClick();
        assertEquals(View.GONE, error.getVisibility());
        waitFor("the answer", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Notification\nA verification email has been sent. Please check your email.\nOkay\n", dialogScreen());
        assertEquals("someone@example.com", backend.user(user.getUser_id()).get("email"));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // Only the dialog's positive button ends the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aStoredEmailIsShownLockedWithItsState() {
        User user = signIn("welcome-verified@example.com");
        user.setVerified_email(1);
        WelcomeUserEmail verified = open(user);
        assertEquals("welcome-verified@example.com", ((TextView) verified.findViewById(R.id.email_field)).getText().toString());
        // TYPE_NULL shows that a verified address is displayed but can't be edited.
        assertEquals(InputType.TYPE_NULL, ((EditText) verified.findViewById(R.id.email_field)).getInputType());
        assertEquals("CONTINUE", ((Button) verified.findViewById(R.id.submit)).getText().toString());
        verified.findViewById(R.id.submit).performClick();
        assertTrue(verified.isFinishing());

        // The same User is reused, so only the verified flag differs; an unverified stored address
        // brings a hint instead of the CONTINUE path.
        user.setVerified_email(0);
        TextView error = open(user).findViewById(R.id.email_error);
        assertEquals("Your email has not been verified. Click SUBMIT and follow the instructions to verify your email.",
                error.getText().toString());
    }

    private static WelcomeUserEmail open(User user) {
        return Robolectric.buildActivity(WelcomeUserEmail.class, new Intent(context(), WelcomeUserEmail.class).putExtra("user", user)).setup().get();
    }
}
