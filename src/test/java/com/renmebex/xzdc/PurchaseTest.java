/*
 * Buys a video from PreviewMedia with one key and follows it through ProcessXZPurchase to
 * VideoViewer. It also covers a failing key request that is retried, and a user with no keys who
 * is sent to TopUp. HomeTestBase's next() builds whatever activity the previous one started. The
 * key balance is checked both on the server and in the local record.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.util.Utils;
import com.renmebex.xzdc.viewers.PreviewMedia;
import com.renmebex.xzdc.viewers.VideoViewer;

/** Job 19: buying a video with keys (PreviewMedia, ProcessXZPurchase). */
public class PurchaseTest extends HomeTestBase {

    private static PreviewMedia preview(String mediaId) {
        // The preview is opened with the Media that HomeTestBase's media() returns for this id.
        return open(PreviewMedia.class, new Intent(context(), PreviewMedia.class).putExtra("media", media(mediaId))).get();
    }

    @Test
    public void payTakesOneKeyStoresTheKeyAndOpensTheViewer() {
        User user = signIn("buy19@example.com");
        giveKeys(user, 2);
        PreviewMedia preview = preview("V201");
        preview.findViewById(R.id.show_media_preview_payBtn).performClick();
        ProcessXZPurchase process = next(preview, ProcessXZPurchase.class);
        VideoViewer viewer = next(process, VideoViewer.class);
        assertEquals("Small Kindness", text(viewer, R.id.videoViewerTitle));
        assertNotNull(Utils.getPurchaseKey(context(), "V201"));
        // Two keys minus the one spent leave 1, both in the server's currency row and in the
        // locally kept count.
        assertEquals(1, backend().currency(user.getUser_id()).get("xz_key"));
        assertEquals(1, Utils.getKeysRecord(context()));
    }

    @Test
    public void anErrorStatusForTheKeyShowsRetryWhichOpensTheViewer() {
        User user = signIn("buy19c@example.com");
        giveKeys(user, 2);
        PreviewMedia preview = preview("V201");
        preview.findViewById(R.id.show_media_preview_payBtn).performClick();
        // A one-element array lets the lambda assign the activity, since lambdas may only capture
        // effectively final locals.
        ProcessXZPurchase[] process = new ProcessXZPurchase[1];
        // Every key request fails while the block runs, so the failure panel and toast appear.
        // Once the block returns, the endpoint answers normally again.
        failingEach("getXZPurchaseKey.php", () -> {
            process[0] = next(preview, ProcessXZPurchase.class);
            waitFor("the retry panel", () -> process[0].findViewById(R.id.process_failed).isShown());
        });
        assertEquals(preview.getString(R.string.unable_to_process_request), ShadowToast.getTextOfLatestToast());
        // The retry runs after failingEach has ended, so the key request succeeds and the viewer
        // opens.
        process[0].findViewById(R.id.retry).performClick();
        assertEquals("Small Kindness", text(next(process[0], VideoViewer.class), R.id.videoViewerTitle));
    }

    @Test
    public void withoutKeysPayGivesTheNoticeAndOpensTopUp() {
        User user = signIn("buy19b@example.com");
        PreviewMedia preview = preview("V201");
        // With no keys, the preview does not offer the view_media label.
        assertFalse(screen(preview).contains(preview.getString(R.string.view_media)));
        preview.findViewById(R.id.show_media_preview_payBtn).performClick();
        assertEquals(preview.getString(R.string.insufficient_xz_keys_notice), ShadowToast.getTextOfLatestToast());
        assertEquals(TopUp.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        assertTrue(preview.isFinishing());
        // The failed purchase must not touch the balance, so it is still 0.
        assertEquals(0, backend().currency(user.getUser_id()).get("xz_key"));
    }
}
