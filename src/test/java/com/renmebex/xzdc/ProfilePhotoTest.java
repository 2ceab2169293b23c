/*
 * Follows the profile photo end to end. ProfileFragment's option dialog starts ImagePicker for a
 * result, and ImagePicker starts the gallery pick for its own result. Both results are delivered
 * by hand in that order. The test then checks the square image saved under the "PHOTO"
 * preferences, and that Glide loaded that same URI into the photo view.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.models.UserCurrency;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The profile photo: ProfileFragment's photo opens the picker; the gallery's image is shown and stored. */
public class ProfilePhotoTest extends AppTestBase {

    @Test
    public void aPhotoPickedFromTheGalleryIsShownAndStored() throws IOException {
        User user = signIn("profile-photo@example.com");
        user.setNotice(1);
        // Home is built directly with user and currency extras, and the bottom navigation is
        // switched to the profile tab.
        Home home = Robolectric.buildActivity(Home.class, new Intent(context(), Home.class).putExtra("user", user)
                .putExtra("currency", new UserCurrency("R1", user.getUser_id(), 0, 0, 0, 0, 0))).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.nav_profile);
        waitFor("the profile", () -> profile(home) != null && profile(home).getView() != null);
        ImageView photo = profile(home).requireView().findViewById(R.id.profile_photo);

        photo.performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the option list must be the gallery entry before it is clicked.
        assertEquals("Choose from gallery", options.getListView().getAdapter().getItem(1).toString());
        shadowOf(options.getListView()).performItemClick(1);
        // Home starts the picker for a result. This intent is kept so the picker's result can be
        // returned against it.
        Intent toPicker = shadowOf(home).getNextStartedActivityForResult().intent;
        ActivityController<ImagePicker> picker = Robolectric.buildActivity(ImagePicker.class, toPicker).setup();
        Intent pick = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // The gallery answers with a 40x20 image; the picker crops it to the square the profile asks for
        File picked = new File(context().getCacheDir(), "gallery.png");
        Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery's answer goes to the picker first. The picker's own result code and data are
        // then forwarded to Home, the same two hops a device makes.
        shadowOf(picker.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(home).receiveResult(toPicker, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());

        // The picker stores a URI string. Uri.parse(...).getPath() turns it back into the file
        // path for decoding.
        String stored = context().getSharedPreferences("PHOTO", 0).getString("photo", null);
        Bitmap saved = BitmapFactory.decodeFile(Uri.parse(stored).getPath());
        // The 40x20 image comes back as 20x20, a square on its shorter side.
        assertEquals("20x20", saved.getWidth() + "x" + saved.getHeight());
        // Glide has finished loading the stored picture into the photo view
        waitFor("the photo shown", () -> new DrawableImageViewTarget(photo).getRequest().isComplete());
        // Glide's request description names its model, so this confirms the view loaded the exact
        // stored URI.
        assertTrue(new DrawableImageViewTarget(photo).getRequest().toString().contains("[model=" + stored + ","));
    }

    /**
     * Same lookup as ProfileJobsBase.profile; this class extends AppTestBase directly, so it keeps
     * its own copy.
     */
    private static Fragment profile(Home home) {
        return home.getSupportFragmentManager().findFragmentByTag("f1");
    }
}
