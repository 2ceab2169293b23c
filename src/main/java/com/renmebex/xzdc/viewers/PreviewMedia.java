/*
 * Shows a preview of one media item passed in through the launching intent, and lets the user
 * either open it or buy access with an XZ key. onCreate reads the media parcel, a task number and
 * an optional expiry label, and fills the views. It also starts an asynchronous thumbnail URL
 * lookup whose result Glide loads into the cover. The expiry label decides the mode: when it is
 * present the screen shows the expiry row and a view button, otherwise the pay button. Paying runs
 * a purchase request, then a currency refresh, and moves on to ProcessXZPurchase; viewing moves on
 * to VideoViewer; both paths finish this activity.
 */
package com.renmebex.xzdc.viewers;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renmebex.xzdc.ProcessXZPurchase;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.TopUp;
import com.renmebex.xzdc.models.Media;
import com.renmebex.xzdc.models.UserCurrency;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PreviewMedia extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * mID through mView are copied from parseMedia in onCreate; mID, mTitle and mType are also
     * sent with the purchase request.
     */
    String mID;
    String mType;
    String mTitle;
    String mDesc;
    String mUrl;
    String mView;
    TextView mediaTitle, mediaViewCount, mediaDesc, freeAccess, missionInfo, missionRemind;
    Button payButton, viewButton;
    ImageView mediaCover;
    FloatingActionButton fabBack;
    RelativeLayout expireLayout;
    TextView expireDate;
    LinearLayout priceLayout;
    /**
     * Media parcel from the intent's "media" extra, forwarded in the "media" extra of whichever
     * activity comes next.
     */
    Media parseMedia;
    /**
     * Non-null only when the intent carried an "expiry" extra; its presence switches the screen to
     * view mode.
     */
    String expiryDateLabel = null;
    /**
     * Task number from the "task" extra, defaulting to 0, forwarded unchanged to the next
     * activity.
     */
    int task;
    /**
     * Overlay animated to VISIBLE when a purchase starts and back to GONE in the callbacks' error
     * branches.
     */
    View progressOverlay;
    private final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreviewMedia.this.setContentView(R.layout.show_media_preview);

        progressOverlay = findViewById(R.id.progress_overlay);

        Toolbar toolbar = PreviewMedia.this.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_round_arrow_back_24);
        toolbar.setNavigationOnClickListener(view -> PreviewMedia.this.onBackPressed());

        // The support action bar is hidden; back navigation goes through the layout's toolbar
        // instead.
        if (PreviewMedia.this.getSupportActionBar() != null) {
            PreviewMedia.this.getSupportActionBar().hide();
        }

        mediaCover = PreviewMedia.this.findViewById(R.id.show_media_preview_media_cover);
        mediaTitle = PreviewMedia.this.findViewById(R.id.show_media_preview_title);
        mediaViewCount = PreviewMedia.this.findViewById(R.id.show_media_preview_view_count);
        mediaDesc = PreviewMedia.this.findViewById(R.id.show_media_preview_media_desc);
        payButton = PreviewMedia.this.findViewById(R.id.show_media_preview_payBtn);
        viewButton = PreviewMedia.this.findViewById(R.id.show_media_preview_btn_viewMedia);
        expireDate = PreviewMedia.this.findViewById(R.id.show_media_preview_expiryDate);
        expireLayout = PreviewMedia.this.findViewById(R.id.show_media_preview_expiryDate_layout);
        missionInfo = PreviewMedia.this.findViewById(R.id.show_media_preview_missionGoals);
        missionRemind = PreviewMedia.this.findViewById(R.id.show_media_preview_instructionsBtn);
        freeAccess = PreviewMedia.this.findViewById(R.id.show_media_preview_free_access_tv);
        priceLayout = PreviewMedia.this.findViewById(R.id.show_media_preview_price_layout);

        Intent i = PreviewMedia.this.getIntent();
        // The media fields below are all read from this parcel.
        parseMedia = i.getParcelableExtra("media");
        task = i.getIntExtra("task", 0);
        expiryDateLabel = i.getStringExtra("expiry");

        mID = parseMedia.getMediaID();
        mType = parseMedia.getMediaType();
        mTitle = parseMedia.getMediaTitle();
        mDesc = parseMedia.getMediaDescription();
        mUrl = parseMedia.getMediaUrl();
        mView = parseMedia.getViewCount();

        // The cover loads asynchronously, while the text fields are filled at once from the
        // parcel.
        setMediaCover(mID);
        mediaTitle.setText(mTitle);
        mediaViewCount.setText(mView);
        mediaDesc.setText(mDesc);

        // With an expiry label the item is treated as already accessible: the pay button,
        // free-access text and price row are hidden and the view button is shown. Without a label,
        // the layout's own visibility defaults stay.
        if (expiryDateLabel != null) {
            expireDate.setText(expiryDateLabel);
            expireLayout.setVisibility(View.VISIBLE);
            payButton.setVisibility(View.GONE);
            viewButton.setVisibility(View.VISIBLE);
            freeAccess.setVisibility(View.GONE);
            priceLayout.setVisibility(View.GONE);
        }

        payButton.setOnClickListener(view -> {
            // 检查钥匙数量
            int userKeysAmount = Utils.getKeysRecord(PreviewMedia.this);
            Log.d(TAG, "User XZ Keys amount: " + userKeysAmount);

            // 钥匙足够则进行转用扣除以及记录在存储端
            String token = Utils.getTokenFromShared(PreviewMedia.this);
            String userID = Utils.getUserIdFromShared(PreviewMedia.this);

            // Only a positive local key count proceeds. With 0 keys, for example, the user gets a
            // warning, is sent to TopUp, and this preview closes.
            if (userKeysAmount > 0) {
                Utils.animateView(progressOverlay, View.VISIBLE, 0.8f, 200);
                processXZPurchaseForToken(token, userID);
            } else {
                Utils.makeFancyWarningToast(PreviewMedia.this, PreviewMedia.this.getString(R.string.insufficient_xz_keys_notice));
                Intent topUp = new Intent(PreviewMedia.this, TopUp.class);
                startActivity(topUp);
                PreviewMedia.this.finish();
            }
        });

        viewButton.setOnClickListener(view -> {
            Intent viewMedia = new Intent(PreviewMedia.this, VideoViewer.class);
            viewMedia.putExtra("media", parseMedia);
            viewMedia.putExtra("task", task);
            // FLAG_ACTIVITY_FORWARD_RESULT passes any result the viewer sets back to the activity
            // that started this preview, since this one finishes right after.
            viewMedia.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(viewMedia);
            PreviewMedia.this.finish();
        });
    }

    /**
     * Records a one-unit purchase of this media for the user, stamped with the device's local time
     * as yyyy-MM-dd HH:mm:ss, and takes the response body as the new purchase ID. A non-null body
     * triggers the currency refresh and hands the ID, media and task to ProcessXZPurchase. A null
     * body or a failed call animates the overlay back to GONE and leaves the user on this screen.
     */
    private void processXZPurchaseForToken(String token, String userID) {
        String purchaseTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime());
        APIClient.enqueueWithRetry(APIClient.getUserService().insertXZPurchaseRecordWithKey(token, userID, mID, mTitle, mType, 1, purchaseTime), new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // 執行後續任務
                        updateUserCurrency(userID, token);
                        Log.d(TAG, "onResponse: Purchase ID " + response.body());

                        Intent i = new Intent(PreviewMedia.this, ProcessXZPurchase.class);
                        i.putExtra("purchaseID", response.body());
                        i.putExtra("media", parseMedia);
                        i.putExtra("task", task);
                        // Same result forwarding as the view button, because this activity
                        // finishes right after.
                        i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(i);
                        PreviewMedia.this.finish();
                    } else {
                        Log.d(TAG, "onResponse: Purchase ID NULL");
                        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, "onFailure: Purchase Key Call", t);
                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
            }
        });
    }

    private void processXZPurchase(String token, String userID) {
        String purchaseTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime());
        APIClient.enqueueWithRetry(APIClient.getUserService().insertXZPurchaseRecord(token, userID, mID, mTitle, mType, 1, purchaseTime), new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().equals("true")) {
                            updateUserCurrency(userID, token);
                        } else {
                            Log.d(TAG, "onResponse: Purchase Call False");
                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                        }
                    } else {
                        Log.d(TAG, "onResponse: Purchase Call Body Null");
                        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, "onFailure: Purchase Call", t);
                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
            }
        });
    }

    private void savePurchaseKey(String purchaseResponse, String mediaID) {
        Utils.savePurchaseKey(PreviewMedia.this, purchaseResponse, mediaID);
    }

    /**
     * Asks the server for the thumbnail URL of mID, then has Glide load it into mediaCover. The
     * broken-image drawable shows both while loading and on a load error. A failed or unsuccessful
     * lookup is only logged, so the cover keeps its layout default.
     */
    private void setMediaCover(String mID) {
        Call<String> urlResponse = APIClient.getUserService().getURLThumbnail(mID);
        urlResponse.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.d(TAG, "onResponse: Preview Media Cover");
                        String url = response.body();
                        // The application context ties the request to the app rather than to this
                        // activity's lifecycle; DiskCacheStrategy.DATA caches the downloaded
                        // original data on disk.
                        Glide.with(PreviewMedia.this.getApplicationContext())
                                .load(url)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .placeholder(R.drawable.baseline_broken_image_24)
                                .error(R.drawable.baseline_broken_image_24)
                                .into(mediaCover);
                    }
                } else {
                    Log.d(TAG, "onResponse: Preview Media Failed");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                Log.e(TAG, "onFailure: Preview Media Cover", throwable);
            }
        });
    }

    /**
     * Fetches the user's currency after a purchase and stores it with
     * Utils.saveUserCurrencyToSharedPref. Parameters come in the order userID, token, the reverse
     * of the purchase method. A null body, null parsed data or a failure shows a toast and
     * animates the overlay to GONE.
     */
    private void updateUserCurrency(String userID, String token) {
        Call<UserCurrency> retrieveCurrency = APIClient.getUserService().retrieveUserCurrency(userID, token);
        APIClient.enqueueWithRetry(retrieveCurrency, new Callback<UserCurrency>() {
            @Override
            public void onResponse(Call<UserCurrency> call, Response<UserCurrency> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        UserCurrency userCurrency = Utils.loadUserCurrencyFromServer(response);
                        if (userCurrency != null) {
                            Log.d(TAG, "onResponse: Purchase Process Success");
                            // mView must be a decimal integer string for parseInt; for example
                            // "41" becomes "42". The new count goes into parseMedia, not into the
                            // on-screen TextView.
                            parseMedia.setViewCount(String.valueOf(Integer.parseInt(mView) + 1));
                            Utils.saveUserCurrencyToSharedPref(PreviewMedia.this, userCurrency);
                        } else {
                            Utils.makeFancyErrorToast(PreviewMedia.this, "Error: User Currency Data Null");
                            Log.d(TAG, "onResponse: User Currency Data Null");
                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                        }
                    } else {
                        Toast.makeText(PreviewMedia.this, "Error on Retrieve User Currency response body.", Toast.LENGTH_SHORT).show();
                        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                        Log.d(TAG, "onResponse: User Currency Null Body");
                    }
                }
            }

            @Override
            public void onFailure(Call<UserCurrency> call, Throwable t) {
                Toast.makeText(PreviewMedia.this, "Retrieve User Currency Failure: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e(TAG, "Retrieve User Currency Failure: " + t.getMessage());
                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
            }
        });
    }
}
