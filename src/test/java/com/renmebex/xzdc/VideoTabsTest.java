/*
 * Opens the home page on a chosen tab and checks the video and short-video lists. It covers
 * loading, row taps that open PreviewMedia or VideoViewer, a key check that fails, and the error
 * views shown when both list endpoints refuse. The helper tab signs in, builds Home and selects a
 * tab by index: 1 for videos and 2 for short videos. Each test then waits for its RecyclerView to
 * gain rows before looking at them.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.renmebex.xzdc.util.Utils;
import com.renmebex.xzdc.viewers.PreviewMedia;
import com.renmebex.xzdc.viewers.VideoViewer;

/** Jobs 17 and 18: the video and short-video tabs of the home page. */
public class VideoTabsTest extends HomeTestBase {

    private static Home tab(String email, int position) {
        Home home = home(signIn(email)).get();
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(position).select();
        return home;
    }

    @Test
    public void theVideoTabListsChaptersWithTheirVideosAndOpensThePreview() {
        Home home = tab("videos17@example.com", 1);
        RecyclerView videos = home.findViewById(R.id.videoRV);
        waitFor("the video list", () -> videos.getChildCount() > 0);
        // Chapter headings appear among the video rows in capitals.
        assertTrue(screen(videos).contains("FIRST STEPS"));
        row(videos, "A Calm Morning").performClick();
        PreviewMedia preview = next(home, PreviewMedia.class);
        // A video with no stored key opens the preview, which offers unlocking with keys.
        assertTrue(screen(preview).contains(preview.getString(R.string.unlock_with_keys)));
    }

    @Test
    public void aKeyCheckTheServerCannotAnswerKeepsTheUserOnTheList() {
        Home home = tab("videos17b@example.com", 1);
        RecyclerView videos = home.findViewById(R.id.videoRV);
        waitFor("the video list", () -> videos.getChildCount() > 0);
        // A stored purchase key for V101 makes the tap check that key with the server, and the jwt
        // "expired" leaves that check without a usable answer. The user then sees
        // server_error_toast and no activity is started.
        Utils.savePurchaseKey(home, "V101", "SOME-KEY");
        home.getSharedPreferences("LOGIN", 0).edit().putString("jwt", "expired").commit();
        row(videos, "A Calm Morning").performClick();
        waitFor("the key check", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(home.getString(R.string.server_error_toast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void theShortVideoTabOpensTheViewerWithoutAKey() {
        Home home = tab("shorts18@example.com", 2);
        RecyclerView shorts = home.findViewById(R.id.shortVideoRecycler);
        // Exactly four short videos are expected, laid out in a grid of two columns.
        waitFor("the short videos", () -> shorts.getChildCount() == 4);
        assertEquals(2, ((GridLayoutManager) shorts.getLayoutManager()).getSpanCount());
        row(shorts, "Deep Breath").performClick();
        VideoViewer viewer = next(home, VideoViewer.class);
        assertEquals("Deep Breath", text(viewer, R.id.videoViewerTitle));
    }

    @Test
    public void refusedVideoListsShowTheirErrorViews() {
        // Both failures are queued before Home is built, so the first fetch of each list meets
        // them.
        backend().failNext("retrieveVideoList.php", 500);
        backend().failNext("retrieveShortVideoList.php", 500);
        Home home = tab("videos17c@example.com", 1);
        waitFor("the refusal", () -> home.findViewById(R.id.error_fetching_layout).getVisibility() == View.VISIBLE);
        // Once the error view shows, the video list's progress bar must be gone.
        assertEquals(View.GONE, home.findViewById(R.id.progresBar).getVisibility());
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // The null check covers the short-video tab's views not existing until that tab has been
        // selected.
        waitFor("the short videos' refusal", () -> home.findViewById(R.id.errorContent) != null
                && home.findViewById(R.id.errorContent).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.progress).getVisibility());
    }
}
