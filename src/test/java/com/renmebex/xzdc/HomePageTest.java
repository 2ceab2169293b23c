/*
 * Drives the signed-in home screen against the test backend. One test waits for the short-video
 * list and the progress map, checks the titles, the key and flower counters and the slider that
 * turns on its own, then changes the level on the server and pulls to refresh. The other test
 * raises the account level to 4 and taps a map station that has no task there.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;
import com.renmebex.xzdc.viewers.VideoViewer;

/** Job 15: the home page (HomeFragment, MainFragment). */
public class HomePageTest extends HomeTestBase {

    @Test
    public void homeShowsTheStandInsListsCountsAndMapAndAPullReloadsThem() throws Exception {
        User user = signIn("home15@example.com");
        giveKeys(user, 3);
        Home home = home(user).get();
        RecyclerView shorts = home.findViewById(R.id.short_video_list);
        ImageView mask = home.findViewById(R.id.mask_img);
        // Waits for four list rows and the map drawable together, so the assertions below never
        // read a screen where only one of the two has loaded.
        waitFor("the lists and the map", () -> shorts.getChildCount() == 4 && mask.getDrawable() != null);
        String screen = screen(home);
        assertTrue(screen, screen.contains("First Steps") && screen.contains("Good Night") && screen.contains("One Minute Smile"));
        assertEquals("3", text(home, R.id.userTotalKeys));
        assertEquals("0", text(home, R.id.userTotalFlower));
        ViewPager slider = home.findViewById(R.id.image_slider);
        assertEquals(3, slider.getAdapter().getCount());
        // Advancing the main looper's clock by ten seconds fires the slider's timed turn, which
        // moves it from item 0 to item 1.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("the slider turns on its own", 1, slider.getCurrentItem());

        // the levels move on the server; a pull reloads them with the lists
        APIClient.getUserService().updateUserLevel(Utils.getTokenFromShared(home), user.getUser_id(), 4, 1).execute();
        // A refresh first hides the short-video list, so GONE right after the pull shows the
        // reload began. VISIBLE again, together with station_level 4 in the USER preferences,
        // shows it finished with the server's new value.
        pullToRefresh(home.findViewById(R.id.swipe_refresh));
        assertEquals(View.GONE, shorts.getVisibility());
        waitFor("the reload", () -> shorts.getVisibility() == View.VISIBLE
                && home.getSharedPreferences("USER", 0).getInt("station_level", 0) == 4);
        assertEquals(4, shorts.getChildCount());
        // row climbs from the title text to the clickable row, and next opens the VideoViewer that
        // the click started, so the title check covers the path from tap to player.
        row(shorts, "Good Night").performClick();
        assertEquals("Good Night", text(next(home, VideoViewer.class), R.id.videoViewerTitle));
    }

    @Test
    public void aMapTapWhereTheLevelHasNoTaskSaysNotAvailable() throws Exception {
        User user = signIn("home15b@example.com");
        // The level changes on the server through the API, and the local User is updated as well,
        // so the Home intent carries account level 4.
        APIClient.getUserService().updateUserLevel(Utils.getTokenFromShared(context()), user.getUser_id(), 0, 4).execute();
        user.setAccount_level(4);
        Home home = home(user).get();
        ImageView mask = home.findViewById(R.id.mask_img);
        waitFor("the map", () -> mask.getDrawable() != null);
        // At account level 4 station 0 has no task, so the tap must put the not_available string
        // on screen.
        tapMap(home, 0);
        assertTrue(screen(home).contains(home.getString(R.string.not_available)));
    }
}
