package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.renmebex.xzdc.models.Diary;
import com.renmebex.xzdc.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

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
        create.findViewById(R.id.create_diary_button).performClick();
        waitFor("the save", create::isFinishing);
        assertEquals("Diary saved", ShadowToast.getTextOfLatestToast());
        assertEquals(666, shadowOf(create).getResultCode());
        Diary diary = shadowOf(create).getResultIntent().getParcelableExtra("diary");
        assertEquals("My+day+out", backend().diary(user.getUser_id(), diary.getDiary_id()).get("diary_title"));
        assertEquals("It+was+good", backend().diary(user.getUser_id(), diary.getDiary_id()).get("diary_content"));

        EditUserDiary edit = Robolectric.buildActivity(EditUserDiary.class, new Intent(context(), EditUserDiary.class)
                .putExtra("diary", diary).putExtra("position", 3)).setup().get();
        assertTrue(screen(edit), screen(edit).contains("My day out\n"));
        ((EditText) edit.findViewById(R.id.diary_content)).setText("It was great");
        edit.findViewById(R.id.submitBtn).performClick();
        waitFor("the update", edit::isFinishing);
        assertEquals("Diary updated", ShadowToast.getTextOfLatestToast());
        assertEquals(555, shadowOf(edit).getResultCode());
        assertEquals(3, shadowOf(edit).getResultIntent().getIntExtra("position", -1));
        assertEquals("It+was+great", backend().diary(user.getUser_id(), diary.getDiary_id()).get("diary_content"));
    }
}
