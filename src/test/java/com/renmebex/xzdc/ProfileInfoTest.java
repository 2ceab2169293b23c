/*
 * Walks the "My profile" screen: Home's profile card opens ProfileInfo, and each row opens an
 * editor started for a result. The helpers share state through fields and must run in order.
 * open() sets home and info. edit() needs info, then stores the request it started. saved() needs
 * that request to hand the editor's result back to ProfileInfo. Each check reads both the server's
 * stored row and ProfileInfo's text after the result arrives.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.renmebex.xzdc.models.User;

/** Jobs 33-36: the profile's "My profile" and its editors. */
public class ProfileInfoTest extends ProfileJobsBase {

    /**
     * Set by open(); later tests pause and resume it to refresh the profile tab.
     */
    private ActivityController<Home> home;
    private ActivityController<ProfileInfo> info;
    /**
     * Overwritten by every edit() call, so saved() always returns the result for the most recent
     * editor.
     */
    private Intent request;

    private ProfileInfo open(User user) {
        home = home(user);
        tap(profile(home.get()).getView().findViewById(R.id.profile));
        // ProfileInfo is built from the intent Home recorded for the tap, so it receives whatever
        // extras Home attached.
        info = Robolectric.buildActivity(ProfileInfo.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        return info.get();
    }

    private <T extends Activity> T edit(int card, Class<T> editor) {
        tap(info.get().findViewById(card));
        // The editors are started for a result. The request is kept because receiveResult matches
        // the result to this exact intent.
        request = shadowOf(info.get()).getNextStartedActivityForResult().intent;
        assertEquals(editor.getName(), request.getComponent().getClassName());
        // Checking the class first makes a wrong card fail here, rather than during a later cast
        // or lookup.
        return Robolectric.buildActivity(editor, request).setup().get();
    }

    private void saved(Activity editor) {
        // The editor finishes itself once the server accepts the save. Waiting for that guarantees
        // its result code and intent are set before returnTo reads them.
        waitFor("the editor to close", editor::isFinishing);
        returnTo(info, request, editor);
    }

    private String shown(int id) {
        return ((TextView) info.get().findViewById(id)).getText().toString();
    }

    @Test
    public void editsTheDisplayName() {
        User user = signIn("info1@profile.example");
        open(user);
        EditInfo editor = edit(R.id.edit_display_name, EditInfo.class);
        assertEquals(editor.getString(R.string.hint_display_name), ((TextView) editor.findViewById(R.id.toolbar_title)).getText().toString());
        // A name of only spaces counts as empty: the editor shows the error toast and stays open.
        type(editor, R.id.edit_text, "   ");
        tap(editor.findViewById(R.id.submitBtn));
        assertEquals(editor.getString(R.string.error_edittext), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        // Surrounding spaces are dropped, so " Annie " is stored and shown as "Annie".
        type(editor, R.id.edit_text, " Annie ");
        tap(editor.findViewById(R.id.submitBtn));
        saved(editor);
        assertEquals("Annie", backend.user(user.getUser_id()).get("displayname"));
        assertEquals("Annie", shown(R.id.txt_display_name));
        // A pause and resume makes the profile tab show the new name in its header, as it would
        // after returning to Home.
        home.pause().resume();
        assertEquals("Annie", ((TextView) profile(home.get()).getView().findViewById(R.id.display_name)).getText().toString());
    }

    @Test
    public void editsTheBirthdate() {
        User user = signIn("info2@profile.example");
        open(user);
        EditBirthdate editor = edit(R.id.edit_date_birth, EditBirthdate.class);
        // Save stays disabled until a date is chosen. tap() asserts the view is enabled, so
        // tapping save too early would fail the test.
        assertFalse(editor.findViewById(R.id.birthdate_save_button).isEnabled());
        tap(editor.findViewById(R.id.birthdate));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so (1990, 2, 5) is the fifth of March. It is stored
        // and shown as "1990-3-5", without zero padding.
        picker.updateDate(1990, 2, 5);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        tap(editor.findViewById(R.id.birthdate_save_button));
        saved(editor);
        assertEquals("1990-3-5", backend.user(user.getUser_id()).get("birthdate"));
        assertEquals("1990-3-5", shown(R.id.txt_date_birth));
    }

    @Test
    public void editsTheGender() {
        User user = signIn("info3@profile.example");
        open(user);
        EditGender editor = edit(R.id.edit_gender, EditGender.class);
        assertFalse(editor.findViewById(R.id.gender_save_button).isEnabled());
        tap(editor.findViewById(R.id.radio_male));
        tap(editor.findViewById(R.id.gender_save_button));
        saved(editor);
        // The male choice is stored as the integer 1 but shown as the profile_male string.
        assertEquals(1, backend.user(user.getUser_id()).get("gender"));
        assertEquals(editor.getString(R.string.profile_male), shown(R.id.txt_gender));
    }

    @Test
    public void editsTheCountry() {
        User user = signIn("info4@profile.example");
        open(user);
        EditCountry editor = edit(R.id.edit_country, EditCountry.class);
        Spinner countries = editor.findViewById(R.id.country_list);
        // The spinner opens on the user's current country, and save stays disabled until the
        // selection changes.
        assertEquals("Singapore", countries.getSelectedItem().toString());
        assertFalse(editor.findViewById(R.id.save_button).isEnabled());
        // The item is found by its label. The selection listener runs on the looper, hence the
        // wait for the button to enable.
        for (int i = 0; i < countries.getCount(); i++)
            if (countries.getItemAtPosition(i).toString().equals("Malaysia")) countries.setSelection(i);
        waitFor("the choice", () -> editor.findViewById(R.id.save_button).isEnabled());
        tap(editor.findViewById(R.id.save_button));
        saved(editor);
        // The country is stored and shown as its code "MY", not its name.
        assertEquals("MY", backend.user(user.getUser_id()).get("country"));
        assertEquals("MY", shown(R.id.txt_country));
    }

    @Test
    public void aSaveAnsweredWithAnErrorStatusLeavesEachEditorUsable() {
        // refused() leaves each editor open and never calls saved(), so ProfileInfo stays the
        // launcher and each edit() replaces request. The overlay ids and messages differ per
        // editor: EditInfo uses loading_overlay and includes the status code.
        open(signIn("info5@profile.example"));
        EditInfo name = edit(R.id.edit_display_name, EditInfo.class);
        type(name, R.id.edit_text, "Annie");
        refused(name, "updateUserInfo.php", R.id.submitBtn, R.id.loading_overlay, "Update User Info Failure: 500");

        EditBirthdate birthdate = edit(R.id.edit_date_birth, EditBirthdate.class);
        // Text set directly on the birthdate field is enough for tap()'s enabled check on the save
        // button to pass, so the picker is skipped here.
        type(birthdate, R.id.birthdate, "1990-3-5");
        refused(birthdate, "updateUserBirthdate.php", R.id.birthdate_save_button, R.id.progress_overlay, "Update Birthdate Failed.");

        EditGender gender = edit(R.id.edit_gender, EditGender.class);
        tap(gender.findViewById(R.id.radio_male));
        refused(gender, "updateUserGender.php", R.id.gender_save_button, R.id.progress_overlay, "Update Gender Failed.");

        EditCountry country = edit(R.id.edit_country, EditCountry.class);
        Spinner countries = country.findViewById(R.id.country_list);
        for (int i = 0; i < countries.getCount(); i++)
            if (countries.getItemAtPosition(i).toString().equals("Malaysia")) countries.setSelection(i);
        waitFor("the choice", () -> country.findViewById(R.id.save_button).isEnabled());
        refused(country, "updateUserCountry.php", R.id.save_button, R.id.progress_overlay, "Update User Country Failure: 500");
    }
}
