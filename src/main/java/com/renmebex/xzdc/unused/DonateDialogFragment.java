/*
 * A dialog that shows a title, a grid of fixed donation amounts for one media item, and a button
 * for entering another amount. newInstance stores the title and the media's type, id, title,
 * description and URL in the arguments, and both the grid and the custom-amount dialog read them
 * back. A grid tap, or OK in the custom dialog, sends a view-count update through the API client.
 * Only when the server answers with the body "true" does viewMedia start the viewer activity for
 * that media type. The context saved in onAttach is used for every toast and Intent.
 */
package com.renmebex.xzdc.unused;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.renmebex.xzdc.R;
import com.renmebex.xzdc.adapters.DonateAdapter;
import com.renmebex.xzdc.models.Media;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.viewers.AudioViewer;
import com.renmebex.xzdc.viewers.EbookViewer;
import com.renmebex.xzdc.viewers.VideoViewer;

public class DonateDialogFragment extends DialogFragment {
    GridView gv;
    TextView donateTitle;
    Button cancelDonate, otherAmount;
    /**
     * Set in onAttach and null until then; the API callbacks and viewMedia use it rather than
     * getActivity().
     */
    Context context;
    /**
     * Nine amounts, 100 to 900, handed to DonateAdapter to fill the grid; a tap on any cell runs
     * the same path, whatever its position.
     */
    String[] donate_item = new String[] {
            "100",
            "200",
            "300",
            "400",
            "500",
            "600",
            "700",
            "800",
            "900"
    };

    /**
     * The framework recreates fragments through this no-argument constructor, so every input
     * travels in the arguments Bundle set by newInstance.
     */
    public DonateDialogFragment() {
    }

    /**
     * The dialog parameter is stored as "title" and mediaURL as "url"; the other keys match their
     * parameter names.
     */
    public static DonateDialogFragment newInstance(String dialog, String mediaID, String mediaTitle, String mediaDesc, String mediaURL, String media){
        DonateDialogFragment fd = new DonateDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", dialog);
        bundle.putString("url", mediaURL);
        bundle.putString("media", media);
        bundle.putString("mediaTitle", mediaTitle);
        bundle.putString("mediaDesc", mediaDesc);
        bundle.putString("mediaID", mediaID);
        fd.setArguments(bundle);
        return fd;
    }

    private void showCustomDonate(){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with no parent because the builder's setView attaches it to the alert.
        View dialogView = inflater.inflate(R.layout.dialog_donate_amount, null, false);
        String mediaURL = getArguments().getString("url");
        String media = getArguments().getString("media");
        String mediaTitle = getArguments().getString("mediaTitle");
        String mediaDesc = getArguments().getString("mediaDesc");
        String mediaID = getArguments().getString("mediaID");
        dialogBuilder.setView(dialogView);

        EditText userdata = dialogView.findViewById(R.id.amount);


        dialogBuilder.setTitle("Custom Donation");
        // Not cancelable, so the back key and outside taps leave it open; only its buttons close
        // it.
        dialogBuilder.setCancelable(false);
        // The positive button arrives with BUTTON_POSITIVE, so it records a view (which opens the
        // media on success) and then closes the donate fragment.
        dialogBuilder.setPositiveButton("OK", (dialog, which) -> {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialog.cancel();
                return;
            }
            String s = userdata.getText().toString();

            updateViewCount(media, mediaID, mediaURL, mediaTitle, mediaDesc);
            dismiss();
        });

        // The negative button arrives with BUTTON_NEGATIVE, so it cancels just this alert and
        // returns, leaving the donate fragment open.
        dialogBuilder.setNegativeButton("Cancel", (dialog, which) -> {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialog.cancel();
                return;
            }
            String s = userdata.getText().toString();
            updateViewCount(media, mediaID, mediaURL, mediaTitle, mediaDesc);
            dismiss();
        });
        AlertDialog b = dialogBuilder.create();
        b.show();
    }

    private void updateViewCount(String media, String mediaID, String mediaURL, String mediaTitle, String mediaDesc){
        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callback on the main thread, so toasts and startActivity are allowed there.
        Call<String> updateViewCount = APIClient.getUserService().updateViewCount(media,mediaID);
        updateViewCount.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A non-2xx response is dropped: no toast and no viewer.
                if (response.isSuccessful()){
                    String s = response.body();
                    // Any body other than "true" shows the failure toast instead of opening the
                    // media.
                    if ( s.equals("true")){
                        viewMedia(media, mediaID, mediaURL, mediaTitle, mediaDesc);
                    } else {
                        Toast.makeText(context, "Update View Count Null Failure: " , Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network and conversion errors end up here and are both toasted and logged under
                // the tag "Error".
                Toast.makeText(context, "Update View Count Failure: " + t.getMessage() , Toast.LENGTH_SHORT).show();
                Log.w("Error","Update View Count Failure: " + t.getMessage());
            }
        });
    }


    private void viewMedia(String media, String mediaID, String mediaURL, String mediaTitle, String mediaDesc){
        // media must be non-null, because a switch on a null String throws NullPointerException;
        // any value other than "video", "audio" or "book" opens nothing.
        switch(media){
            case "video":
                Intent intent_video = new Intent(context, VideoViewer.class);
                intent_video.putExtra("videoURL", mediaURL);
                intent_video.putExtra("videoTitle", mediaTitle);
                intent_video.putExtra("videoDesc", mediaDesc);
                // VideoViewer reads the Media; the counts it shows are not known here.
                intent_video.putExtra("media", new Media(mediaID, mediaTitle, mediaDesc, mediaURL, mediaURL, "0", "0", "0", media));
                context.startActivity(intent_video);
                break;

            case "audio":
                // Unlike video, audio gets no Media extra, only its URL, title and description.
                Intent intent_audio = new Intent(context, AudioViewer.class);
                intent_audio.putExtra("audioURL", mediaURL);
                intent_audio.putExtra("audioTitle", mediaTitle);
                intent_audio.putExtra("audioDesc", mediaDesc);
                context.startActivity(intent_audio);
                break;

            case "book":
                // Books get only their URL.
                Intent intent_book = new Intent(context, EbookViewer.class);
                intent_book.putExtra("bookURL", mediaURL);
                context.startActivity(intent_book);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so callbacks that arrive after dismiss() still have a Context for toasts and
        // Intents.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_donate, null);

        gv = view.findViewById(R.id.grid_view);
        donateTitle = view.findViewById(R.id.donateTitle);
        cancelDonate = view.findViewById(R.id.cancel_donate);
        otherAmount = view.findViewById(R.id.custom_donate);
        // These argument values are captured by the click lambdas below.
        String dialog = getArguments().getString("title");
        String mediaURL = getArguments().getString("url");
        String media = getArguments().getString("media");
        String mediaTitle = getArguments().getString("mediaTitle");
        String mediaDesc = getArguments().getString("mediaDesc");
        String mediaID = getArguments().getString("mediaID");
        donateTitle.setText(dialog);

        DonateAdapter adapter = new DonateAdapter(context, donate_item);

        gv.setAdapter(adapter);
        gv.setOnItemClickListener((parent, view1, position, id) -> {
            // The request is queued before dismiss(), so the viewer, if it opens at all, opens
            // after this dialog is gone.
            updateViewCount(media, mediaID, mediaURL,mediaTitle, mediaDesc);

            dismiss();
        });

        // Closes without sending any request.
        cancelDonate.setOnClickListener(v -> dismiss());

        otherAmount.setOnClickListener(v -> {
            // Opens the amount dialog on top; this fragment stays until that dialog's OK dismisses
            // it.
            showCustomDonate();
        });

        return view;
    }


}
