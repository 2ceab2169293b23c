/*
 * Fetches an ebook thumbnail from the API's img/ path with Glide and saves it as a JPEG, under the
 * same file name, in the app's external img directory. The constructor starts the load at once.
 * When the image arrives it is written to disk, and then the downloaded callable runs if the write
 * succeeded and the error callable runs if it did not. Exceptions thrown by either callable are
 * printed and not passed on.
 */
package com.renmebex.xzdc.retrofit;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

public class EbookThumbnailHelper {

    private final String TAG = getClass().getSimpleName();

    private PDFServices pdfServices;
    private final Context ctx;
    private final String fileName;
    private final Callable downloaded;
    private final Callable error;

    /**
     * With fileName cover.jpg, the request goes to BASE_URL followed by img/cover.jpg.
     */
    private final String imgURL = APIContract.BASE_URL + "img/";

    public EbookThumbnailHelper(Context ctx, String fileName, Callable downloaded, Callable error) {
        this.ctx = ctx;
        this.fileName = fileName;
        this.downloaded = downloaded;
        this.error = error;

        // Runs last so that every field is set before Glide can call back into this object.
        getThumbnail();
    }

    private void getThumbnail(){

        String thumbNail = imgURL + fileName;

        // The application context keeps the request from being tied to an activity's lifecycle.
        Glide.with(ctx.getApplicationContext())
                .load(thumbNail)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                        Log.d(TAG, "Glide onResourceReady: Saving image. " + thumbNail);
                        // Only a loaded image reaches either callable.
                        result(writeResponseBodyToDisk(bitmap) ? downloaded : error);

                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });

    }

    private  <T> void result(Callable<T> callable){
        try {
            callable.call();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean writeResponseBodyToDisk(Bitmap bitmap) {
        File imageFile = new File(ctx.getExternalFilesDir("img") + File.separator + fileName);

        Log.i(TAG, "Image file: " + imageFile);
        OutputStream outputStream;
        try {
            outputStream = new FileOutputStream(imageFile);
            // Always JPEG at quality 100, whatever extension fileName has, and an existing file
            // with that name is overwritten.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();

            return true;
        } catch (IOException e) {
            return false;
        }
    }


}
