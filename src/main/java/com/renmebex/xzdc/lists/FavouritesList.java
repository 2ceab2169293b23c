/*
 * Lists the signed-in user's favourited media, fetched from the server, and opens an item when it
 * is tapped. onCreate wires the views and an adapter that starts with no data, then
 * loadFavouriteList requests the list for the stored user id and current locale language and
 * attaches the adapter once data arrives. A tap on a "short_video" item goes straight to
 * VideoViewer; any other item goes through checkPurchaseKey. That method opens PreviewMedia at
 * once when no purchase key is stored, or first verifies the stored key with the server and passes
 * the expiry on when it is valid. The loadingScreen view is shared by both flows, and their
 * completion paths hide it.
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
import com.renmebex.xzdc.adapters.FavouriteListAdapter;
import com.renmebex.xzdc.locale.LocaleHelper;
import com.renmebex.xzdc.models.Favourite;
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

public class FavouritesList extends AppCompatActivity {
    /**
     * Taken from the runtime class name, so all log lines from this screen share one filterable
     * tag.
     */
    private final String TAG = this.getClass().getSimpleName();

    Toolbar toolbar;
    RecyclerView favRecyclerView;
    View noContents;
    ProgressBar progressBar;
    /**
     * Overlay shown by loadFavouriteList and hidden with View.GONE through Utils.animateView by
     * the list callbacks and by most purchase-key outcomes.
     */
    View loadingScreen;

    /**
     * Built in onCreate with a null list; it receives data and is attached to the RecyclerView
     * only after a successful list response.
     */
    FavouriteListAdapter favouriteListAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourites_list);

        // The layout supplies its own Toolbar with a back arrow, so any support action bar is
        // hidden to avoid a second bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        toolbar = findViewById(R.id.action_bar_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        noContents = findViewById(R.id.no_show_contents);
        loadingScreen = findViewById(R.id.loading_screen);
        progressBar = findViewById(R.id.progress_bar);
        // Stays visible from creation until the list request finishes, whichever way it ends.
        progressBar.setVisibility(View.VISIBLE);


        favRecyclerView = findViewById(R.id.favourites_recycler);
        // The tap handler turns the tapped Favourite into a Media, because both viewers receive a
        // Media under the "media" extra.
        favouriteListAdapter = new FavouriteListAdapter(this, null, favourite -> {
                Media media = createMedia(favourite);

                // Only the exact string "short_video" skips the purchase check; every other media
                // type is routed through checkPurchaseKey and ends in PreviewMedia.
                if (favourite.getMediaType().equals("short_video")) {
                    Intent preview = new Intent(FavouritesList.this, VideoViewer.class);
                    preview.putExtra("media", media);
                    startActivity(preview);
                } else {
                    checkPurchaseKey(media, media.getMediaID());
                }
            }
        );
        RecyclerView.LayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        favRecyclerView.setLayoutManager(manager);
        // With nested scrolling off, the list does not pass scroll events to an enclosing
        // scrolling parent.
        favRecyclerView.setNestedScrollingEnabled(false);

        // Runs once per creation, so the list is fetched again each time the activity is
        // recreated.
        loadFavouriteList();
    }

    /**
     * Opens PreviewMedia for a paid item, first checking any locally stored purchase key with the
     * server so the preview knows whether access is still valid.
     */
    private void checkPurchaseKey(Media media, String mediaID) {
        // A null result means no key is stored for this media id, which leads to the plain-preview
        // branch at the bottom.
        String purchaseKey = Utils.getPurchaseKey(FavouritesList.this, mediaID);
        // One Intent is shared by all branches; extras are added per outcome, so only a valid key
        // adds "expiry".
        Intent preview = new Intent(FavouritesList.this, PreviewMedia.class);

        if (purchaseKey != null) {
            Log.d(TAG, "checkPurchaseKey: HAVE PURCHASE KEY");

            // Besides two fixed strings, the request sends the session token and user id from
            // shared storage along with the stored key.
            retrofit2.Call<ResponseBody> verifyPurchaseKeyCall = APIClient.getUserService().verifyXZPurchaseKey(
                    "WGluZ1poaURldmVsb3BtZW50Q2VudHJl",
                    "QXElwgZspRF0xL3fCJO3A0X8vN7a",
                    Utils.getTokenFromShared(FavouritesList.this),
                    Utils.getUserIdFromShared(FavouritesList.this),
                    purchaseKey
            );

            APIClient.enqueueWithRetry(verifyPurchaseKeyCall, new Callback<ResponseBody>() {
                @Override
                public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                // Reads the whole body as text in one go; a read failure raises
                                // IOException and non-JSON text raises JSONException, and both
                                // land in the catch below.
                                JSONObject object = new JSONObject(response.body().string());
                                // The response is expected to look like
                                // {"valid":"true","expiry":...}. A missing "valid" field throws
                                // and goes to the catch, and a value outside the three cases
                                // matches nothing, so no screen opens.
                                String isValid = object.getString("valid");
                                switch (isValid) {
                                    case "false":
                                        Log.d(TAG, "onResponse: FALSE");

                                        // The rejected key is removed locally, so the next tap on
                                        // this item finds no key and opens the preview without
                                        // calling the server.
                                        Utils.deletePurchaseKey(FavouritesList.this, mediaID);
                                        preview.putExtra("media", media);
                                        startActivity(preview);

                                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                                        break;
                                    case "true":
                                        Log.d(TAG, "onResponse: TRUE");

                                        // "expiry" is read only in the valid case, and Utils
                                        // reformats it before it is handed to PreviewMedia.
                                        String expiry = object.getString("expiry");
                                        expiry = Utils.formatExpiryDate(expiry);

                                        preview.putExtra("media", media);
                                        preview.putExtra("expiry", expiry);

                                        startActivity(preview);
                                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                                        break;
                                    case "failed":
                                        Log.d(TAG, "onResponse: FAILED");

                                        // On "failed" the stored key is kept and no screen opens,
                                        // so a later tap checks the same key again.
                                        Utils.makeFancyErrorToast(FavouritesList.this, getString(R.string.info_generic_error));
                                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                                        break;
                                }
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();

                                Log.e(TAG, "onResponse: Exception", e);

                                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                                Utils.makeFancyErrorToast(FavouritesList.this, getString(R.string.info_generic_error));
                            }
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                    // A transport failure keeps the stored key and opens nothing; the user only
                    // sees the generic error toast.
                    Log.e(TAG, "onFailure: Verify Purchase Key Call", t);

                    Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                    Utils.makeFancyErrorToast(FavouritesList.this, getString(R.string.info_generic_error));
                }
            });
        } else {
            // Without a key, the preview opens with no expiry extra, as in the rejected-key case.
            Log.d(TAG, "checkPurchaseKey: NO PURCHASE KEY");

            preview.putExtra("media", media);
            startActivity(preview);
            Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
        }
    }

    /**
     * Fetches the favourites for the user id stored in the "USER" preferences and hands them to
     * the adapter.
     */
    private void loadFavouriteList() {
        Utils.animateView(loadingScreen, View.VISIBLE, 1.0f, 200);
        String language = LocaleHelper.getLanguage(FavouritesList.this);
        SharedPreferences preferences = getSharedPreferences("USER", MODE_PRIVATE);
        String userID = preferences.getString("user_id", null);

        // When no user_id is stored, no request is sent and the loading screen and progress bar
        // shown earlier are left as they are.
        if (userID != null) {
            retrofit2.Call<List<Favourite>> retrieveListCall = APIClient.getUserService().getUserFavouriteList(
                    language,
                    userID
            );
            retrieveListCall.enqueue(new Callback<List<Favourite>>() {
                @Override
                public void onResponse(retrofit2.Call<List<Favourite>> call, Response<List<Favourite>> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // An empty but non-null list also takes this branch, so noContents is
                            // shown only when the body itself is null.
                            favouriteListAdapter.setFavList(response.body());
                            favRecyclerView.setAdapter(favouriteListAdapter);
                        } else {
                            noContents.setVisibility(View.VISIBLE);
                            Log.e(TAG, "No Videos");
                        }

                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                    } else {
                        // A non-2xx response is passed to onFailure as an HttpException, whose
                        // message names the status code, so HTTP errors get the same toast and
                        // hiding as network errors.
                        onFailure(call, new retrofit2.HttpException(response));
                    }

                    // The progress bar is hidden for every response, successful or not.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(retrofit2.Call<List<Favourite>> call, Throwable t) {
                    // The toast shows the raw exception message, for example the HTTP status text
                    // from the branch above.
                    Toast.makeText(FavouritesList.this, "Retrieve Favourites List Failure: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.w(TAG, "Retrieve Favourites List Failure: " + t.getMessage());
                    progressBar.setVisibility(View.GONE);

                    Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                }
            });
        }
    }

    /**
     * Copies the nine display fields of a Favourite into a Media in constructor order, so the
     * viewers need not know about Favourite.
     */
    private Media createMedia (Favourite favourite) {
        String mediaID = favourite.getMediaID();
        String mediaTitle = favourite.getMediaTitle();
        String mediaDesc = favourite.getMediaDescription();
        String videoURL = favourite.getMediaUrl();
        String alternateURL = favourite.getMediaUrlAlt();
        String videoViews = favourite.getViewCount();
        String videoLikes = favourite.getLikeCount();
        String videoFavourites = favourite.getFavouriteCount();
        String videoType = favourite.getMediaType();
        return new Media(mediaID, mediaTitle, mediaDesc, videoURL, alternateURL, videoViews, videoLikes, videoFavourites, videoType);
    }
}
