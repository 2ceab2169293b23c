/*
 * Tests the favourites list opened from the profile. Favourites are added through the API before
 * FavouritesList is launched, and each test waits for the progress bar to hide before reading
 * rows. Removal goes through each row's popup menu, whose item listener is called directly through
 * its shadow. The last test checks that a row being removed, while still attached to the list,
 * ignores taps and opens no second menu.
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
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.viewers.PreviewMedia;

/** Job 32: the user's favourites, from the profile's "My favourites". */
public class FavouritesListTest extends ProfileJobsBase {

    @Test
    public void listsOpensAndRemovesFavourites() throws IOException {
        User user = signIn("favourites1@profile.example");
        // Two favourites of different types; the list below shows them by title in this order.
        APIClient.getUserService().updateFavouriteStatus(user.getUser_id(), "V201", "video").execute();
        APIClient.getUserService().updateFavouriteStatus(user.getUser_id(), "S102", "short_video").execute();
        FavouritesList favourites = Robolectric.buildActivity(FavouritesList.class, fromProfile(user, R.id.favourites)).setup().get();
        waitFor("the favourites", () -> favourites.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        RecyclerView list = favourites.findViewById(R.id.favourites_recycler);
        assertEquals("Small Kindness\nDeep Breath\n", screen(list));

        tap(row(list, "Small Kindness"));
        // Tapping a row opens PreviewMedia for that favourite.
        assertEquals(PreviewMedia.class.getName(), shadowOf(favourites).getNextStartedActivity().getComponent().getClassName());

        tap(row(list, "Small Kindness").findViewById(R.id.favPopup));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu item is not clicked on screen; its listener is called with the remove item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.remove_fav_opt));
        // The backend drop is awaited first, then settle lets the list update before it is read.
        waitFor("the stand-in to drop the favourite", () -> !backend.favourite(user.getUser_id(), "V201"));
        settle();
        assertEquals("Deep Breath\n", screen(list));
        // Only the chosen favourite is removed; the other stays on the backend.
        assertTrue(backend.favourite(user.getUser_id(), "S102"));
    }

    @Test
    public void aRefusedListTakesTheLoadingScreenDownAndSaysSo() {
        User user = signIn("favourites2@profile.example");
        Intent intent = fromProfile(user, R.id.favourites);
        // Only the first list request fails, with status 500, and the toast carries the HTTP
        // status text.
        backend.failNext("getUserFavouriteList.php", 500);
        FavouritesList list = Robolectric.buildActivity(FavouritesList.class, intent).setup().get();
        waitFor("the refusal", () -> "Retrieve Favourites List Failure: HTTP 500 Internal Server Error".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        // The loading screen, a view separate from the progress bar, must be hidden even though
        // the list failed.
        assertEquals(View.GONE, list.findViewById(R.id.loading_screen).getVisibility());
    }

    @Test
    public void aTapOnARowGoingOutOpensNothing() throws IOException {
        User user = signIn("favourites-going@profile.example");
        APIClient.getUserService().updateFavouriteStatus(user.getUser_id(), "V201", "video").execute();
        FavouritesList favourites = Robolectric.buildActivity(FavouritesList.class, fromProfile(user, R.id.favourites)).setup().get();
        waitFor("the favourites", () -> favourites.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        RecyclerView list = favourites.findViewById(R.id.favourites_recycler);
        View row = row(list, "Small Kindness");
        tap(row.findViewById(R.id.favPopup));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.remove_fav_opt));
        // Right after removal the row is still attached to the list, which is the state this test
        // needs.
        assertSame("the row is still there, going out", list, row.getParent());
        row.performClick();
        // A null next activity shows the tap started nothing.
        assertNull(shadowOf(favourites).getNextStartedActivity());
        row.findViewById(R.id.favPopup).performClick();
        // The latest popup is still the same object, so no new menu was made.
        assertSame("no menu for a row going out", menu, ShadowPopupMenu.getLatestPopupMenu());
        // The wait lets the removal finish on the backend before the test ends.
        waitFor("the stand-in to drop the favourite", () -> !backend.favourite(user.getUser_id(), "V201"));
    }
}
