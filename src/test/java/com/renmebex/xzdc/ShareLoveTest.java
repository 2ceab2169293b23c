/*
 * Covers HomeFragment's flower button, which opens ShareLove only once the user has a paid order,
 * and ShareLove's copy and share buttons. A paid order is created through the API before Home
 * opens. The test then waits for Home to record the purchase flag in preferences. Without a
 * purchase, the flower shows a snackbar whose action starts TopUp.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;

/** Job 44: HomeFragment's flower opens ShareLove only after a purchase; copy and share the referral code. */
public class ShareLoveTest extends AppTestBase {

    @Test
    public void afterATopUpTheCodeIsCopiedAndShared() throws Exception {
        User user = signIn("share@example.com");
        // nanoTime keeps the order id unique across tests sharing the same server.
        String order = "SHARE-" + System.nanoTime();
        APIClient.getUserService().createGKOrder(Utils.getTokenFromShared(context()), user.getUser_id(),
                "XZDC keys x10", order, 1000, 10, "SGD").execute();
        // The order is marked paid only after it is created, so Home's purchase check finds a paid
        // order.
        backend.markOrderPaid(order);
        Home home = home(user);
        // Home fetches the purchase state asynchronously; the flower's behaviour depends on it, so
        // the test waits until the flag reads true.
        waitFor("the purchase record", () -> Utils.getUserPurchaseRecord(context()));
        home.findViewById(R.id.flower).performClick();
        ShareLove share = Robolectric.buildActivity(ShareLove.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The code shown must be the referral stored in the server's user row.
        String code = (String) backend.user(user.getUser_id()).get("referral");
        assertTrue(screen(share), screen(share).contains(code));

        share.findViewById(R.id.codeCopy).performClick();
        assertEquals(share.getString(R.string.copied_to_clip_toast), ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        share.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT; the message is read from that inner
        // intent.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(share.getString(R.string.invitation_message_share_1) + code));
    }

    @Test
    public void withoutAPurchaseTheSnackbarLeadsToTopUp() {
        Home home = home(signIn("share-none@example.com"));
        // This waits only until the key exists, since its value here means no purchase.
        waitFor("the purchase record", () -> context().getSharedPreferences("USER", 0).contains("purchase"));
        home.findViewById(R.id.flower).performClick();
        // The tap starts nothing; it only shows the snackbar.
        assertNull(shadowOf(home).getNextStartedActivity());
        waitFor("the snackbar", () -> home.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals(home.getString(R.string.not_subscribed_alert),
                ((TextView) home.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        home.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(TopUp.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Home as Landing opens it for the signed-in user. */
    private static Home home(User user) {
        return Robolectric.buildActivity(Home.class, homeIntent(user)).setup().get();
    }
}
