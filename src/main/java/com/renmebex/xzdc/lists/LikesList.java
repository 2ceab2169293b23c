/*
 * Lists the media the signed-in user has liked and opens an item when it is tapped, with the same
 * flow as the favourites screen but using Like items and the server's like-list endpoint. onCreate
 * sets up the views and an empty adapter, then loadLikeList fetches the list for the stored user
 * id and locale language and attaches the adapter on success. Tapping a "short_video" opens
 * VideoViewer directly; other types go through checkPurchaseKey. That method opens PreviewMedia
 * immediately without a stored key, or verifies the key with the server first. loadingScreen is
 * the shared overlay that both flows hide when they finish.
 */
package com.renmebex.xzdc.lists;

import retrofit2.Response;
import retrofit2.Callback;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmebex.xzdc.R;
import com.renmebex.xzdc.adapters.LikeListAdapter;
import com.renmebex.xzdc.locale.LocaleHelper;
import com.renmebex.xzdc.models.Like;
import com.renmebex.xzdc.models.Media;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;
import com.renmebex.xzdc.viewers.PreviewMedia;
import com.renmebex.xzdc.viewers.VideoViewer;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LikesList extends AppCompatActivity {
    /**
     * Built from the runtime class name, so every message from this activity is logged under one
     * tag.
     */
    private final String TAG = this.getClass().getSimpleName();

    Toolbar toolbar;
    RecyclerView likesRecyclerView;
    View noContents;
    ProgressBar progressBar;
    /**
     * Overlay shown while the like list loads and hidden through Utils.animateView by the list
     * callbacks and most purchase-key outcomes.
     */
    View loadingScreen;

    /**
     * Starts without data; loadLikeList fills it and attaches it to the RecyclerView only when the
     * server returns a body.
     */
    LikeListAdapter likeListAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_likes_list);

        // The layout's own Toolbar carries the back arrow, so any support action bar is hidden.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        toolbar = findViewById(R.id.action_bar_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        noContents = findViewById(R.id.no_show_contents);
        loadingScreen = findViewById(R.id.loading_screen);
        progressBar = findViewById(R.id.progress_bar);
        // Visible until the like-list request completes with any outcome.
        progressBar.setVisibility(View.VISIBLE);


        likesRecyclerView = findViewById(R.id.likes_recycler);
        // Each tapped Like is turned into a Media first, since both viewer screens expect one
        // under the "media" extra.
        likeListAdapter = new LikeListAdapter(this, null, like -> {
                Media media = createMedia(like);

                // Only "short_video" bypasses purchase verification; any other type is checked
                // through checkPurchaseKey before PreviewMedia opens.
                if (like.getMediaType().equals("short_video")) {
                    Intent preview = new Intent(LikesList.this, VideoViewer.class);
                    preview.putExtra("media", media);
                    startActivity(preview);
                } else {
                    checkPurchaseKey(media, media.getMediaID());
                }
            }
        );
        RecyclerView.LayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        likesRecyclerView.setLayoutManager(manager);
        // Turning nested scrolling off stops the list from handing scroll events to an enclosing
        // scrolling parent.
        likesRecyclerView.setNestedScrollingEnabled(false);

        // Called once per onCreate, so a recreated activity fetches the list again.
        loadLikeList();
    }

    /**
     * Decides what PreviewMedia receives for a paid item, checking a locally stored purchase key
     * with the server when there is one.
     */
    private void checkPurchaseKey(Media media, String mediaID) {
        // A null key means nothing is stored for this media id, which leads straight to the else
        // branch.
        String purchaseKey = Utils.getPurchaseKey(LikesList.this, mediaID);
        // The same Intent serves every outcome; only the valid-key case adds the "expiry" extra.
        Intent preview = new Intent(LikesList.this, PreviewMedia.class);

        if (purchaseKey != null) {
            Log.d(TAG, "checkPurchaseKey: HAVE PURCHASE KEY");

            // The request combines two fixed strings with the stored token, the stored user id and
            // the purchase key.
            retrofit2.Call<ResponseBody> verifyPurchaseKeyCall = APIClient.getUserService().verifyXZPurchaseKey(
                    "WGluZ1poaURldmVsb3BtZW50Q2VudHJl",
                    "QXElwgZspRF0xL3fCJO3A0X8vN7a",
                    Utils.getTokenFromShared(LikesList.this),
                    Utils.getUserIdFromShared(LikesList.this),
                    purchaseKey
            );

            APIClient.enqueueWithRetry(verifyPurchaseKeyCall, new Callback<ResponseBody>() {
                @Override
                public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                // The body stream is read once into a string; read errors
                                // (IOException) and malformed JSON (JSONException) both fall into
                                // the catch block.
                                JSONObject object = new JSONObject(response.body().string());
                                // A missing "valid" field throws into the catch; a value other
                                // than "false", "true" or "failed" matches no case and opens
                                // nothing.
                                String isValid = object.getString("valid");
                                switch (isValid) {
                                    case "false":
                                        Log.d(TAG, "onResponse: FALSE");

                                        // Removing the rejected key means later taps on this item
                                        // open the preview directly, without another server check.
                                        Utils.deletePurchaseKey(LikesList.this, mediaID);
                                        preview.putExtra("media", media);
                                        startActivity(preview);

                                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                                        break;
                                    case "true":
                                        Log.d(TAG, "onResponse: TRUE");

                                        // Read only when the key is valid, then passed through
                                        // Utils.formatExpiryDate before going into the Intent.
                                        String expiry = object.getString("expiry");
                                        expiry = Utils.formatExpiryDate(expiry);

                                        preview.putExtra("media", media);
                                        preview.putExtra("expiry", expiry);

                                        startActivity(preview);
                                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                                        break;
                                    case "failed":
                                        Log.d(TAG, "onResponse: FAILED");

                                        // The key is left in place on "failed", so the next tap
                                        // verifies it again.
                                        Utils.makeFancyErrorToast(LikesList.this, getString(R.string.info_generic_error));
                                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                                        break;
                                }
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();

                                Log.e(TAG, "onResponse: Exception", e);

                                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                                Utils.makeFancyErrorToast(LikesList.this, getString(R.string.info_generic_error));
                            }
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                    // On a network failure nothing opens and the stored key is kept; the user sees
                    // only the generic error toast.
                    Log.e(TAG, "onFailure: Verify Purchase Key Call", t);

                    Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                    Utils.makeFancyErrorToast(LikesList.this, getString(R.string.info_generic_error));
                }
            });
        } else {
            // No stored key: the preview opens without an expiry extra.
            Log.d(TAG, "checkPurchaseKey: NO PURCHASE KEY");

            preview.putExtra("media", media);
            startActivity(preview);
            Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
        }
    }

    /**
     * Requests the likes for the user_id saved in the "USER" preferences, using the language from
     * LocaleHelper.
     */
    private void loadLikeList() {
        Utils.animateView(loadingScreen, View.VISIBLE, 1.0f, 200);
        String language = LocaleHelper.getLanguage(LikesList.this);
        SharedPreferences preferences = getSharedPreferences("USER", MODE_PRIVATE);
        String userID = preferences.getString("user_id", null);

        // Without a stored user_id no call is made, and the loading screen and progress bar stay
        // as they were set.
        if (userID != null) {
            retrofit2.Call<List<Like>> retrieveListCall = APIClient.getUserService().getUserLikeList(
                    language,
                    userID
            );
            retrieveListCall.enqueue(new Callback<List<Like>>() {
                @Override
                public void onResponse(retrofit2.Call<List<Like>> call, Response<List<Like>> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // A non-null empty list still lands here and is attached, so
                            // noContents appears only for a null body.
                            likeListAdapter.setLikeList(response.body());
                            likesRecyclerView.setAdapter(likeListAdapter);
                        } else {
                            noContents.setVisibility(View.VISIBLE);
                            Log.e(TAG, "No Videos");
                        }

                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                    } else {
                        // Non-2xx responses reuse onFailure through an HttpException, so they
                        // produce the same toast and UI reset as connection errors.
                        onFailure(call, new retrofit2.HttpException(response));
                    }

                    // The progress bar is hidden on every response, including unsuccessful ones.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(retrofit2.Call<List<Like>> call, Throwable t) {
                    // The toast text appends the raw exception message, such as the HTTP status
                    // from the branch above.
                    Toast.makeText(LikesList.this, "Retrieve Likes List Failure: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.w(TAG, "Retrieve Likes List Failure: " + t.getMessage());
                    progressBar.setVisibility(View.GONE);

                    Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                }
            });
        }
    }

    /**
     * Maps the nine fields of a Like onto a Media in the constructor's argument order, for use as
     * the viewers' "media" extra.
     */
    private Media createMedia (Like like) {
        String mediaID = like.getMediaID();
        String mediaTitle = like.getMediaTitle();
        String mediaDesc = like.getMediaDescription();
        String videoURL = like.getMediaUrl();
        String alternateURL = like.getMediaUrlAlt();
        String videoViews = like.getViewCount();
        String videoLikes = like.getLikeCount();
        String videoFavourites = like.getFavouriteCount();
        String videoType = like.getMediaType();
        return new Media(mediaID, mediaTitle, mediaDesc, videoURL, alternateURL, videoViews, videoLikes, videoFavourites, videoType);
    }
}
