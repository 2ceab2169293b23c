/*
 * Tests the diary screens reached from the profile. open signs a user in, adds diary "D1" through
 * the API, launches DiaryList and waits for its spinner to hide, so each test starts with one row
 * titled "My first". New entries go through the "NewDiary" fragment and edits through "EditDiary",
 * both found by tag. After each action the test waits for its toast, then navigates up and checks
 * the list and the backend. Titles and content are stored URL-encoded, with spaces as "+". Some
 * tests hold backend.replies() so that the page is left before the answer comes.
 */
package com.renmebex.xzdc.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.renmebex.xzdc.ProfileJobsBase;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.Diary;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;

/** Job 30: the diary, from the profile's "My diary". */
public class DiaryListTest extends ProfileJobsBase {

    private DiaryList open(String email) throws IOException {
        User user = signIn(email);
        // The title is sent encoded as "My+first", and the list shows it decoded as "My first".
        APIClient.getUserService().addUserDiary(user.getUser_id(), "D1", "My+first", "hello", "2024-03-05").execute();
        DiaryList diary = Robolectric.buildActivity(DiaryList.class, fromProfile(user, R.id.diary)).setup().get();
        waitFor("the diary list", () -> diary.findViewById(R.id.spinner_loading).getVisibility() == View.GONE);
        return diary;
    }

    private Fragment fragment(DiaryList diary, String tag) {
        return diary.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void toast(String text) {
        waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void writesAndEditsDiaries() throws IOException {
        DiaryList diary = open("diary1@profile.example");
        String userId = backend.userId("diary1@profile.example");
        // The shown screen text is the failure message, so a mismatch reports what was on screen.
        assertTrue(screen(diary), screen(diary).contains("My first\n2024-03-05\n"));

        tap(diary.findViewById(R.id.fab_diary));
        View page = fragment(diary, "NewDiary").getView();
        // Save stays disabled until some content has been typed.
        assertFalse(page.findViewById(R.id.add_diary_save).isEnabled()); // no content yet
        type(diary, R.id.add_diary_edittext, "It rained & we stayed in");
        type(diary, R.id.add_diary_title, "Rainy day"); // the title last
        tap(page.findViewById(R.id.add_diary_save));
        toast(diary.getString(R.string.diary_saved));
        navigateUp(page.findViewById(R.id.new_diary_toolbar));
        settle();
        assertTrue(screen(diary), screen(diary).contains("Rainy day\n"));
        // Index 1 is the new diary, after the added D1 at index 0.
        Diary stored = APIClient.getUserService().retrieveDiaryList(Utils.getTokenFromShared(diary), userId).execute().body().get(1);
        assertEquals("Rainy+day", stored.getTitle());
        // "&" arrives as "%26" and spaces as "+", so the content is URL-encoded before it is sent.
        assertEquals("It+rained+%26+we+stayed+in", stored.getContent());

        tap(row(diary.findViewById(R.id.diary_recycler_view), "My first"));
        page = fragment(diary, "EditDiary").getView();
        type(diary, R.id.new_diary_title, "My first day");
        tap(page.findViewById(R.id.new_diary_submit_button));
        toast(diary.getString(R.string.fancy_toast_update_diary_success));
        navigateUp(page.findViewById(R.id.new_diary_toolbar));
        settle();
        // An edit keeps the id D1 and changes only the stored title.
        assertEquals("My+first+day", backend.diary(userId, "D1").get("diary_title"));
        assertTrue(screen(diary), screen(diary).contains("My first day\n"));
    }

    @Test
    public void deletingAnEditedDiaryTakesItOffTheList() throws IOException {
        DiaryList diary = open("diary2@profile.example");
        RecyclerView list = diary.findViewById(R.id.diary_recycler_view);
        tap(row(list, "My first"));
        View page = fragment(diary, "EditDiary").getView();
        type(diary, R.id.new_diary_content, "hello again");
        tap(page.findViewById(R.id.new_diary_submit_button));
        toast(diary.getString(R.string.fancy_toast_update_diary_success));

        tap(page.findViewById(R.id.new_diary_delete));
        assertEquals(diary.getString(R.string.message_delete_diary) + "\n", dialogScreen());
        // The positive button confirms the delete.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        toast("Diary deleted: ");
        settle();
        assertNull(backend.diary(backend.userId("diary2@profile.example"), "D1"));
        // With the only diary gone, the adapter is empty and the empty-list text is shown.
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(screen(diary), screen(diary).contains(diary.getString(R.string.no_diaries)));
    }

    @Test
    public void aSaveLeftBeforeItsAnswerStillTellsTheUser() throws IOException {
        DiaryList diary = open("diary3@profile.example");
        tap(diary.findViewById(R.id.fab_diary));
        View page = fragment(diary, "NewDiary").getView();
        type(diary, R.id.add_diary_edittext, "Quiet day");
        // The save and the navigation both happen inside the lock, so the page is already gone
        // when the answer comes, and the toast must still appear.
        synchronized (backend.replies()) { // back is pressed before the answer
            tap(page.findViewById(R.id.add_diary_save));
            navigateUp(page.findViewById(R.id.new_diary_toolbar));
        }
        toast(diary.getString(R.string.diary_saved));

        tap(row(diary.findViewById(R.id.diary_recycler_view), "My first"));
        page = fragment(diary, "EditDiary").getView();
        type(diary, R.id.new_diary_content, "hello there");
        synchronized (backend.replies()) {
            tap(page.findViewById(R.id.new_diary_submit_button));
            navigateUp(page.findViewById(R.id.new_diary_toolbar));
        }
        toast(diary.getString(R.string.fancy_toast_update_diary_success));
        // The edit made just before leaving still reaches the backend.
        assertEquals("hello+there", backend.diary(backend.userId("diary3@profile.example"), "D1").get("diary_content"));
    }

    /** A 3xx without a Location is final at once (a 5xx comes to the same branch after the retries). */
    @Test
    public void anUnsuccessfulAnswerHidesTheOverlayAndSaysSo() throws IOException {
        DiaryList diary = open("diary4@profile.example");
        tap(diary.findViewById(R.id.fab_diary));
        View page = fragment(diary, "NewDiary").getView();
        type(diary, R.id.add_diary_edittext, "Windy day");
        // Each failure comes at a different step of a new entry: the token check, then the add
        // call, then a missing token. The overlay must hide after each so that the user can retry.
        backend.failNext("validateJWT.php", 300);
        tap(page.findViewById(R.id.add_diary_save));
        toast("Verify JWT Failure: 300");
        overlayGone(page.findViewById(R.id.loading_layout));
        backend.failNext("addUserDiaryFromMedia.php", 300);
        tap(page.findViewById(R.id.add_diary_save));
        // The add failure message is the string resource followed by the status, such as the
        // resource text followed by 300.
        toast(diary.getString(R.string.diary_server_error) + 300);
        overlayGone(page.findViewById(R.id.loading_layout));
        String jwt = Utils.getTokenFromShared(diary);
        // The token is saved first and then removed, so saving stops with "Invalid Token"; on the
        // edit page the same missing token gives the update-error toast.
        context().getSharedPreferences("LOGIN", 0).edit().remove("jwt").commit();
        tap(page.findViewById(R.id.add_diary_save));
        toast("Invalid Token");
        overlayGone(page.findViewById(R.id.loading_layout));
        navigateUp(page.findViewById(R.id.new_diary_toolbar));
        tap(row(diary.findViewById(R.id.diary_recycler_view), "My first"));
        page = fragment(diary, "EditDiary").getView();
        type(diary, R.id.new_diary_content, "hello there");
        tap(page.findViewById(R.id.new_diary_submit_button));
        toast(diary.getString(R.string.fancy_toast_update_diary_error));
        overlayGone(page.findViewById(R.id.edit_diary_loading_screen));
        // Putting the token back lets the next edit succeed.
        context().getSharedPreferences("LOGIN", 0).edit().putString("jwt", jwt).commit();
        navigateUp(page.findViewById(R.id.new_diary_toolbar));

        tap(row(diary.findViewById(R.id.diary_recycler_view), "My first"));
        page = fragment(diary, "EditDiary").getView();
        type(diary, R.id.new_diary_title, "My first day");
        tap(page.findViewById(R.id.new_diary_submit_button));
        // A first edit succeeds, so that the failed one after it can be told apart from it.
        toast(diary.getString(R.string.fancy_toast_update_diary_success));
        type(diary, R.id.new_diary_title, "My last day");
        backend.failNext("updateUserDiary.php", 300);
        tap(page.findViewById(R.id.new_diary_submit_button));
        toast(diary.getString(R.string.fancy_toast_error_on_failure_edit_diary) + 300);
        overlayGone(page.findViewById(R.id.edit_diary_loading_screen));
        backend.failNext("deleteUserDiary.php", 300);
        tap(page.findViewById(R.id.new_diary_delete));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        toast("Delete Diary Call Failure 300");
        overlayGone(page.findViewById(R.id.edit_diary_loading_screen));
        navigateUp(page.findViewById(R.id.new_diary_toolbar));
        settle();
        // The stored title is still the first edit, so the failed update and delete left D1 on the
        // server as it was.
        assertEquals("My+first+day", backend.diary(backend.userId("diary4@profile.example"), "D1").get("diary_title"));
        assertTrue(screen(diary), screen(diary).contains("My first day\n")); // the update that failed is not shown
    }

    @Test
    public void aDeleteLeftBeforeItsAnswerDoesNotCrash() throws IOException {
        User user = signIn("diary6@profile.example");
        APIClient.getUserService().addUserDiary(user.getUser_id(), "D1", "My+first", "hello", "2024-03-05").execute();
        ActivityController<DiaryList> screen = Robolectric.buildActivity(DiaryList.class, fromProfile(user, R.id.diary)).setup();
        DiaryList diary = screen.get();
        waitFor("the diary list", () -> diary.findViewById(R.id.spinner_loading).getVisibility() == View.GONE);
        tap(row(diary.findViewById(R.id.diary_recycler_view), "My first"));
        tap(fragment(diary, "EditDiary").getView().findViewById(R.id.new_diary_delete));
        // Destroying the activity while the delete is pending must not crash when the answer
        // arrives, and the toast and the removal still take place.
        synchronized (backend.replies()) { // the diary is left before the answer
            tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
            screen.pause().stop().destroy();
        }
        toast("Diary deleted: ");
        assertNull(backend.diary(user.getUser_id(), "D1"));
    }

    /** Arabic shows Arabic-Indic digits; the server still gets yyyy-MM-dd in 0-9. */
    @Test
    @Config(qualifiers = "ar")
    public void datesAreSentInWesternDigitsInAnyLanguage() throws IOException {
        DiaryList diary = open("diary5@profile.example");
        String userId = backend.userId("diary5@profile.example");
        tap(diary.findViewById(R.id.fab_diary));
        View page = fragment(diary, "NewDiary").getView();
        type(diary, R.id.add_diary_edittext, "Sunny day");
        tap(page.findViewById(R.id.add_diary_save));
        toast(diary.getString(R.string.diary_saved));
        // Locale.US formatting gives 0-9 digits whatever the device language, which is the form
        // the server must receive.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()),
                APIClient.getUserService().retrieveDiaryList(Utils.getTokenFromShared(diary), userId).execute().body().get(1).getDiary_date());
        navigateUp(page.findViewById(R.id.new_diary_toolbar));
        settle();

        tap(row(diary.findViewById(R.id.diary_recycler_view), "My first"));
        page = fragment(diary, "EditDiary").getView();
        type(diary, R.id.new_diary_content, "hello again");
        tap(page.findViewById(R.id.new_diary_submit_button));
        toast(diary.getString(R.string.fancy_toast_update_diary_success));
        // An edit keeps the diary's original date.
        assertEquals("2024-03-05", backend.diary(userId, "D1").get("diary_date"));
    }

    /**
     * The new and edit pages each have their own loading view, so the caller passes the one to
     * watch.
     */
    private static void overlayGone(View overlay) {
        waitFor("the overlay to go", () -> overlay.getVisibility() == View.GONE);
    }
}
