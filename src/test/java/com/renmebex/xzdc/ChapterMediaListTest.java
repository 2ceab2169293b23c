/*
 * Opens ChapterMediaList either from a chapter row on Home or directly with the first chapter
 * fetched from the API, then taps a video to open PreviewMedia. With a bought key, the preview
 * offers to view the video and shows the key's expiry. With a key the server rejects, the stored
 * key is removed and the preview offers to unlock with keys instead. A refused video list shows
 * the error layout in place of the progress bar.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;
import com.renmebex.xzdc.viewers.PreviewMedia;

/** Job 16: a chapter's videos (ChapterMediaList) and the key check before PreviewMedia. */
public class ChapterMediaListTest extends HomeTestBase {

    @Test
    public void aChaptersVideosOpenThePreviewWithTheKeysExpiry() {
        User user = signIn("chapter16@example.com");
        // Only one key is bought, so which preview the test reaches depends on the row tapped
        // below.
        buyKey(user, "V102");
        Home home = home(user).get();
        RecyclerView chapters = home.findViewById(R.id.video_list);
        waitFor("the chapters", () -> chapters.getChildCount() > 0);
        // The chapter row is found by its title and tapped; the next activity Home starts must be
        // ChapterMediaList.
        row(chapters, "First Steps").performClick();
        ChapterMediaList list = next(home, ChapterMediaList.class);
        RecyclerView grid = list.findViewById(R.id.recyclerMediaList);
        // Exactly two videos must be drawn before the grid is inspected.
        waitFor("the chapter's videos", () -> grid.getChildCount() == 2);
        // The videos are laid out two per row.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertTrue(screen(list).contains("A Calm Morning"));

        row(grid, "Listening Well").performClick();
        PreviewMedia preview = next(list, PreviewMedia.class);
        String screen = screen(preview);
        // With a valid key, the preview offers to view the video and never to unlock it.
        assertTrue(screen, screen.contains("Listening Well") && screen.contains(preview.getString(R.string.view_media)));
        assertFalse(screen, screen.contains(preview.getString(R.string.unlock_with_keys)));
        // The expiry is printed as yyyy-MM-dd HH:mm:ss; only its shape is checked, because the
        // value depends on when the key was bought.
        assertTrue(text(preview, R.id.show_media_preview_expiryDate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void aKeyTheServerRejectsIsDroppedAndThePreviewAsksForKeys() throws Exception {
        signIn("chapter16b@example.com");
        // A key the server does not accept is saved locally for V101 before the list opens.
        Utils.savePurchaseKey(context(), "V101", "NOT-A-KEY");
        Intent intent = new Intent(context(), ChapterMediaList.class)
                .putExtra("chapter", APIClient.getUserService().retrieveChapterList("en").execute().body().get(0));
        ChapterMediaList list = open(ChapterMediaList.class, intent).get();
        RecyclerView grid = list.findViewById(R.id.recyclerMediaList);
        waitFor("the chapter's videos", () -> grid.getChildCount() == 2);
        row(grid, "A Calm Morning").performClick();
        PreviewMedia preview = next(list, PreviewMedia.class);
        // Reaching the preview must have dropped the rejected key from storage, so getPurchaseKey
        // now returns null.
        assertNull(Utils.getPurchaseKey(context(), "V101"));
        String screen = screen(preview);
        assertTrue(screen, screen.contains(preview.getString(R.string.unlock_with_keys)));
        assertFalse("a preview without a key offers to watch:\n" + screen, screen.contains(preview.getString(R.string.view_media)));
    }

    @Test
    public void aRefusedChapterListShowsTheErrorView() throws Exception {
        // Only the video list path is refused, so the chapter fetch below still succeeds.
        backend().failNext("retrieveVideoListByChapter.php", 500);
        Intent intent = new Intent(context(), ChapterMediaList.class)
                .putExtra("chapter", APIClient.getUserService().retrieveChapterList("en").execute().body().get(0));
        ChapterMediaList list = open(ChapterMediaList.class, intent).get();
        waitFor("the refusal", () -> list.findViewById(R.id.ll_media_error).getVisibility() == View.VISIBLE);
        // The progress bar is hidden whenever the error layout shows, and the toast names the HTTP
        // failure.
        assertEquals(View.GONE, list.findViewById(R.id.pb_media).getVisibility());
        assertEquals("Retrieve Media List Failure: HTTP 500 Internal Server Error", ShadowToast.getTextOfLatestToast());
    }
}
