/*
 * Lists the media of one chapter in a two-column grid and opens a tapped item in PreviewMedia
 * after checking any stored purchase key. onCreate reads the chapter from the intent, enqueues the
 * list request for the current language and chapter id, then builds the adapter whose click
 * callback shows an overlay and calls checkPurchaseKey. With no stored key the preview opens at
 * once; with one, the server's "valid" answer decides whether an expiry is passed along, the key
 * is deleted first, or an error toast is shown instead.
 */
package com.renmebex.xzdc;

import retrofit2.Response;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmebex.xzdc.adapters.ChapterVideoAdapter;
import com.renmebex.xzdc.locale.LocaleHelper;
import com.renmebex.xzdc.models.Chapter;
import com.renmebex.xzdc.models.Media;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;
import com.renmebex.xzdc.viewers.PreviewMedia;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterMediaList extends AppCompatActivity {

    private final String TAG = this.getClass().getSimpleName();

    TextView chapterTitle;
    RecyclerView mediaRecycler;
    ProgressBar progressBar;
    Toolbar toolbar;
    View noContents, errorContents, progressOverlay;
    ChapterVideoAdapter videoChildAdapter;
    Chapter chapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter_media_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        toolbar = findViewById(R.id.toolbar_ml);
        toolbar.setNavigationIcon(R.drawable.ic_sharp_arrow_back_24);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        progressBar = findViewById(R.id.pb_media);
        noContents = findViewById(R.id.tv_no_content_media);
        errorContents = findViewById(R.id.ll_media_error);
        chapterTitle = findViewById(R.id.tv_chapter_title);
        mediaRecycler = findViewById(R.id.recyclerMediaList);
        progressOverlay = findViewById(R.id.progress_overlay);

        // The grid stays hidden and the spinner shows until the list request answers.
        mediaRecycler.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        chapter = intent.getParcelableExtra("chapter");
        // The caller must pass a chapter parcel under "chapter"; its title fills the header and
        // its id drives the request.
        chapterTitle.setText(chapter.getChapterTitle());

        String language = LocaleHelper.getLanguage(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2,
                RecyclerView.VERTICAL, false);
        mediaRecycler.setLayoutManager(gridLayoutManager);
        mediaRecycler.setNestedScrollingEnabled(false);
        // Enqueued before videoChildAdapter is assigned below; Retrofit delivers the response on
        // the main thread after onCreate returns, by which time the adapter exists.
        retrieveVideoList(language, chapter.getChapterID());

        // Built with a null list; setVideoList supplies the data once the request succeeds.
        videoChildAdapter = new ChapterVideoAdapter(this, null,
                video -> {
                    Utils.animateView(progressOverlay,
                            View.VISIBLE, 0.8f, 200);
                    checkPurchaseKey(video, video.getMediaID());
                }
        );
    }

    /**
     * Looks up a locally stored purchase key for the media id; one intent serves every path, and
     * extras are added only on the paths that start it.
     */
    private void checkPurchaseKey(Media media, final String mediaID) {
        String purchaseKey = Utils.getPurchaseKey(this, mediaID);
        Intent intent = new Intent(this, PreviewMedia.class);
        // With a key the server decides; without one the preview opens directly with the media and
        // no expiry extra.
        if (purchaseKey != null) {
            Log.d(TAG, "checkPurchaseKey: HAVE PURCHASE KEY");
            // The request carries the XZDC id and key from BuildConfig, the stored token and user
            // id, and the purchase key.
            retrofit2.Call<ResponseBody> call =
                    APIClient.getUserService().verifyXZPurchaseKey(BuildConfig.XZDC_ID,
                            BuildConfig.XZDC_KEY, Utils.getTokenFromShared(this),
                            Utils.getUserIdFromShared(this),
                            purchaseKey);
            APIClient.enqueueWithRetry(call, new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(retrofit2.Call<ResponseBody> call,
                                       Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body()
                                        .string());
                                // getString throws JSONException when "valid" is missing, which
                                // lands in the catch below with an error toast.
                                String value = jsonObject.getString("valid");
                                // "failed" shows an error and stays, "true" opens the preview with
                                // a formatted expiry, and "false" deletes the key and opens the
                                // preview without expiry, as with no key; any other value matches
                                // no case.
                                switch (value) {
                                    case "failed":
                                        Log.d(TAG, "onResponse: FAILED");
                                        Utils.makeFancyErrorToast(
                                                ChapterMediaList.this,
                                                getString(R.string.purchase_error));
                                        Utils.animateView(progressOverlay,
                                                View.GONE, 0.4f, 200);
                                        break;
                                    case "true":
                                        Log.d(TAG, "onResponse: TRUE");
                                        // A "true" answer must include "expiry";
                                        // Utils.formatExpiryDate turns the raw value into the text
                                        // handed to PreviewMedia.
                                        String rawExpiry = jsonObject.getString("expiry");
                                        final String expiry = Utils.formatExpiryDate(rawExpiry);
                                        intent.putExtra("media", media);
                                        intent.putExtra("expiry", expiry);
                                        startActivity(intent);
                                        Utils.animateView(progressOverlay,
                                                View.GONE, 0.4f, 200);
                                        break;
                                    case "false":
                                        Log.d(TAG, "onResponse: FALSE");
                                        // With the key deleted, the next tap on this media takes
                                        // the no-key path without a server call.
                                        Utils.deletePurchaseKey(
                                                ChapterMediaList.this, mediaID);
                                        intent.putExtra("media", media);
                                        startActivity(intent);
                                        Utils.animateView(progressOverlay,
                                                View.GONE, 0.4f, 200);
                                        break;
                                }
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                                Log.e(TAG, "onResponse: Exception", e);
                                Utils.animateView(progressOverlay,
                                        View.GONE, 0.4f, 200);
                                Utils.makeFancyErrorToast(
                                        ChapterMediaList.this,
                                        getString(R.string.purchase_error));
                            }
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<ResponseBody> call,
                                      Throwable t) {
                    // On a transport failure the overlay is hidden and the purchase error shown,
                    // and the preview is not opened.
                    Log.e(TAG, "onFailure: Verify Purchase Key Call", t);
                    Utils.animateView(progressOverlay,
                            View.GONE, 0.4f, 200);
                    Utils.makeFancyErrorToast(
                            ChapterMediaList.this,
                            getString(R.string.purchase_error));
                }
            });
        } else {
            Log.d(TAG, "checkPurchaseKey: NO PURCHASE KEY");
            intent.putExtra("media", media);
            startActivity(intent);
            Utils.animateView(progressOverlay,
                    View.GONE, 0.4f, 200);
        }
    }

    /**
     * Fetches the chapter's media in the given language and fills the grid; a non-success status
     * is passed to onFailure as an HttpException, so both kinds of failure show the same error
     * view.
     */
    private void retrieveVideoList(String language, String chapterID) {
        APIClient.getUserService().retrieveVideoListByChapter(language, chapterID)
                .enqueue(new retrofit2.Callback<List<Media>>() {
                    @Override
                    public void onResponse(retrofit2.Call<List<Media>> call,
                                           Response<List<Media>> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // The adapter is attached only once data exists, so the grid has
                                // no adapter before this.
                                videoChildAdapter.setVideoList(response.body());
                                mediaRecycler.setAdapter(videoChildAdapter);
                            } else {
                                // A success with no body shows the empty-content view.
                                noContents.setVisibility(View.VISIBLE);
                                mediaRecycler.setVisibility(View.GONE);
                                Log.e(TAG, "No Videos");
                            }
                            progressBar.setVisibility(View.GONE);
                            mediaRecycler.setVisibility(View.VISIBLE);
                        } else {
                            onFailure(call, new retrofit2.HttpException(response));
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<List<Media>> call,
                                          Throwable t) {
                        // The toast includes the throwable's message; for an HttpException this is
                        // built from the status code and message.
                        Toast.makeText(ChapterMediaList.this,
                                "Retrieve Media List Failure: " + t.getMessage(),
                                Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "Retrieve Media List Failure: " + t.getMessage());
                        errorContents.setVisibility(View.VISIBLE);
                        mediaRecycler.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }
}
