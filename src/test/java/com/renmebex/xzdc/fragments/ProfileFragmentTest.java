/*
 * Checks the status line under the profile's name, using Home and profile helpers from
 * ProfileJobsBase. Setting a status goes through a dialog, and the saved text must show under the
 * name with its outer spaces removed. A currency refresh that fails while Home is paused and
 * resumed must still hide the profile's progress overlay.
 */
package com.renmebex.xzdc.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.renmebex.xzdc.Home;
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

    @Test
    public void aRefusedCurrencyRefreshTakesTheOverlayDown() throws Exception {
        ActivityController<Home> home = home(signIn("status2@profile.example"));
        context().getSharedPreferences("GAN", 0).edit().putInt("done", 1).commit();
        // The currency endpoint fails while the block runs; pausing and resuming Home makes the
        // refresh that gets refused.
        failingEach("retrieveUserCurrency.php", () -> {
            home.pause().resume();
            waitFor("the refusal", () -> "Retrieve User Currency Failure: HTTP 500 Internal Server Error".equals(ShadowToast.getTextOfLatestToast()));
        });
        // The overlay is read only after remaining work is done, so the assertion sees its final
        // state.
        settle();
        assertEquals(View.GONE, profile(home.get()).getView().findViewById(R.id.progress_overlay).getVisibility());
    }
}
