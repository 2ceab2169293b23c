/*
 * Hosts fragments that no app screen opens, in VideoViewer's container or in a bare
 * AppCompatActivity from host. Each test checks their visible text and what they navigate to or
 * report. The diary tests seed a diary through the user service first and wait on the
 * RecyclerView, because its rows arrive asynchronously. The other tests tap tabs, cards or grid
 * items and idle the main looper, so posted transactions, page changes and timers finish before
 * the assertions.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.renmebex.xzdc.fragments.AboutUsFragment;
import com.renmebex.xzdc.fragments.ActivityPhotoFragment;
import com.renmebex.xzdc.fragments.NegativeFragment;
import com.renmebex.xzdc.fragments.ShareFragment;
import com.renmebex.xzdc.fragments.VideoViewerDiaryFragment;
import com.renmebex.xzdc.fragments.VideoViewerNewDiary;
import com.renmebex.xzdc.models.GanTheory;
import com.renmebex.xzdc.models.Media;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.unused.DonateDialogFragment;
import com.renmebex.xzdc.unused.XZIntroFragment;
import com.renmebex.xzdc.viewers.VideoViewer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The fragments nothing in the app shows, each in a host the test builds. */
public class UnshownFragmentsTest extends AppTestBase {

    /** A plain activity showing the fragment as its content. */
    static AppCompatActivity host(Fragment fragment) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment to the activity's content frame before host returns, so
        // callers can read its view at once.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    @Test
    public void videoViewerDiaryFragmentListsTheDiariesAndOpensANewOne() throws IOException {
        User user = signIn("diary-fragment@example.com");
        // Spaces are sent as plus signs, and the list shows the title back with a space.
        APIClient.getUserService().addUserDiary(user.getUser_id(), "D1", "Rainy+day", "Stayed+in", "2024-03-01").execute();
        // Its only host is VideoViewer (onAttach), which has the container it replaces.
        Media clip = new Media("S101", "One Minute Smile", "A very short lesson on smiling.", "", "", "0", "0", "0", "short_video");
        // VideoViewer needs a Media extra to start; it supplies the fragmentFrameLayout that the
        // diary fragment replaces.
        VideoViewer viewer = Robolectric.buildActivity(VideoViewer.class, new Intent(context(), VideoViewer.class).putExtra("media", clip)).setup().get();
        viewer.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentFrameLayout, VideoViewerDiaryFragment.newInstance("One Minute Smile", "S101")).commitNow();
        View list = viewer.findViewById(R.id.diaryListRecyclerView);
        // the rows' texts come with the data binding's next pass
        waitFor("the diaries", () -> ((RecyclerView) list).getChildCount() > 0 && screen(list).contains("Rainy day"));
        // The whole frame shows only the header, the diary title and its date.
        assertEquals("Diaries\nRainy day\n2024-03-01\n", screen(viewer.findViewById(R.id.fragmentFrameLayout)));

        viewer.findViewById(R.id.addDiary_ImageView).performClick();
        // Idling commits the transaction the click posted, so the NewDiary tag can be found.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewer.getSupportFragmentManager().findFragmentByTag("NewDiary") instanceof VideoViewerNewDiary);
    }

    @Test
    public void videoViewerDiaryFragmentStillListsTheDiariesAfterARotation() throws IOException {
        User user = signIn("diary-fragment-turn@example.com");
        APIClient.getUserService().addUserDiary(user.getUser_id(), "D1", "Rainy+day", "Stayed+in", "2024-03-01").execute();
        Media clip = new Media("S101", "One Minute Smile", "A very short lesson on smiling.", "", "", "0", "0", "0", "short_video");
        ActivityController<VideoViewer> viewer = Robolectric.buildActivity(VideoViewer.class, new Intent(context(), VideoViewer.class).putExtra("media", clip)).setup();
        viewer.get().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentFrameLayout, VideoViewerDiaryFragment.newInstance("One Minute Smile", "S101")).commitNow();
        waitFor("the diaries", () -> screen(viewer.get().findViewById(R.id.diaryListRecyclerView)).contains("Rainy day"));

        viewer.recreate(); // the screen turns: a new activity, the same view model
        waitFor("the diaries again", () -> screen(viewer.get().findViewById(R.id.diaryListRecyclerView)).contains("Rainy day"));
        // Waiting for every answer before counting means a reload from the recreated fragment
        // would have landed already; a count of 1 then rules out a duplicate.
        waitForTheAnswers("no call on its way");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("listed once", 1, ((RecyclerView) viewer.get().findViewById(R.id.diaryListRecyclerView)).getAdapter().getItemCount());
        viewer.pause().stop().destroy();
    }

    @Test
    public void shareFragmentTabsTurnItsPages() {
        ShareFragment share = new ShareFragment();
        AppCompatActivity host = host(share);
        // The six tab titles appear in this order.
        assertEquals("Study Tour\nNews\nFeedback\nVolunteer\nActivity Photo\nAppreciation Quotes\n", screen(share.requireView()));
        TabLayout tabs = host.findViewById(R.id.tabLayout);
        ViewPager2 pages = host.findViewById(R.id.viewPager);
        // Tab 4 is Activity Photo. After idling, ViewPager2 sits on page 4 and has created that
        // page's child fragment.
        tabs.getTabAt(4).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, pages.getCurrentItem());
        assertTrue(share.getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ActivityPhotoFragment));
    }

    @Test
    public void negativeFragmentScoresEachYesWhenItLocksAfterSixSeconds() {
        ArrayList<GanTheory> questions = new ArrayList<>(List.of(
                new GanTheory("Did you shout today?", "Yes", "No", GanTheory.ItemType.NEGATIVE),
                new GanTheory("Did you sulk today?", "Yes", "No", GanTheory.ItemType.NEGATIVE)));
        NegativeFragment quiz = NegativeFragment.newInstance(questions);
        AppCompatActivity host = host(quiz);
        Bundle[] result = new Bundle[1];
        // The listener is tied to the host's lifecycle and stores whatever bundle arrives under
        // the negative key.
        host.getSupportFragmentManager().setFragmentResultListener("negative", host, (key, bundle) -> result[0] = bundle);
        shadowOf(Looper.getMainLooper()).idle();
        // The leading 6 is the countdown's starting value.
        assertEquals("6\nDid you shout today?\nYes\nNo\nDid you sulk today?\nYes\nNo\n", screen(quiz.requireView()));
        RecyclerView rows = host.findViewById(R.id.negative_recycler);
        rows.getChildAt(0).findViewById(R.id.gan_check_yes).performClick();
        rows.getChildAt(1).findViewById(R.id.gan_check_no).performClick();

        // Three seconds in, nothing has been reported. Only after six seconds does the quiz lock
        // and post its result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(result[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull("the result after 6 s", result[0]);
        assertTrue(result[0].getBoolean("negDone"));
        assertEquals("done", result[0].getString("timer"));
        // One Yes and one No give a score of 10.
        assertEquals(10, result[0].getInt("negScore"));
        assertEquals(View.GONE, host.findViewById(R.id.timer_card).getVisibility());
    }

    @Test
    public void donatingForAVideoOpensItInTheViewer() {
        signIn("donate@example.com");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DonateDialogFragment.newInstance("Donate to watch", "V101", "A Calm Morning", "Starting the day with three slow breaths.", "", "video")
                .show(host.getSupportFragmentManager(), "donate");
        shadowOf(Looper.getMainLooper()).idle();
        GridView amounts = ShadowDialog.getLatestDialog().findViewById(R.id.grid_view);
        // The nine amounts load asynchronously into the grid inside the dialog.
        waitFor("the amounts", () -> amounts.getChildCount() == 9);
        // Picking the first amount ends by starting VideoViewer, and that intent must carry the
        // video's title.
        amounts.performItemClick(amounts.getChildAt(0), 0, 0);
        waitFor("the viewer", () -> shadowOf(host).peekNextStartedActivity() != null);
        VideoViewer viewer = Robolectric.buildActivity(VideoViewer.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(screen(viewer).contains("A Calm Morning"));
    }

    @Test
    public void aboutUsFragmentShowsItsCardsAndTheIntro() {
        AboutUsFragment about = new AboutUsFragment();
        AppCompatActivity host = host(about);
        shadowOf(Looper.getMainLooper()).idle();
        // The card area shows the about_intro string followed by about_history.
        assertEquals(context().getString(R.string.about_intro) + "\n" + context().getString(R.string.about_history) + "\n",
                screen(about.requireView()));
        Fragment intro = about.getChildFragmentManager().findFragmentByTag("Intro");
        assertTrue(intro instanceof XZIntroFragment);

        host.findViewById(R.id.introCard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment again = about.getChildFragmentManager().findFragmentByTag("Intro");
        assertTrue(again instanceof XZIntroFragment);
        // Clicking introCard puts a fresh XZIntroFragment under the same Intro tag, so the
        // instance differs from the first one.
        assertNotSame(intro, again);
    }
}
