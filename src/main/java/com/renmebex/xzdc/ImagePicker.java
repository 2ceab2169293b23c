/*
 * Activity that gets one image from the camera or the gallery and hands it back as a file.
 * onCreate copies the options from the starting Intent into fields and, on a first start, opens
 * the chosen app through launcher. The launcher's callback turns the answer into a Bitmap and
 * passes it to returnImage, which crops, scales and writes the JPEG, then sets the result and
 * finishes on every path. showImagePickerOptions is a static helper other screens use to ask the
 * user which source to take.
 */
package com.renmebex.xzdc;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a picture with the camera ("image_picker_option" 0) or picks one from the gallery (1),
 * crops it to the centred "aspect_ratio_x":"aspect_ratio_Y" area when "lock_aspect_ratio" is set,
 * scales it down to "max_width" by "max_height" when "set_bitmap_max_width_height" is set, and
 * saves it as a JPEG in the cache directory. The result is RESULT_OK with the file's Uri in the
 * "path" extra, or RESULT_CANCELED when no image came back.
 */
public class ImagePicker extends AppCompatActivity {

    private final String TAG = getClass().getSimpleName();

    /**
     * Set once in onCreate from the starting Intent and read by returnImage.
     */
    boolean lockAspectRatio, setBitmapMaxWidthHeight;
    int aspectRatioX, aspectRatioY, maxWidth, maxHeight;

    /**
     * The gallery returns the image's Uri. The camera, given no output file, returns a small
     * bitmap in the "data" extra.
     */
    final ActivityResultLauncher<Intent> launcher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                Intent data = result.getData();
                Bitmap bitmap = null;
                // A cancelled capture or pick, or a result without data, leaves bitmap null, which
                // returnImage reports as a cancel.
                if (result.getResultCode() == RESULT_OK && data != null) {
                    if (data.getData() != null) {
                        // The picked Uri is read through the content resolver; a failed read is
                        // logged, and data that cannot be decoded gives null from decodeStream, so
                        // both lead to a cancel.
                        try (InputStream inputStream = getContentResolver().openInputStream(data.getData())) {
                            bitmap = BitmapFactory.decodeStream(inputStream);
                        } catch (IOException e) {
                            Log.e(TAG, "onActivityResult: Read Image", e);
                        }
                    } else {
                        // getParcelableExtra returns null when the extra is missing, which also
                        // ends in a cancel.
                        bitmap = data.getParcelableExtra("data");
                    }
                }
                returnImage(bitmap);
            });

    public interface PickerOptionListener {
        void onTakeCameraSelected();

        void onChooseGallerySelected();
    }

    /**
     * Asks whether to take a picture or to choose one from the gallery, and tells listener.
     */
    public static void showImagePickerOptions(Context context, PickerOptionListener listener) {
        // Item 0 counts as the camera and any other index as the gallery, so
        // R.array.image_picker_options must list them in that order; the cancel button only closes
        // the dialog and the listener hears nothing.
        new AlertDialog.Builder(context)
                .setTitle(R.string.lbl_set_profile_photo)
                .setItems(R.array.image_picker_options, (dialog, which) -> {
                    if (which == 0) {
                        listener.onTakeCameraSelected();
                    } else {
                        listener.onChooseGallerySelected();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The 1:1 aspect and 1000 by 1000 size defaults apply only when the extras are missing;
        // the height key is spelt with a capital Y, which callers must match.
        lockAspectRatio = intent.getBooleanExtra("lock_aspect_ratio", false);
        aspectRatioX = intent.getIntExtra("aspect_ratio_x", 1);
        aspectRatioY = intent.getIntExtra("aspect_ratio_Y", 1);
        setBitmapMaxWidthHeight = intent.getBooleanExtra("set_bitmap_max_width_height", false);
        maxWidth = intent.getIntExtra("max_width", 1000);
        maxHeight = intent.getIntExtra("max_height", 1000);

        // After a recreation the camera or gallery is already open and its result still comes.
        if (savedInstanceState != null) {
            return;
        }
        try {
            // A missing or unknown option ends at once with a cancel.
            switch (intent.getIntExtra("image_picker_option", -1)) {
                case 0:
                    launcher.launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
                    break;
                case 1:
                    launcher.launch(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
                    break;
                default:
                    returnImage(null);
            }
        } catch (ActivityNotFoundException e) {
            // launch throws when no installed app handles the Intent; the caller then gets a
            // cancel instead of a crash.
            Log.e(TAG, "onCreate: No camera or gallery app", e);
            returnImage(null);
        }
    }

    private void returnImage(Bitmap bitmap) {
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (lockAspectRatio) {
            // The largest centred area of the requested shape.
            int width = Math.min(bitmap.getWidth(), bitmap.getHeight() * aspectRatioX / aspectRatioY);
            int height = Math.min(bitmap.getHeight(), bitmap.getWidth() * aspectRatioY / aspectRatioX);
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        }
        if (setBitmapMaxWidthHeight) {
            // The smaller ratio wins so both limits hold: 3000x3000 into 1000 by 800 gives scale
            // 0.2667 and an 800x800 result; a scale of 1 or more leaves the bitmap as it is, so
            // small images are never enlarged.
            float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
            if (scale < 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            }
        }
        // A new name each time, so an image loader never shows an earlier picture cached under it.
        File file = new File(getCacheDir(), "image_picker_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream outputStream = new FileOutputStream(file)) {
            // JPEG quality 90 of 100; the stream is closed before the Uri is handed out.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        } catch (IOException e) {
            Log.e(TAG, "returnImage: Save Image", e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent data = new Intent();
        // A file Uri into the app's cache directory, stored as a Parcelable extra that the caller
        // reads back under "path".
        data.putExtra("path", Uri.fromFile(file));
        setResult(RESULT_OK, data);
        finish();
    }
}
