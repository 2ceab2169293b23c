/*
 * Fills in and sends the ContactUs form under Robolectric. The message is entered through the edit
 * dialog that the message field opens, and Submit stays disabled while the message is blank. A
 * sent message closes the screen and appears in the backend's feedback records with the user's id.
 * A failing reply leaves the screen open with its progress overlay hidden.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import com.renmebex.xzdc.models.User;

/** Job 46: Settings → Contact us; Submit only with a message, the stand-in keeps it. */
public class ContactUsTest extends AppTestBase {

    @Test
    public void aMessageIsSentAndTheScreenCloses() {
        User user = signIn("contact@example.com");
        ContactUs screen = Robolectric.buildActivity(ContactUs.class).setup().get();
        // Text made only of spaces must count as no message.
        write(screen, "   ");
        assertFalse("Submit without a message", screen.findViewById(R.id.btn_cu_submit).isEnabled());

        write(screen, "The video stops & starts");
        // Choosing the report option is what makes contact_type "2".
        screen.findViewById(R.id.rb_cu_report).performClick();
        screen.findViewById(R.id.btn_cu_submit).performClick();
        waitFor("the screen to close", screen::isFinishing);
        assertEquals(screen.getString(R.string.cu_submit_message), ShadowToast.getTextOfLatestToast());
        // Only the signed-in user's entry is taken from backend.feedback(), so feedback from other
        // tests is ignored; orElseThrow fails the test if none arrived.
        Map<String, String> sent = backend.feedback().stream()
                .filter(f -> user.getUser_id().equals(f.get("user_id"))).findFirst().orElseThrow();
        // The message is stored form-URL-encoded: spaces become + and & becomes %26.
        assertEquals("The+video+stops+%26+starts", sent.get("contact_message"));
        assertEquals("2", sent.get("contact_type"));
    }

    @Test
    public void anErrorStatusLeavesTheMessageToSendAgain() {
        signIn("contacterror@example.com");
        ContactUs screen = Robolectric.buildActivity(ContactUs.class).setup().get();
        write(screen, "Hello");
        // The tap runs inside failingEach for insertContactUs.php, and the wait ends when the
        // app's purchase_error text is the latest toast.
        failingEach("insertContactUs.php", () -> {
            screen.findViewById(R.id.btn_cu_submit).performClick();
            waitFor("the message", () -> screen.getString(R.string.purchase_error).equals(ShadowToast.getTextOfLatestToast()));
        });
        // Running the main looper one second further lets delayed work finish before the overlay
        // and the finishing state are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, screen.findViewById(R.id.progress_overlay).getVisibility());
        assertFalse(screen.isFinishing());
    }

    /** The message is typed in the dialog the message field opens. */
    private static void write(ContactUs screen, String text) {
        screen.findViewById(R.id.tv_cu_message_content).performClick();
        // The latest dialog is the one this tap just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_edit_profile)).setText(text);
        // Saving hands the text back to the screen, which is what turns Submit on or off.
        dialog.findViewById(R.id.btn_save_edit).performClick();
    }
}
