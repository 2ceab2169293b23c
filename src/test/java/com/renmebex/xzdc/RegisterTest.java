/*
 * Registers an email account through Register's form and checks the stored row, then logs in with
 * it through the API. It also checks each refusal the form makes before anything reaches the
 * server. fill() sets all four fields and presses register in one step, so each call is a separate
 * submission.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import com.renmebex.xzdc.models.Country;
import com.renmebex.xzdc.retrofit.APIClient;

/** Job 6: register an email account, and the form's checks. */
public class RegisterTest extends AppTestBase {

    /**
     * Package-private and static so other tests can submit the form the same way.
     */
    static void fill(Register register, String name, String email, String password, String phone) {
        ((EditText) register.findViewById(R.id.full_name)).setText(name);
        ((EditText) register.findViewById(R.id.email)).setText(email);
        ((EditText) register.findViewById(R.id.password)).setText(password);
        ((EditText) register.findViewById(R.id.phone_number)).setText(phone);
        register.findViewById(R.id.register_btn).performClick();
    }

    @Test
    public void aValidFormRegistersAndThatAccountLogsIn() throws Exception {
        backend();
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        Spinner countries = register.findViewById(R.id.country_spinner_reg);
        for (int i = 0; i < countries.getCount(); i++) {
            // The spinner items are Country objects with lower-case codes. The country is stored
            // upper-case, as "SG", and its dialling prefix is joined to the phone, giving
            // "+65-91234567".
            if (((Country) countries.getItemAtPosition(i)).getCode().equals("sg")) countries.setSelection(i);
        }
        fill(register, "Tan Wei", "register-ok@example.com", " Secret123 ", "91234567");
        // Success is reported in a dialog, and the activity only finishes once that dialog's exit
        // button is pressed.
        waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() != null);

        assertTrue(dialogScreen().contains(context().getString(R.string.registration_success_message)));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_exit).performClick();
        assertTrue(register.isFinishing());
        Map<String, Object> user = backend.user(backend.userId("register-ok@example.com"));
        assertEquals("Tan Wei", user.get("fullname"));
        assertEquals("+65-91234567", user.get("telephone"));
        assertEquals("SG", user.get("country"));
        assertTrue(APIClient.getUserService().loginUser("XZDC", "", "register-ok@example.com", PASSWORD).execute().body().isSuccess());
    }

    @Test
    public void emptyFieldsABadEmailAndAWeakPasswordAreRefused() {
        backend();
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        // An empty phone number triggers the empty_login toast.
        fill(register, "Tan Wei", "register-weak@example.com", PASSWORD, "");
        assertEquals(context().getString(R.string.empty_login), ShadowToast.getTextOfLatestToast());
        // An address without a dot in its domain is refused with notify_email_check.
        fill(register, "Tan Wei", "register-weak@example", PASSWORD, "91234567");
        assertEquals(context().getString(R.string.notify_email_check), ShadowToast.getTextOfLatestToast());
        // This password is refused by the inline error text rather than a toast, and no success
        // dialog appears.
        fill(register, "Tan Wei", "register-weak@example.com", "secret123", "91234567");
        TextView error = register.findViewById(R.id.register_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(context().getString(R.string.password_error_message), error.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
        // None of the three submissions created an account on the server.
        assertNull(backend.userId("register-weak@example.com"));
    }
}
