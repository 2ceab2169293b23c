/*
 * Drives the likes list under Robolectric against the test base's backend. Each test signs a user
 * in, adds likes through the app's own Retrofit user service and opens the list with the intent
 * fromProfile builds for the likes entry. It then reads the rows only after loading has ended. The
 * tests cover row order, what a tap on each kind of row opens, removal through a row's popup menu,
 * the empty state, a refused load, and a row that ignores taps while its removal is still pending.
 */
package com.renmebex.xzdc.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import com.renmebex.xzdc.ProfileJobsBase;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.Media;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.viewers.PreviewMedia;
import com.renmebex.xzdc.viewers.VideoViewer;

/** Job 31: the media the user liked, from the profile's "My likes". */
public class LikesListTest extends ProfileJobsBase {

    /**
     * Waits until the progress bar is GONE before returning, so callers read rows only after the
     * list has finished loading.
     */
    private LikesList open(User user) {
        LikesList likes = Robolectric.buildActivity(LikesList.class, fromProfile(user, R.id.likes)).setup().get();
        waitFor("the likes", () -> likes.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return likes;
    }

    @Test
    public void listsOpensAndRemovesLikedMedia() throws IOException {
        User user = signIn("likes1@profile.example");
        // The likes are made through the app's service before the list opens, so the first load
        // already contains both of them.
        APIClient.getUserService().updateLikeStatus(user.getUser_id(), "S101", "short_video").execute();
        APIClient.getUserService().updateLikeStatus(user.getUser_id(), "V101", "video").execute();
        LikesList likes = open(user);
        RecyclerView list = likes.findViewById(R.id.likes_recycler);
        // The short video is listed first and the video second, in the order the likes were made;
        // as the expected string shows, screen gives one newline-ended line per row.
        assertEquals("One Minute Smile\nA Calm Morning\n", screen(list));

        // A short-video row opens VideoViewer, while the video row below opens PreviewMedia; the
        // media id check ties that intent to the tapped row.
        tap(row(list, "One Minute Smile"));
        assertEquals(VideoViewer.class.getName(), shadowOf(likes).getNextStartedActivity().getComponent().getClassName());
        tap(row(list, "A Calm Morning"));
        Intent preview = shadowOf(likes).getNextStartedActivity();
        assertEquals(PreviewMedia.class.getName(), preview.getComponent().getClassName());
        assertEquals("V101", preview.<Media>getParcelableExtra("media").getMediaID());

        // The remove item is sent straight to the popup's click listener, just as a user's choice
        // from the menu would be.
        tap(row(list, "One Minute Smile").findViewById(R.id.like_video_menu));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.remove));
        // Removal finishes asynchronously, so the test waits for the backend to drop the like and
        // then settles before reading the redrawn list; the other like must stay recorded.
        waitFor("the stand-in to drop the like", () -> !backend.liked(user.getUser_id(), "S101"));
        settle();
        assertEquals("A Calm Morning\n", screen(list));
        assertTrue(backend.liked(user.getUser_id(), "V101"));
    }

    @Test
    public void noLikesShowsNoContent() {
        LikesList likes = open(signIn("likes2@profile.example"));
        // The screen text is the assertion message, so a failure shows what was displayed instead
        // of the no-content string.
        assertTrue(screen(likes), screen(likes).contains(likes.getString(R.string.no_content)));
    }

    @Test
    public void aRefusedListTakesTheLoadingScreenDownAndSaysSo() {
        User user = signIn("likes3@profile.example");
        Intent intent = fromProfile(user, R.id.likes);
        // The refusal is armed before the activity is built, so it is the very first load of the
        // list that gets the 500.
        backend.failNext("getUserLikeList.php", 500);
        LikesList list = Robolectric.buildActivity(LikesList.class, intent).setup().get();
        // The toast carries the HTTP status line of the refusal; once it shows, the loading screen
        // must be hidden rather than left up.
        waitFor("the refusal", () -> "Retrieve Likes List Failure: HTTP 500 Internal Server Error".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertEquals(View.GONE, list.findViewById(R.id.loading_screen).getVisibility());
    }

    @Test
    public void aTapOnARowGoingOutOpensNothing() throws IOException {
        User user = signIn("likes-going@profile.example");
        APIClient.getUserService().updateLikeStatus(user.getUser_id(), "S101", "short_video").execute();
        LikesList likes = open(user);
        RecyclerView list = likes.findViewById(R.id.likes_recycler);
        View row = row(list, "One Minute Smile");
        tap(row.findViewById(R.id.like_video_menu));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.remove));
        // Right after remove, the row is still attached while the server request runs; in that
        // state a tap starts no activity and its menu button opens no new popup, so the latest
        // popup is still the first one.
        assertSame("the row is still there, going out", list, row.getParent());
        row.performClick();
        assertNull(shadowOf(likes).getNextStartedActivity());
        row.findViewById(R.id.like_video_menu).performClick();
        assertSame("no menu for a row going out", menu, ShadowPopupMenu.getLatestPopupMenu());
        // Waits for the backend to drop the like, so the test ends only once the removal request
        // has completed.
        waitFor("the stand-in to drop the like", () -> !backend.liked(user.getUser_id(), "S101"));
    }
}
