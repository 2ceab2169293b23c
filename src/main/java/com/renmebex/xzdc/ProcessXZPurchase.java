/*
 * Fetches the key for a purchased media item and, once it arrives, opens VideoViewer on that
 * media. onCreate reads the purchase ID, media and task from the intent and starts the request at
 * once. retrieveXZPurchaseKey shows the overlay and sends the stored token and user ID along with
 * the purchase and media IDs. On any failure it hides the overlay and shows a panel whose Retry
 * button repeats the same request. On success the key is saved under the media ID and this screen
 * is replaced by the viewer.
 */
package com.renmebex.xzdc;

import retrofit2.Response;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.renmebex.xzdc.models.Media;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;
import com.renmebex.xzdc.viewers.VideoViewer;

public class ProcessXZPurchase extends AppCompatActivity {
    final String TAG= this.getClass().getSimpleName();
    Media parseMedia;
    String purchaseID;
    /**
     * Passed on untouched to VideoViewer; it is 0 when the extra is missing.
     */
    int task;

    View progressOverlay;
    LinearLayout processFailed;
    Button retry;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_process_xz_purchase);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        progressOverlay = findViewById(R.id.progress_overlay);
        processFailed = findViewById(R.id.process_failed);
        retry = findViewById(R.id.retry);

        Intent intent = getIntent();
        purchaseID = (String) intent.getStringExtra("purchaseID");
        Log.d(TAG, "onCreate: Purchase ID " + purchaseID);

        // parseMedia must be non-null: its ID is read right below and again on every retry.
        parseMedia = (Media) intent.getParcelableExtra("media");
        task = intent.getIntExtra("task",0);

        //Get the purchase key
        retrieveXZPurchaseKey(purchaseID, parseMedia.getMediaID());

        retry.setOnClickListener(view -> {
            // The panel is hidden after the new request is queued; that request's own callbacks
            // show it again if the attempt fails too.
            retrieveXZPurchaseKey(purchaseID, parseMedia.getMediaID());
            processFailed.setVisibility(View.GONE);
        });
    }

    /**
     * Each call shows the overlay and queues a fresh request through enqueueWithRetry, so repeated
     * Retry presses each send their own request.
     */
    private void retrieveXZPurchaseKey(String purchaseID, String mediaID){
        Utils.animateView(progressOverlay, View.VISIBLE, 0.8f, 200);

        String token = Utils.getTokenFromShared(this);
        String userID = Utils.getUserIdFromShared(this);

        retrofit2.Call<String> call = APIClient.getUserService().getXZPurchaseKey("WGluZ1poaURldmVsb3BtZW50Q2VudHJl",
                "QXElwgZspRF0xL3fCJO3A0X8vN7a", token, userID, purchaseID, mediaID);
        retrofit2.Callback<String> functionCall = new retrofit2.Callback<String>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<String> call, @NonNull Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The body is a plain string: "failed" and "false" are the two error
                        // replies, and any other non-null body is taken as the key itself.
                        if(response.body().equals("failed")){
                            Log.d(TAG, "onResponse: FAILED");
                            Utils.makeFancyErrorToast(ProcessXZPurchase.this, "Purchase Key FAILED");
                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                            processFailed.setVisibility(View.VISIBLE);
                        } else {
                            if(response.body().equals("false")) {
                                Log.d(TAG, "onResponse: FALSE");
                                Utils.makeFancyErrorToast(ProcessXZPurchase.this, "Purchase Key FALSE");
                                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                                processFailed.setVisibility(View.VISIBLE);
                            }else{
                                Log.d(TAG, "onResponse: Purchase key received");
                                //Save the purchase key
                                Utils.savePurchaseKey(ProcessXZPurchase.this, mediaID, response.body());
                                //Open the Video Viewer
                                Intent intent = new Intent(ProcessXZPurchase.this, VideoViewer.class);
                                intent.putExtra("media", parseMedia);
                                intent.putExtra("task",task);
                                // FORWARD_RESULT hands this screen's caller on to VideoViewer, and
                                // finish removes this screen so that Back from the viewer skips
                                // it.
                                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                startActivity(intent);
                                finish();
                            }
                        }
                    } else {
                        // A null body shows the retry panel without a toast.
                        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                        processFailed.setVisibility(View.VISIBLE);
                    }
                } else {
                    Utils.makeFancyErrorToast(ProcessXZPurchase.this, ProcessXZPurchase.this.getString(R.string.unable_to_process_request));
                    processFailed.setVisibility(View.VISIBLE);
                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<String> call, @NonNull Throwable t) {
                Log.e(TAG, "onFailure: Get Purchase Key", t);
                Utils.makeFancyErrorToast(ProcessXZPurchase.this, ProcessXZPurchase.this.getString(R.string.unable_to_process_request));
                processFailed.setVisibility(View.VISIBLE);
                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
            }
        };
        APIClient.enqueueWithRetry(call, functionCall);
    }
}
