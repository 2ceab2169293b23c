/*
 * Exercises VideoViewer, the player screen for one Media item: playback from the region's address,
 * the view counter, a resume position kept across screens, speed and fullscreen controls, like and
 * favourite toggles, and a diary form that opens over the player. Each test signs in, builds a
 * viewer through viewer with the Media under "media", and reads ExoPlayer's state through player.
 * The diary tests share helpers that seed one diary, open the new-diary or edit form, and wait for
 * a given toast or for the dim overlay to hide. The form container is fetched once and reused for
 * later forms, since they appear in the same container. Blocks synchronized on backend().replies()
 * make taps and exits happen before the server answers.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.renmebex.xzdc.models.Diary;
import com.renmebex.xzdc.models.Media;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;
import com.renmebex.xzdc.viewers.VideoViewer;

/** Jobs 20-22 in VideoViewer: watching, likes and favourites, a diary while watching. */
public class VideoViewerTest extends HomeTestBase {

    private static ActivityController<VideoViewer> viewer(Media media) {
        return open(VideoViewer.class, new Intent(context(), VideoViewer.class).putExtra("media", media));
    }

    /**
     * The player is taken from the PlayerView so assertions see ExoPlayer's own state, such as
     * media item, playback state, speed and position.
     */
    private static Player player(VideoViewer viewer) {
        return ((PlayerView) viewer.findViewById(R.id.videoViewerPlayerView)).getPlayer();
    }

    @Test
    public void watchingPlaysTheRegionsUrlCountsTheViewAndResumesWhereItStopped() {
        User user = signIn("watch20@example.com");
        // With the country set to CN the viewer must play the media's address for that region,
        // here the backend's app/media/V301.wav.
        Utils.setCountryCodeSharedPref(context(), "China", "CN");
        // V301 needs a purchased key before it can be watched.
        buyKey(user, "V301");
        Media media = media("V301");
        ActivityController<VideoViewer> controller = viewer(media);
        VideoViewer viewer = controller.get();
        // A current item together with STATE_ENDED means the whole clip was played, and that is
        // when the completion toast is expected.
        play("the clip's end", () -> player(viewer).getCurrentMediaItem() != null && player(viewer).getPlaybackState() == Player.STATE_ENDED);
        assertEquals(backend().url() + "app/media/V301.wav", player(viewer).getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(viewer.getString(R.string.watch_video_complete), ShadowToast.getTextOfLatestToast());
        // The server's view_count must rise by exactly one, while the label on screen keeps the
        // count the Media arrived with.
        play("the view count", () -> backend().media("V301").get("view_count").equals(String.valueOf(Integer.parseInt(media.getViewCount()) + 1)));
        assertEquals(media.getViewCount(), text(viewer, R.id.videoViewerViewCounts));
        // Taking the screen all the way to destroy leaves the playback position in the
        // VIDEO_TIMERS preferences, keyed by the address that was played.
        controller.pause().stop().destroy();
        // the position is kept under the region's address (media_url for CN) and resumed from
        long saved = context().getSharedPreferences("VIDEO_TIMERS", 0).getLong(media.getMediaUrl(), 0);
        // The clip is expected to stop near 2000 ms, and both position checks allow 100 ms either
        // way.
        assertEquals(2000, saved, 100);
        VideoViewer again = viewer(media).get();
        play("the clip again", () -> player(again).getCurrentMediaItem() != null);
        // A fresh viewer for the same Media starts from the saved position rather than from zero.
        assertEquals(saved, player(again).getCurrentPosition(), 100);
    }

    @Test
    public void speedAndFullscreenControlsAndTheBackKeyThatDoesNotLeave() {
        signIn("controls20@example.com");
        VideoViewer viewer = viewer(media("S101")).get();
        play("the clip", () -> player(viewer).getCurrentMediaItem() != null);
        // Each tap moves the speed one step, from 1x to 1.5x to 2x and back to 1x. The player's
        // speed must equal the label's number, so "1.5x" gives 1.5f.
        for (String speed : new String[]{"1.5x", "2x", "1x"}) {
            viewer.findViewById(R.id.speedTextview).performClick();
            assertEquals(speed, text(viewer, R.id.speedTextview));
            assertEquals(Float.parseFloat(speed.replace("x", "")), player(viewer).getPlaybackParameters().speed, 0f);
        }
        // Fullscreen hides the toolbar and asks for landscape.
        viewer.findViewById(R.id.exo_fullscreen_button).performClick();
        assertEquals(View.GONE, viewer.findViewById(R.id.videoViewerToolbar).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, viewer.getRequestedOrientation());
        // In fullscreen the back key only leaves fullscreen: the toolbar returns, the orientation
        // goes back to portrait, a toast asks for another back press, and the activity stays open.
        viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.videoViewerToolbar).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, viewer.getRequestedOrientation());
        assertEquals(viewer.getString(R.string.press_back_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void likeAndFavouriteFlipAndTheStandInKeepsThem() {
        User user = signIn("like21@example.com");
        VideoViewer viewer = viewer(media("S102")).get();
        // Each icon's tag holds the id of the drawable it shows, which lets the test read the like
        // and favourite state. Both must start off for this new user.
        waitFor("the like state", () -> Integer.valueOf(R.drawable.like_off).equals(viewer.findViewById(R.id.videoViewerLikeIcon).getTag())
                && Integer.valueOf(R.drawable.fav_off).equals(viewer.findViewById(R.id.videoViewerFavoriteIcon).getTag()));
        viewer.findViewById(R.id.videoViewerLikeIcon).performClick();
        viewer.findViewById(R.id.videoViewerFavoriteIcon).performClick();
        // Each answered toggle shows one toast, so two toasts mean both answers have arrived.
        waitFor("both answers", () -> ShadowToast.shownToastCount() == 2);
        assertTrue(backend().liked(user.getUser_id(), "S102") && backend().favourite(user.getUser_id(), "S102"));
        assertEquals(R.drawable.like_on, viewer.findViewById(R.id.videoViewerLikeIcon).getTag());
        assertEquals("1", text(viewer, R.id.videoViewerLikeCounts));
        assertEquals("1", text(viewer, R.id.videoViewerFavoriteCounts));
        // The server's favourite_count rises to 1, and the like itself is checked through
        // backend().liked.
        assertEquals("1", backend().media("S102").get("favourite_count"));

        // A second tap on like removes it, which adds a third toast and takes the count back to 0.
        viewer.findViewById(R.id.videoViewerLikeIcon).performClick();
        waitFor("the answer", () -> ShadowToast.shownToastCount() == 3);
        assertEquals(viewer.getString(R.string.like_removed), ShadowToast.getTextOfLatestToast());
        assertFalse(backend().liked(user.getUser_id(), "S102"));
        assertEquals("0", text(viewer, R.id.videoViewerLikeCounts));
    }

    @Test
    public void aLikeTheServerRefusesIsUndone() {
        signIn("like21b@example.com");
        // The stored user id is overwritten with another value, so the server refuses the like.
        context().getSharedPreferences("USER", 0).edit().putString("user_id", "10").commit();
        VideoViewer viewer = viewer(media("S103")).get();
        waitFor("the like state", () -> viewer.findViewById(R.id.videoViewerLikeIcon).getTag() != null);
        viewer.findViewById(R.id.videoViewerLikeIcon).performClick();
        // The count shows 1 right after the tap, before any answer. After the refusal it falls
        // back to 0, the icon returns to like_off and error_sign_out is shown.
        assertEquals("1", text(viewer, R.id.videoViewerLikeCounts));
        waitFor("the answer", () -> "0".equals(text(viewer, R.id.videoViewerLikeCounts)));
        assertEquals(R.drawable.like_off, viewer.findViewById(R.id.videoViewerLikeIcon).getTag());
        assertEquals(viewer.getString(R.string.error_sign_out), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDiaryWhileWatchingIsWrittenEditedAndDeleted() throws Exception {
        User user = signIn("diary22@example.com");
        VideoViewer viewer = viewer(media("S104")).get();
        viewer.findViewById(R.id.fabWriteDiary).performClick();
        waitFor("the diary form", () -> viewer.findViewById(R.id.new_diary_content) != null);
        View form = viewer.findViewById(R.id.fragmentFrameLayout);
        // The new-diary form opens with a default title, and its save button stays disabled until
        // content is typed.
        assertEquals("Good Night", ((EditText) form.findViewById(R.id.new_diary_title)).getText().toString());
        assertFalse(form.findViewById(R.id.new_diary_save).isEnabled());
        ((EditText) form.findViewById(R.id.new_diary_content)).setText("Slept well");
        ((EditText) form.findViewById(R.id.new_diary_title)).setText("Night");
        // The title was changed after the content, so the stored title shows whether the last
        // title typed is the one saved.
        form.findViewById(R.id.new_diary_save).performClick();
        waitFor("the save", () -> viewer.getString(R.string.add_diary_success).equals(ShadowToast.getTextOfLatestToast()));
        up(form);
        RecyclerView diaries = viewer.findViewById(R.id.diaryRecycler);
        // After up(form) the list under the player holds exactly the one new row.
        waitFor("the new row", () -> diaries.getChildCount() == 1);
        Diary stored = diaries(user).get(0);
        // The stored content has '+' where the typed text had spaces.
        assertEquals("Slept+well", stored.getContent());
        assertEquals("the title typed last is kept", "Night", stored.getTitle());

        // Tapping a row opens the same form in edit mode, which can be told apart by its delete
        // button.
        row(diaries, "Night").performClick();
        waitFor("the edit form", () -> viewer.findViewById(R.id.new_diary_delete) != null);
        ((EditText) form.findViewById(R.id.new_diary_content)).setText("Slept very well");
        form.findViewById(R.id.new_diary_save).performClick();
        waitFor("the edit", () -> viewer.getString(R.string.edit_diary_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Slept+very+well", diaries(user).get(0).getContent());
        up(form);

        row(diaries, "Night").performClick();
        waitFor("the edit form", () -> viewer.findViewById(R.id.new_diary_delete) != null);
        form.findViewById(R.id.new_diary_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the delete is confirmed the list shows no_diaries, and the service's list body is
        // null.
        waitFor("the delete", () -> "Diary deleted: 0".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen(viewer).contains(viewer.getString(R.string.no_diaries)));
        assertNull(diaries(user));
    }

    @Test
    public void aTapBeforeTheLikeAndFavouriteStatesArriveFlipsTheIcons() {
        signIn("like21c@example.com");
        Media media = media("S101");
        // The taps and checks run inside the block on backend().replies(), before the like and
        // favourite states arrive, and must still flip both icons to on.
        synchronized (backend().replies()) {
            VideoViewer viewer = viewer(media).get();
            viewer.findViewById(R.id.videoViewerLikeIcon).performClick();
            viewer.findViewById(R.id.videoViewerFavoriteIcon).performClick();
            assertEquals(R.drawable.like_on, viewer.findViewById(R.id.videoViewerLikeIcon).getTag());
            assertEquals(R.drawable.fav_on, viewer.findViewById(R.id.videoViewerFavoriteIcon).getTag());
        }
    }

    /**
     * Reads the user's diaries from the server with the stored token, and the body is null once
     * the last diary is gone.
     */
    private static List<Diary> diaries(User user) throws Exception {
        return APIClient.getUserService().retrieveDiaryList(Utils.getTokenFromShared(context()), user.getUser_id()).execute().body();
    }

    @Test
    public void aDiaryLeftBeforeItsAnswerStillTellsTheUser() throws Exception {
        ActivityController<VideoViewer> screen = withADiary("diary22b@example.com");
        VideoViewer viewer = screen.get();
        View form = newDiary(viewer, "Slept well");
        synchronized (backend().replies()) { // back before the answer
            form.findViewById(R.id.new_diary_save).performClick();
            up(form);
        }
        // The success toast must still appear even though the form was left before the answer.
        toast(viewer.getString(R.string.add_diary_success));

        editDiary(viewer, "Woke very early");
        synchronized (backend().replies()) {
            form.findViewById(R.id.new_diary_save).performClick();
            up(form);
        }
        toast(viewer.getString(R.string.edit_diary_success));

        editDiary(viewer, "Woke very early");
        viewer.findViewById(R.id.new_diary_delete).performClick();
        synchronized (backend().replies()) { // the viewer is left before the answer
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The viewer is destroyed inside the block, so the delete's answer comes after the
            // screen is gone, and its toast must still show.
            screen.pause().stop().destroy();
        }
        toast("Diary deleted: 0");
    }

    /** A 3xx without a Location is final at once (a 5xx comes to the same branch after the retries). */
    @Test
    public void anUnsuccessfulAnswerWhileWatchingHidesTheOverlayAndSaysSo() throws Exception {
        VideoViewer viewer = withADiary("diary22c@example.com").get();
        View form = newDiary(viewer, "Slept well");
        // Each failure must end with its own message and with the dim overlay hidden again, so the
        // same form can be used once more.
        backend().failNext("validateJWT.php", 300);
        form.findViewById(R.id.new_diary_save).performClick();
        toast("ERROR 500 VERIFY TOKEN: 300");
        overlayGone(form);
        backend().failNext("addUserDiaryFromMedia.php", 300);
        form.findViewById(R.id.new_diary_save).performClick();
        toast(viewer.getString(R.string.save_diary_call_failure) + 300);
        overlayGone(form);
        // Without a stored token, saving a new diary gives "ERROR 400 BAD TOKEN" and saving an
        // edit gives edit_diary_failure. The token is put back before the next part.
        String jwt = Utils.getTokenFromShared(context());
        context().getSharedPreferences("LOGIN", 0).edit().remove("jwt").commit();
        form.findViewById(R.id.new_diary_save).performClick();
        toast("ERROR 400 BAD TOKEN");
        overlayGone(form);
        up(form);
        editDiary(viewer, "Woke very early");
        form.findViewById(R.id.new_diary_save).performClick();
        toast(viewer.getString(R.string.edit_diary_failure));
        overlayGone(form);
        context().getSharedPreferences("LOGIN", 0).edit().putString("jwt", jwt).commit();
        up(form);

        // The rename to "Dawn walk" succeeds. Then "Dusk" fails on updateUserDiary.php and the
        // delete fails on deleteUserDiary.php, each with status 300.
        editDiary(viewer, "Woke very early");
        ((EditText) form.findViewById(R.id.new_diary_title)).setText("Dawn walk");
        form.findViewById(R.id.new_diary_save).performClick();
        toast(viewer.getString(R.string.edit_diary_success));
        ((EditText) form.findViewById(R.id.new_diary_title)).setText("Dusk");
        backend().failNext("updateUserDiary.php", 300);
        form.findViewById(R.id.new_diary_save).performClick();
        toast(viewer.getString(R.string.edit_diary_call_failure) + 300);
        overlayGone(form);
        backend().failNext("deleteUserDiary.php", 300);
        form.findViewById(R.id.new_diary_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("Delete Diary Call Failure 300");
        overlayGone(form);
        up(form);
        // After the form is left, the row shows the last title the server accepted.
        waitFor("the row", () -> screen(viewer).contains("Dawn walk\n"));
        assertFalse(screen(viewer).contains("Dusk")); // the update that failed is not shown
    }

    /** Arabic shows Arabic-Indic digits; the server still gets yyyy-MM-dd in 0-9. */
    @Test
    @Config(qualifiers = "ar")
    public void diaryDatesWhileWatchingAreSentInWesternDigits() throws Exception {
        VideoViewer viewer = withADiary("diary22d@example.com").get();
        View form = newDiary(viewer, "Slept well");
        form.findViewById(R.id.new_diary_save).performClick();
        toast(viewer.getString(R.string.add_diary_success));
        // The new diary is second in the server's list, after the seeded one, and its date must be
        // written in digits 0-9.
        List<Diary> stored = diaries(backend().userId("diary22d@example.com"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), stored.get(1).getDiary_date());
        up(form);

        editDiary(viewer, "Woke very early");
        form.findViewById(R.id.new_diary_save).performClick();
        toast(viewer.getString(R.string.edit_diary_success));
        // The edit sends the seeded diary's own date back unchanged.
        assertEquals("2024-03-05", backend().diary(backend().userId("diary22d@example.com"), "D1").get("diary_date"));
    }

    /** The viewer of a short video, for a user who has one diary, "Dawn" of 2024-03-05. */
    private static ActivityController<VideoViewer> withADiary(String email) throws Exception {
        User user = signIn(email);
        APIClient.getUserService().addUserDiary(user.getUser_id(), "D1", "Dawn", "Woke+early", "2024-03-05").execute();
        ActivityController<VideoViewer> viewer = viewer(media("S104"));
        // Waits until the seeded diary is listed, so that later row taps can find it.
        waitFor("the diary", () -> ((RecyclerView) viewer.get().findViewById(R.id.diaryRecycler)).getChildCount() == 1);
        return viewer;
    }

    /** The new-diary form with this content; the form's container is returned. */
    private static View newDiary(VideoViewer viewer, String content) {
        viewer.findViewById(R.id.fabWriteDiary).performClick();
        // The form's views exist only after the tap, so the content field is waited for before
        // typing.
        waitFor("the diary form", () -> viewer.findViewById(R.id.new_diary_content) != null);
        View form = viewer.findViewById(R.id.fragmentFrameLayout);
        ((EditText) form.findViewById(R.id.new_diary_content)).setText(content);
        return form;
    }

    /** The edit form of "Dawn", with this content. */
    private static void editDiary(VideoViewer viewer, String content) {
        row(viewer.findViewById(R.id.diaryRecycler), "Dawn").performClick();
        waitFor("the edit form", () -> viewer.findViewById(R.id.new_diary_delete) != null);
        ((EditText) viewer.findViewById(R.id.new_diary_content)).setText(content);
    }

    private static void toast(String text) {
        // The expected text doubles as the wait's label.
        waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void overlayGone(View form) {
        waitFor("the overlay to go", () -> form.findViewById(R.id.framelayout_window_dim).getVisibility() == View.GONE);
    }

    /**
     * Same query as the User overload, for callers that only have an id from backend().userId.
     */
    private static List<Diary> diaries(String userId) throws Exception {
        return APIClient.getUserService().retrieveDiaryList(Utils.getTokenFromShared(context()), userId).execute().body();
    }
}
