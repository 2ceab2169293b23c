/*
 * Drives the two full-screen diary forms, CreateUserDiary and EditUserDiary, against the test
 * backend, and reads the results from both the finished activity and the stored diary rows. Each
 * test signs in, types into the EditTexts and taps the save button. The create screen is started
 * with a User under "user", and the edit screen with a Diary under "diary" and, in one test, a
 * position. Failures come from removing the jwt from the LOGIN preferences or from queuing a
 * failing status on a named endpoint with backend().failNext. The jwt is put back afterwards so
 * later steps can reach the server.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.renmebex.xzdc.models.Diary;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** CreateUserDiary and EditUserDiary, the full-screen diary forms. */
public class UserDiaryTest extends AppTestBase {

    @Test
    public void aDiaryIsSavedAndThenEdited() {
        User user = signIn("diary-screens@example.com");
        CreateUserDiary create = Robolectric.buildActivity(CreateUserDiary.class,
                new Intent(context(), CreateUserDiary.class).putExtra("user", user)).setup().get();
        ((EditText) create.findViewById(R.id.diary_title)).setText("My day");
        ((EditText) create.findViewById(R.id.diary_content)).setText("It was good");
        ((EditText) create.findViewById(R.id.diary_title)).setText("My day out"); // after the content
        // The title is retyped after the content, so the stored title below shows whether the last
        // title typed is the one saved.
        create.findViewById(R.id.create_diary_button).performClick();
        waitFor("the save", create::isFinishing);
        assertEquals("Diary saved", ShadowToast.getTextOfLatestToast());
        // The result code and the "diary" extra are what the calling screen gets back, and the
        // returned Diary's id is then used to read the stored row.
        assertEquals(666, shadowOf(create).getResultCode());
        Diary diary = shadowOf(create).getResultIntent().getParcelableExtra("diary");
        // The stored values hold '+' where the typed text had spaces, so "My day out" is stored as
        // "My+day+out".
        assertEquals("My+day+out", backend().diary(user.getUser_id(), diary.getDiary_id()).get("diary_title"));
        assertEquals("It+was+good", backend().diary(user.getUser_id(), diary.getDiary_id()).get("diary_content"));

        // The Diary returned by the create screen goes straight to the edit form with position 3,
        // and that position must come back unchanged in the result intent.
        EditUserDiary edit = Robolectric.buildActivity(EditUserDiary.class, new Intent(context(), EditUserDiary.class)
                .putExtra("diary", diary).putExtra("position", 3)).setup().get();
        // The trailing newline makes the match end where the title ends, so the form must show the
        // title with spaces and not in its stored '+' form.
        assertTrue(screen(edit), screen(edit).contains("My day out\n"));
        ((EditText) edit.findViewById(R.id.diary_content)).setText("It was great");
        edit.findViewById(R.id.submitBtn).performClick();
        waitFor("the update", edit::isFinishing);
        assertEquals("Diary updated", ShadowToast.getTextOfLatestToast());
        assertEquals(555, shadowOf(edit).getResultCode());
        assertEquals(3, shadowOf(edit).getResultIntent().getIntExtra("position", -1));
        assertEquals("It+was+great", backend().diary(user.getUser_id(), diary.getDiary_id()).get("diary_content"));
    }

    /** A 3xx without a Location is final at once (a 5xx comes to the same branch after the retries). */
    @Test
    public void anUnsuccessfulAnswerOrNoTokenHidesTheOverlayAndSaysSo() throws IOException {
        User user = signIn("diary-screens2@example.com");
        CreateUserDiary create = Robolectric.buildActivity(CreateUserDiary.class,
                new Intent(context(), CreateUserDiary.class).putExtra("user", user)).setup().get();
        ((EditText) create.findViewById(R.id.diary_content)).setText("It was good");
        // The jwt is kept so it can be restored, and removing it makes the next save fail with
        // "Invalid Token".
        String jwt = context().getSharedPreferences("LOGIN", 0).getString("jwt", null);
        context().getSharedPreferences("LOGIN", 0).edit().remove("jwt").commit();
        save(create, R.id.create_diary_button, R.id.loading_layout, "Invalid Token");
        context().getSharedPreferences("LOGIN", 0).edit().putString("jwt", jwt).commit();
        // With the token back, a failing validateJWT.php gives a message with its status appended,
        // and a failing addUserDiary.php gives diary_server_error followed by the same status.
        backend().failNext("validateJWT.php", 300);
        save(create, R.id.create_diary_button, R.id.loading_layout, "Verify JWT Failure: 300");
        backend().failNext("addUserDiary.php", 300);
        save(create, R.id.create_diary_button, R.id.loading_layout, create.getString(R.string.diary_server_error) + 300);
        // After all three failures the create screen is still open, so save can be tapped again.
        assertFalse(create.isFinishing());

        // Seeds diary D1 directly through the service so the edit form has a stored row to update,
        // and the Diary built below carries the same values.
        APIClient.getUserService().addUserDiary(user.getUser_id(), "D1", "My+day", "It+was+good", "2024-03-05").execute();
        EditUserDiary edit = Robolectric.buildActivity(EditUserDiary.class, new Intent(context(), EditUserDiary.class)
                .putExtra("diary", new Diary(user.getUser_id(), "D1", "My+day", "It+was+good", "2024-03-05"))).setup().get();
        ((EditText) edit.findViewById(R.id.diary_content)).setText("It was great");
        context().getSharedPreferences("LOGIN", 0).edit().remove("jwt").commit();
        // Without a stored token the edit form shows diary_update_fail, and a failing
        // updateUserDiary.php gives call_failure plus the status. The overlay here is
        // loading_overlay, not the create form's loading_layout.
        save(edit, R.id.submitBtn, R.id.loading_overlay, edit.getString(R.string.diary_update_fail));
        context().getSharedPreferences("LOGIN", 0).edit().putString("jwt", jwt).commit();
        backend().failNext("updateUserDiary.php", 300);
        save(edit, R.id.submitBtn, R.id.loading_overlay, edit.getString(R.string.call_failure) + 300);
        // Neither failed update reached the stored row, so the content is still the seeded one.
        assertEquals("It+was+good", backend().diary(user.getUser_id(), "D1").get("diary_content"));
    }

    /** Arabic shows Arabic-Indic digits; the server still gets yyyy-MM-dd in 0-9. */
    @Test
    @Config(qualifiers = "ar")
    public void datesAreSentInWesternDigitsInAnyLanguage() throws IOException {
        User user = signIn("diary-screens3@example.com");
        CreateUserDiary create = Robolectric.buildActivity(CreateUserDiary.class,
                new Intent(context(), CreateUserDiary.class).putExtra("user", user)).setup().get();
        ((EditText) create.findViewById(R.id.diary_content)).setText("It was good");
        create.findViewById(R.id.create_diary_button).performClick();
        waitFor("the save", create::isFinishing);
        Diary diary = shadowOf(create).getResultIntent().getParcelableExtra("diary");
        // Formatting today with Locale.US gives yyyy-MM-dd in digits 0-9, and that is what the
        // create form must send whatever the app's language.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()),
                backend().diary(user.getUser_id(), diary.getDiary_id()).get("diary_date"));

        APIClient.getUserService().addUserDiary(user.getUser_id(), "D1", "My+day", "It+was+good", "2024-03-05").execute();
        EditUserDiary edit = Robolectric.buildActivity(EditUserDiary.class, new Intent(context(), EditUserDiary.class)
                .putExtra("diary", new Diary(user.getUser_id(), "D1", "My+day", "It+was+good", "2024-03-05"))).setup().get();
        ((EditText) edit.findViewById(R.id.diary_content)).setText("It was great");
        edit.findViewById(R.id.submitBtn).performClick();
        waitFor("the update", edit::isFinishing);
        // The update sends the diary's original date back instead of today's.
        assertEquals("2024-03-05", backend().diary(user.getUser_id(), "D1").get("diary_date"));
    }

    /** A tap on save that ends in this message, with the overlay gone again. */
    private static void save(Activity screen, int button, int overlay, String message) {
        screen.findViewById(button).performClick();
        shownAndUncovered(message, screen, overlay);
    }
}
