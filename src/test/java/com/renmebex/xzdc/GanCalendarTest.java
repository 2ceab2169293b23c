/*
 * Exercises the Gan calendar tab of GanDashboard and the note screens on a phone-sized
 * configuration. The month grid marks days with history and notes, tapping a day loads its notes,
 * and the arrows turn the month. Notes are created in CreateUserNote, edited or deleted in
 * EditUserNote, or deleted from a NotesList row, and failures show toasts with their overlay
 * hidden. Notes and levels are written synchronously through the app's Retrofit service before the
 * screens are built. The static helpers find a day's adapter position, draw its cell fresh, tap
 * it, and hand a finished screen's result back to the one that launched it, because Robolectric
 * starts no launched activity by itself.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import com.renmebex.xzdc.lists.NotesList;
import com.renmebex.xzdc.models.Note;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** Jobs 26-28: the Gan calendar, and writing, editing and deleting notes; on a phone-sized screen. */
@Config(qualifiers = "w411dp-h914dp")
public class GanCalendarTest extends AppTestBase {

    /**
     * Built once with the locale that is the default at class load; it keeps that locale even
     * while the Arabic test changes the default.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Today in the yyyy-MM-dd form the server's dates use, for finding today's cell and note.
     */
    private static final String TODAY = DAY.format(new Date());

    @Test
    public void calendarMarksHistoryAndNotesShowsEachDayAndTurnsMonths() throws Exception {
        User user = signIn("calendar@example.com");
        // Levels 60 and 40 for today give the day history, which the grid draws as a red_circle
        // background behind the date.
        APIClient.getUserService().updateDailyGanLevel(Utils.getTokenFromShared(context()), user.getUser_id(), 60, 40, TODAY).execute();
        addNote(user, "N1", TODAY);
        GanDashboard dash = calendar(user).get();
        // Once the calendar tab is chosen, the dashboard's fragment manager holds exactly three
        // fragments.
        assertEquals(3, dash.getSupportFragmentManager().getFragments().size());
        GridView grid = dash.findViewById(R.id.calendarDays);
        // The note marker and the date background arrive separately, so both are awaited before
        // the drawable is inspected.
        waitFor("the marks", () -> cell(grid, TODAY).findViewById(R.id.is_noted).getVisibility() == View.VISIBLE
                && cell(grid, TODAY).findViewById(R.id.tv_date).getBackground() != null);
        // getCreatedFromResId tells which drawable resource the background was made from.
        assertEquals(R.drawable.red_circle, shadowOf(cell(grid, TODAY).findViewById(R.id.tv_date).getBackground()).getCreatedFromResId());
        waitFor("today's note", () -> screen(dash).contains("Sea walk"));

        // No note was added for otherDay, so tapping it must show the empty-notes message.
        tap(grid, otherDay());
        waitFor("no notes", () -> dash.findViewById(R.id.noNotes).getVisibility() == View.VISIBLE);
        assertTrue(screen(dash).contains(context().getString(R.string.no_notes)));

        TextView month = dash.findViewById(R.id.currentMonth);
        Calendar previous = Calendar.getInstance();
        // Calendar.add clamps the day: from the 31st of a month that follows a 30-day month, it
        // lands on the 30th, a day that is still in the previous month's grid.
        previous.add(Calendar.MONTH, -1);
        dash.findViewById(R.id.prevMonth).performClick();
        assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(previous.getTime()), month.getText().toString());
        // The overlay covers the grid while the month's marks load.
        waitFor("the month", () -> dash.findViewById(R.id.progressOverlay).getVisibility() == View.GONE);
        // The only note is on today, so the matching day a month back has no marker.
        assertEquals(View.GONE, cell(grid, DAY.format(previous.getTime())).findViewById(R.id.is_noted).getVisibility());
        dash.findViewById(R.id.nextMonth).performClick();
        // Turning forward again reloads this month's marks, and today's marker must come back.
        waitFor("the marks again", () -> cell(grid, TODAY).findViewById(R.id.is_noted).getVisibility() == View.VISIBLE);
    }

    @Test
    public void noteIsWrittenOnTheTappedDateWhenItHasContent() throws Exception {
        User user = signIn("note-write@example.com");
        ActivityController<GanDashboard> dash = calendar(user);
        GridView grid = dash.get().findViewById(R.id.calendarDays);
        String day = otherDay();
        tap(grid, day);
        // With a day tapped, addNote starts CreateUserNote for a result; the note later appears
        // under that tapped day.
        dash.get().findViewById(R.id.addNote).performClick();
        ShadowActivity.IntentForResult launch = shadowOf(dash.get()).getNextStartedActivityForResult();
        // The dashboard is paused and stopped as if covered, so that returnTo can bring it back.
        dash.pause().stop();
        CreateUserNote create = Robolectric.buildActivity(CreateUserNote.class, launch.intent).setup().get();
        View save = create.findViewById(R.id.create_note_button);
        ((EditText) create.findViewById(R.id.note_title)).setText("Sea"); // the title so far
        // A title alone leaves save disabled; only content enables it.
        assertFalse(save.isEnabled());
        ((EditText) create.findViewById(R.id.note_content)).setText("By the sea");
        assertTrue(save.isEnabled());
        ((EditText) create.findViewById(R.id.note_title)).setText("Sea walk"); // finished after the content
        // The title changed after the content keeps save enabled, and the final title is the one
        // the list shows later.
        save.performClick();
        waitFor("the note to be saved", create::isFinishing);
        assertEquals(context().getString(R.string.note_saved), ShadowToast.getTextOfLatestToast());
        // The server holds the content URL-encoded, with spaces as +.
        assertEquals("By+the+sea", APIClient.getUserService().retrieveUserNotesByDate(Utils.getTokenFromShared(context()),
                user.getUser_id(), day).execute().body().get(0).getContent());

        // With the result handed back and the dashboard resumed, the tapped day's notes reload.
        returnTo(dash, launch, create);
        waitFor("the day's note", () -> screen(dash.get()).contains("Sea walk"));
    }

    @Test
    public void noteIsEditedFromTheCalendar() throws Exception {
        User user = signIn("note-edit@example.com");
        addNote(user, "N2", TODAY);
        ActivityController<GanDashboard> dash = calendar(user);
        RecyclerView notes = dash.get().findViewById(R.id.noteRecycler);
        waitFor("today's note", () -> notes.getChildCount() == 1);
        // Tapping the note row starts EditUserNote for a result, carrying the note.
        notes.getChildAt(0).performClick();
        ShadowActivity.IntentForResult launch = shadowOf(dash.get()).getNextStartedActivityForResult();
        dash.pause().stop();
        EditUserNote edit = Robolectric.buildActivity(EditUserNote.class, launch.intent).setup().get();
        assertTrue(screen(edit).contains("By the sea"));
        EditText content = edit.findViewById(R.id.edit_project_note_content_mine);
        View save = edit.findViewById(R.id.edit_new_note_button_mine);
        // Empty content disables save.
        content.setText("");
        assertFalse(save.isEnabled());
        content.setText("A long walk");
        save.performClick();
        waitFor("the update", edit::isFinishing);
        assertEquals(context().getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
        // backend.note reads the stored note by user and id; the new content is stored encoded.
        assertEquals("A+long+walk", backend.note(user.getUser_id(), "N2").get("note_content"));

        returnTo(dash, launch, edit);
        // After the return, the day reloads and still holds its one edited note.
        waitFor("the day to reload", () -> notes.getChildCount() == 1);
    }

    @Test
    public void noteIsDeletedFromTheNotesList() throws Exception {
        User user = signIn("note-delete@example.com");
        addNote(user, "N3", TODAY);
        ActivityController<NotesList> list;
        synchronized (backend.replies()) { // the answer lands after the first frame, as on a phone
            list = Robolectric.buildActivity(NotesList.class, new Intent(context(), NotesList.class).putExtra("user", user)).setup();
        }
        RecyclerView notes = list.get().findViewById(R.id.user_notes_recycler);
        waitFor("the notes", () -> notes.getChildCount() == 1);
        assertTrue(screen(list.get()).contains("Sea walk"));
        notes.getChildAt(0).performClick();
        ShadowActivity.IntentForResult launch = shadowOf(list.get()).getNextStartedActivityForResult();
        list.pause().stop();
        EditUserNote edit = Robolectric.buildActivity(EditUserNote.class, launch.intent).setup().get();
        edit.findViewById(R.id.delete_mine_note).performClick();
        // Delete first asks for confirmation, and the dialog shows the delete_user_note_desc text.
        assertTrue(dialogScreen().contains(context().getString(R.string.delete_user_note_desc)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes only after the server has confirmed the deletion.
        waitFor("the deletion", edit::isFinishing);
        assertEquals("Note deleted", ShadowToast.getTextOfLatestToast());
        // A null note means it is gone from the backend.
        assertNull(backend.note(user.getUser_id(), "N3"));

        returnTo(list, launch, edit);
        // The list reloads on return and ends up with no rows.
        waitFor("the list to follow", () -> notes.getChildCount() == 0);
    }

    @Test
    public void theDeleteIconOnANoteRowDeletesItAndTheRowGoingOutOpensNothing() throws Exception {
        User user = signIn("note-icon@example.com");
        addNote(user, "N5", TODAY);
        NotesList list = Robolectric.buildActivity(NotesList.class, new Intent(context(), NotesList.class).putExtra("user", user)).setup().get();
        RecyclerView notes = list.findViewById(R.id.user_notes_recycler);
        waitFor("the notes", () -> notes.getChildCount() == 1);
        View row = notes.getChildAt(0);
        // The row's own delete icon sends the deletion without opening the note.
        row.findViewById(R.id.note_delete).performClick();
        ShadowLooper main = shadowOf(Looper.getMainLooper()); // up to the reply's task, not the frames after it
        // Tasks run one at a time until the toast appears, sleeping 20 ms whenever the looper is
        // idle and failing after 15 seconds, so the row's removal animation has not yet finished
        // when it is checked.
        for (long end = System.currentTimeMillis() + 15000; !"Note deleted".equals(ShadowToast.getTextOfLatestToast()); ) {
            assertTrue("timed out waiting for the deletion", System.currentTimeMillis() < end);
            if (main.isIdle()) Thread.sleep(20); else main.runOneTask();
        }
        assertNull(backend.note(user.getUser_id(), "N5"));
        // The deleted row is still attached to the RecyclerView while it animates out.
        assertEquals("the row is still there, going out", notes, row.getParent());
        row.performClick();
        // A tap on a row that is leaving must start no editor.
        assertNull(shadowOf(list).getNextStartedActivityForResult());
        // Advancing the clock two seconds lets the removal end, after which the list has no
        // children.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the row's way out ends
        assertEquals(0, notes.getChildCount());
    }

    @Test
    public void aReusedCellShowsOnlyItsOwnDate() throws Exception {
        User user = signIn("calendar-reuse@example.com");
        APIClient.getUserService().updateDailyGanLevel(Utils.getTokenFromShared(context()), user.getUser_id(), 60, 40, TODAY).execute();
        addNote(user, "N6", TODAY);
        GridView grid = calendar(user).get().findViewById(R.id.calendarDays);
        waitFor("the marks", () -> cell(grid, TODAY).findViewById(R.id.is_noted).getVisibility() == View.VISIBLE
                && cell(grid, TODAY).findViewById(R.id.tv_date).getBackground() != null);
        // Passing today's marked cell as convertView makes the adapter reuse it for another day;
        // the reused view must look exactly like a freshly drawn cell for that day, with no
        // marker, circle or style carried over.
        View reused = grid.getAdapter().getView(position(grid, otherDay()), cell(grid, TODAY), grid);
        assertEquals(looks(cell(grid, otherDay())), looks(reused));
    }

    /** What a cell shows: its day, marker, circle, colour, weight and underline. */
    private static String looks(View cell) {
        TextView day = cell.findViewById(R.id.tv_date);
        // Text, marker visibility, background, colour, bold and underline are joined into one
        // string, so a single assertEquals compares them all and shows every difference at once.
        return day.getText() + " noted=" + cell.findViewById(R.id.is_noted).getVisibility() + " circle=" + day.getBackground()
                + " colour=" + day.getCurrentTextColor() + " bold=" + (day.getTypeface() != null && day.getTypeface().isBold())
                + " underline=" + ((day.getPaintFlags() & android.graphics.Paint.UNDERLINE_TEXT_FLAG) != 0);
    }

    /** The answers for a day or a month left meanwhile land before the new one's. */
    @Test
    public void aDayOrMonthLeftBeforeItsAnswerLeavesNoTrace() throws Exception {
        User user = signIn("calendar-quick@example.com");
        addNote(user, "N1", TODAY);
        addNote(user, "N2", otherDay());
        Calendar next = Calendar.getInstance();
        // Setting day 1 before adding a month avoids the clamp, so next is always the first day of
        // the following month.
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        String nextFirst = DAY.format(next.getTime()); // always among the last cells of this month's grid
        // Next month's first day gets a note and a level, so its cell in this month's grid would
        // show a marker or circle if next month's marks were applied here.
        addNote(user, "N3", nextFirst);
        APIClient.getUserService().updateDailyGanLevel(Utils.getTokenFromShared(context()), user.getUser_id(), 60, 40, nextFirst).execute();
        GanDashboard dash = calendar(user).get();
        GridView grid = dash.findViewById(R.id.calendarDays);
        RecyclerView notes = dash.findViewById(R.id.noteRecycler);
        waitFor("today's note", () -> notes.getChildCount() == 1);

        // Tapping otherDay and then today, waiting after each until the calls finish, queues both
        // answers on the main thread before idling runs them in order.
        tap(grid, otherDay());
        answered();
        tap(grid, TODAY);
        answered();
        shadowOf(Looper.getMainLooper()).idle();
        // Today's single note must be the only item, so the answer for the day left did not
        // replace or extend it.
        assertEquals(1, notes.getAdapter().getItemCount());
        assertTrue(screen(dash).contains("Sea walk"));

        // The same is done for months: next, then back, with both answers queued before idling.
        dash.findViewById(R.id.nextMonth).performClick();
        answered();
        dash.findViewById(R.id.prevMonth).performClick();
        answered();
        shadowOf(Looper.getMainLooper()).idle();
        // Today keeps its marker, while next month's first day shows neither marker nor circle in
        // this month's grid.
        assertEquals(View.VISIBLE, cell(grid, TODAY).findViewById(R.id.is_noted).getVisibility());
        assertEquals(View.GONE, cell(grid, nextFirst).findViewById(R.id.is_noted).getVisibility());
        assertNull(cell(grid, nextFirst).findViewById(R.id.tv_date).getBackground());
    }

    /** A 3xx without a Location is final at once (a 5xx comes to the same branch after the retries). */
    @Test
    public void anUnsuccessfulAnswerOrNoTokenHidesTheOverlayAndSaysSo() throws Exception {
        User user = signIn("calendar-fail@example.com");
        GanDashboard dash = calendar(user).get();
        // The refusal is set after the dashboard has loaded, so only the tapped day's request is
        // refused.
        backend().failNext("retrieveNotesByDate.php", 300);
        tap(dash.findViewById(R.id.calendarDays), otherDay());
        // The failed load ends with the empty-notes view shown and the loading indicator hidden.
        waitFor("no notes", () -> dash.findViewById(R.id.noNotes).getVisibility() == View.VISIBLE
                && dash.findViewById(R.id.loadingNote).getVisibility() == View.GONE);

        // CreateUserNote is built directly, with a date extra written as day, full month name and
        // year.
        CreateUserNote create = Robolectric.buildActivity(CreateUserNote.class, new Intent(context(), CreateUserNote.class)
                .putExtra("user", user).putExtra("date", new SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(new Date()))).setup().get();
        ((EditText) create.findViewById(R.id.note_content)).setText("By the sea");
        String jwt = Utils.getTokenFromShared(context());
        context().getSharedPreferences("LOGIN", 0).edit().remove("jwt").commit();
        // With the jwt removed, saving must end in the Invalid Token message.
        save(create, R.id.create_note_button, R.id.loading_layout, "Invalid Token");
        context().getSharedPreferences("LOGIN", 0).edit().putString("jwt", jwt).commit();
        // With the token restored, the token check itself is refused next, and then the add
        // request; each failure has its own message.
        backend().failNext("validateJWT.php", 300);
        save(create, R.id.create_note_button, R.id.loading_layout, "Verify JWT Failure: 300");
        backend().failNext("addUserNote.php", 300);
        // The note_server_error text is followed directly by the status code.
        save(create, R.id.create_note_button, R.id.loading_layout, context().getString(R.string.note_server_error) + 300);
        // None of these failures closes the screen.
        assertFalse(create.isFinishing());

        addNote(user, "N4", TODAY);
        // The note is given in the encoded form the server stores, matching what the editor
        // receives from the list.
        Intent note = new Intent(context(), EditUserNote.class).putExtra("note", new Note(user.getUser_id(), "N4", "Sea+walk", "By+the+sea", TODAY));
        // The jwt is removed before the editor is built, so the update ends in update_failed with
        // overlay include3 hidden.
        context().getSharedPreferences("LOGIN", 0).edit().remove("jwt").commit();
        EditUserNote edit = Robolectric.buildActivity(EditUserNote.class, note).setup().get();
        ((EditText) edit.findViewById(R.id.edit_project_note_content_mine)).setText("A long walk");
        save(edit, R.id.edit_new_note_button_mine, R.id.include3, context().getString(R.string.update_failed));
        context().getSharedPreferences("LOGIN", 0).edit().putString("jwt", jwt).commit();
        // A fresh editor is built once the token is back, for the refused update and delete.
        edit = Robolectric.buildActivity(EditUserNote.class, note).setup().get();
        ((EditText) edit.findViewById(R.id.edit_project_note_content_mine)).setText("A long walk");
        backend().failNext("updateUserNote.php", 300);
        save(edit, R.id.edit_new_note_button_mine, R.id.include3, context().getString(R.string.edit_note_call_failure) + 300);
        backend().failNext("deleteUserNote.php", 300);
        edit.findViewById(R.id.delete_mine_note).performClick();
        // The delete confirmation's yes goes through the dialog form of save; this message joins
        // text and code with a space.
        save((AlertDialog) ShadowDialog.getLatestDialog(), edit, R.id.include3, "Delete Note Call Failure 300");
        // After every refusal, the stored content is still the original.
        assertEquals("By+the+sea", backend.note(user.getUser_id(), "N4").get("note_content"));
    }

    /** Arabic shows Arabic-Indic digits; the server still gets yyyy-MM-dd in 0-9. */
    @Test
    public void notesGoToTheServerWithWesternDigitDatesInAnyLanguage() throws Exception {
        User user = signIn("calendar-arabic@example.com");
        addNote(user, "N5", TODAY);
        Locale before = Locale.getDefault();
        // The default locale becomes Arabic for the screens and is restored in finally, so later
        // tests see the original.
        Locale.setDefault(new Locale("ar"));
        try {
            GanDashboard dash = calendar(user).get();
            waitFor("today's note", () -> screen(dash).contains("Sea walk"));
            GridView grid = dash.findViewById(R.id.calendarDays);
            waitFor("today's note marker", () -> cell(grid, TODAY).findViewById(R.id.is_noted).getVisibility() == View.VISIBLE);

            CreateUserNote create = Robolectric.buildActivity(CreateUserNote.class, new Intent(context(), CreateUserNote.class)
                    .putExtra("user", user).putExtra("date", new SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(new Date()))).setup().get();
            ((EditText) create.findViewById(R.id.note_content)).setText("Shells");
            create.findViewById(R.id.create_note_button).performClick();
            waitFor("the note to be saved", create::isFinishing);
            // The result carries the saved date as yyyy-MM-dd in Western digits, equal to TODAY,
            // even though the date extra was formatted in Arabic.
            assertEquals(TODAY, shadowOf(create).getResultIntent().getStringExtra("date"));

            EditUserNote edit = Robolectric.buildActivity(EditUserNote.class, new Intent(context(), EditUserNote.class)
                    .putExtra("note", new Note(user.getUser_id(), "N5", "Sea+walk", "By+the+sea", TODAY))).setup().get();
            ((EditText) edit.findViewById(R.id.edit_project_note_content_mine)).setText("A long walk");
            edit.findViewById(R.id.edit_new_note_button_mine).performClick();
            waitFor("the update", edit::isFinishing);
            // The backend stores the same yyyy-MM-dd date for the edited note.
            assertEquals(TODAY, backend.note(user.getUser_id(), "N5").get("note_date"));
        } finally {
            Locale.setDefault(before);
        }
    }

    /** A note as CreateUserNote sends it: URL-encoded title and content. */
    private static void addNote(User user, String id, String date) throws Exception {
        // The backend replies with the string "true" on success, so a note that failed to store
        // stops the test here.
        assertEquals("true", APIClient.getUserService().addUserNote(user.getUser_id(), id, "Sea+walk", "By+the+sea", date).execute().body());
    }

    /** The dashboard on its calendar tab, with today's notes loaded. */
    private static ActivityController<GanDashboard> calendar(User user) {
        ActivityController<GanDashboard> dash = Robolectric.buildActivity(GanDashboard.class,
                new Intent(context(), GanDashboard.class).putExtra("user", user)).setup();
        ((BottomNavigationView) dash.get().findViewById(R.id.gan_bottom_nav)).setSelectedItemId(R.id.gan_settings);
        // The hidden loadingNote indicator marks today's notes as loaded.
        waitFor("the calendar", () -> dash.get().findViewById(R.id.loadingNote).getVisibility() == View.GONE);
        return dash;
    }

    /** Hands the finished screen's result back to the one that launched it, which comes to the front again. */
    private static void returnTo(ActivityController<? extends Activity> host, ShadowActivity.IntentForResult launch, Activity done) {
        // receiveResult delivers the finished screen's result code and intent against the original
        // request intent.
        shadowOf(host.get()).receiveResult(launch.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        // Restart, start and resume run the lifecycle as if the launching screen came back to the
        // front.
        host.restart().start().resume();
    }

    /** A day of this month other than today. */
    private static String otherDay() {
        Calendar day = Calendar.getInstance();
        // Day 1, unless today is the 1st, in which case day 2: on the 15th it gives the 1st, and
        // on the 1st it gives the 2nd.
        day.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        return DAY.format(day.getTime());
    }

    private static int position(GridView grid, String day) {
        // The adapter's items are Dates, each formatted with DAY and compared; the first match
        // wins.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (DAY.format((Date) grid.getAdapter().getItem(i)).equals(day)) return i;
        // A day missing from the grid fails the test instead of yielding -1.
        throw new AssertionError(day + " is not in the grid");
    }

    /** The grid cell of a day as the calendar's adapter draws it. */
    private static View cell(GridView grid, String day) {
        // A null convertView makes the adapter draw a new view from its current data, not a
        // recycled child.
        return grid.getAdapter().getView(position(grid, day), null, grid);
    }

    private static void tap(GridView grid, String day) {
        int position = position(grid, day);
        // performItemClick calls the grid's item click listener as a tap would, passing the
        // position as the id as well.
        grid.performItemClick(cell(grid, day), position, position);
    }

    /** Waits until every request sent has been answered, leaving the answers queued on the main thread. */
    private static void answered() throws InterruptedException {
        // The app's Retrofit call factory is cast to OkHttpClient to reach its dispatcher, which
        // counts the calls still running.
        Dispatcher calls = ((OkHttpClient) APIClient.getRetrofit().callFactory()).dispatcher();
        long end = System.currentTimeMillis() + 15000;
        // Polls every 20 ms for up to 15 seconds; at zero, the answers may be posted to the main
        // looper but not yet run, since it is not idled here.
        while (calls.runningCallsCount() > 0) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for the answers");
            Thread.sleep(20);
        }
    }

    /** A tap on save (or a dialog's yes) that ends in this message, with the overlay gone again. */
    private static void save(Activity screen, int button, int overlay, String message) {
        screen.findViewById(button).performClick();
        shownAndUncovered(message, screen, overlay);
    }

    private static void save(AlertDialog dialog, Activity screen, int overlay, String message) {
        // The dialog's positive button is the tap here, and the overlay checked is on the screen
        // behind the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shownAndUncovered(message, screen, overlay);
    }
}
