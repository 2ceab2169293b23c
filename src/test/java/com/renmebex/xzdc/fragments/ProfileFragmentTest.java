package com.renmebex.xzdc.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.renmebex.xzdc.ProfileJobsBase;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.User;

/** Job 37: the status line under the user's name. */
public class ProfileFragmentTest extends ProfileJobsBase {

    private String status(User user) {
        return ((TextView) profile(home(user).get()).getView().findViewById(R.id.user_status)).getText().toString();
    }

    @Test
    public void setsTheStatus() {
        User user = signIn("status1@profile.example");
        tap(profile(home(user).get()).getView().findViewById(R.id.user_status_layout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(dialog.getContext().getString(R.string.set_status), ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        ((TextView) dialog.findViewById(R.id.updated_value)).setText("  Feeling calm ");
        tap(dialog.findViewById(R.id.btn_save_changes));
        assertEquals("Feeling calm", status(user));
    }
}
