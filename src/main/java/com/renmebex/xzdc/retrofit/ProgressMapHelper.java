/*
 * Downloads a progress map image with Glide from the api/img/progressmap/ path under LINK_URL. It
 * stores the image as a JPEG in the app's external maps directory under the given file name. The
 * constructor starts the load. After a successful write the downloaded callable runs, and after a
 * failed write the error callable runs; exceptions from either are only printed. A failed load is
 * only logged, so neither callable runs in that case.
 */
package com.renmebex.xzdc.retrofit;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

public class ProgressMapHelper {

    private final String TAG = getClass().getSimpleName();

    private final Context ctx;
    private final String fileName;
    private final Callable downloaded;
    private final Callable error;


    public ProgressMapHelper(Context ctx, String fileName, Callable downloaded, Callable error) {
        this.ctx = ctx;
        this.fileName = fileName;
        this.downloaded = downloaded;
        this.error = error;

        getMap();
    }

    private void getMap(){

        final String mapURL = APIContract.LINK_URL + "api/img/progressmap/";
        // For fileName m1.jpg this gives LINK_URL followed by api/img/progressmap/m1.jpg.
        final String map = mapURL + fileName;
        Log.i(TAG, "getMap: Map " + map);

        // RESOURCE keeps only the decoded image in the disk cache, unlike the ALL strategy the
        // thumbnail helper uses.
        Glide.with(ctx.getApplicationContext())
                .load(map)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                        Log.d(TAG, "Glide onResourceReady: Saving image. " + map);
                        result(writeResponseBodyToDisk(bitmap) ? downloaded : error);

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);

                        Log.e(TAG, "Glide onLoadFailed: Saving image failed.");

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
        // This names a file, not a directory: maps/fileName inside the app-specific external
        // storage.
        File fileDirectory = new File(ctx.getExternalFilesDir("maps") + File.separator + fileName);
        Log.i(TAG, "writeResponseBodyToDisk: Image File " + fileDirectory);
        OutputStream outputStream;
        try {
            outputStream = new FileOutputStream(fileDirectory);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            // Returns true once the stream closes, while an IOException during opening or writing
            // gives false.
            outputStream.close();

            return true;
        } catch (IOException e) {
            return false;
        }
    }


}
