/*
 * Asks a web service for the thumbnail URL of one file, downloads that image with Glide, saves it
 * as a JPEG in the app's external "img" folder and then runs one of two callbacks. Constructing
 * the object starts the whole job, because the constructor calls getThumbnail. The work runs in
 * two asynchronous stages: the Retrofit callback starts the Glide load, and the Glide target
 * writes the bitmap through writeResponseBodyToDisk. Every outcome ends in result, which invokes
 * downloaded or error and swallows anything they throw.
 */
package com.renmebex.xzdc.retrofit;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

public class VideoAudioThumbnailHelper {

    private final Context ctx;
    private PDFServices pdfServices;
    private final String fileName;
    private final String URL = "https://files.example/app/";


    /**
     * downloaded runs only after the JPEG write succeeds; error runs on a non-success response, a
     * failed call, a failed image load, or a failed write.
     */
    private final Callable downloaded, error;
    private final String TAG = this.getClass().getSimpleName();

    public VideoAudioThumbnailHelper(Context ctx, String fileName,
                                Callable downloaded, Callable error) {
        this.ctx = ctx;
        this.fileName = fileName;
        this.downloaded = downloaded;
        this.error = error;

        // Runs last so that fileName and both callbacks are set before any asynchronous callback
        // can read them.
        getThumbnail();
    }

    // Looks up the thumbnail URL for the file, then loads it with Glide and saves it as a JPEG.
    private void getThumbnail() {

        // The call is only built here; enqueue below runs it off the calling thread and reports
        // back through the callback, whose String body is the image source handed to Glide.
        Call<String> thumbnailCall = APIClient.getUserService().getURLThumbnail(fileName);

        thumbnailCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, final Response<String> response) {

                if (response.isSuccessful()) {
                    // The application context ties the load to the app rather than to an activity,
                    // so the callback can still arrive after the calling screen is gone.
                    // DiskCacheStrategy.ALL keeps both the source and the decoded image in Glide's
                    // disk cache.
                    Glide.with(ctx.getApplicationContext())
                            .load(response.body())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable resource, Transition transition) {
                                    // Requires Glide to deliver a BitmapDrawable, since only that
                                    // type exposes the bitmap written below.
                                    Bitmap bmp = ((BitmapDrawable) resource).getBitmap();
                                    Log.d(TAG, "Glide onResourceReady: Saving image. " + response.body());
                                    result(writeResponseBodyToDisk(bmp) ? downloaded : error);
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }

                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    Log.d(TAG, "Glide Error: Failed saving image.");
                                    result(error);
                                }
                            });
                } else result(error);

            }

            @Override
            public void onFailure(Call<String> call, Throwable e) {
                result(error);
            }

        });
    }

    /**
     * Calls the callable on the current thread and discards its return value. Any exception is
     * printed and dropped, so it never reaches Retrofit or Glide.
     */
    private <T> void result(Callable<T> callable) {
        try {
            callable.call();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes to <external files dir>/img/<fileName>.jpg, so fileName "clip7" becomes
     * .../img/clip7.jpg, and an existing file of that name is overwritten. Returns false only when
     * opening or closing the stream throws an IOException. Quality 100 is the highest JPEG
     * setting.
     */
    private boolean writeResponseBodyToDisk(Bitmap bmp) {
        File destinationFile = new File(ctx.getExternalFilesDir("img") + File.separator + fileName + ".jpg");
        Log.i(TAG, "Image file: " + destinationFile);

        OutputStream stream;
        try {
            stream = new FileOutputStream(destinationFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.close();
        } catch (IOException e) {
            return false;
        }


        return true;
    }
}
