/*
 * Shows one chapter's media as long or short cards, chosen per item from its media type. Each bind
 * fills in the title, date and view count, then asks the API for a thumbnail URL and loads it into
 * the card's image with Glide. The image view's tag holds the video ID the holder was last bound
 * to, so a late reply for a holder that has since been recycled to another video is dropped. Taps
 * pass the Media at the holder's current position to the listener. addAll, clearList and
 * setVideoList change the data without sending change notifications.
 */
package com.renmebex.xzdc.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.Media;
import com.renmebex.xzdc.models.Video;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.unused.DonateDialogFragment;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = getClass().getSimpleName();
    /**
     * View type codes: getItemViewType maps "video" to LONG and "short_video" to SHORT, and
     * onCreateViewHolder inflates a layout for each.
     */
    private final int LONG = 1;
    private final int SHORT = 2;
    /**
     * Set true by the first short thumbnail Glide finishes and not reset by this class except
     * through setShortLoaded. longLoaded changes only through its setter.
     */
    boolean shortLoaded = false;
    boolean longLoaded = false;
    Context context;
    List<Media> videoList;
    VideoClickListener videoClickListener;

    public VideoChildAdapter(Context context, List<Media> videoList, VideoClickListener videoClickListener) {
        this.context = context;
        this.videoList = videoList;
        this.videoClickListener = videoClickListener;
    }

    private void setLongViewHolder(LongViewHolder longView, int position) {

        String videoID = videoList.get(position).getMediaID();
        longView.title.setText(videoList.get(position).getMediaTitle());
        longView.createdDate.setText(videoList.get(position).getCreatedDate());
        longView.viewCount.setText(videoList.get(position).getViewCount());

        // Every bind starts its own request. The reply writes into the holder it was started for
        // only while that holder still shows this video.
        longView.icon.setTag(videoID);
        // Retrofit on Android delivers this callback on the main thread, where the view and tag
        // checks below run.
        Call<String> request = APIClient.getUserService().getURLThumbnail(videoID);
        request.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    // A successful reply with no body, or one for a video the holder no longer
                    // shows, leaves the image view as it was.
                    if (!(response.body() == null) && videoID.equals(longView.icon.getTag())) {
                        Log.d(TAG, "onResponse: Long Thumb");
                        // Without a context no image load is started, and the view keeps what it
                        // showed before.
                        if (context != null) {
                            // DiskCacheStrategy.ALL keeps both the downloaded and the resized
                            // image on disk, and the placeholder also stands in for a failed load.
                            Glide.with(context.getApplicationContext())
                                    .load(response.body())
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(R.drawable.placeholder_xzdc)
                                    .error(R.drawable.placeholder_xzdc)
                                    .into(longView.icon);
                        }
                    }
                } else {
                    // A non-2xx reply is only logged, and the image view is not changed.
                    Log.d(TAG, "onResponse: Long Thumb Failed");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network or conversion failures are only logged.
                Log.e(TAG, "onFailure: Video Thumbnail", t);
            }
        });
    }

    private void setShortViewHolder(ShortViewHolder shortView, int position) {

        String videoID = videoList.get(position).getMediaID();
        shortView.title.setText(videoList.get(position).getMediaTitle());
        shortView.createdDate.setText(videoList.get(position).getCreatedDate());
        shortView.viewCount.setText(videoList.get(position).getViewCount());
        // Same tag guard as for long cards: the reply below checks this ID before touching the
        // image.
        shortView.icon.setTag(videoID);

        Call<String> request = APIClient.getUserService().getURLThumbnail(videoID);
        request.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (!(response.body() == null) && videoID.equals(shortView.icon.getTag())) {
                        Log.d(TAG, "onResponse: Short Thumb");
                        if (context != null) {
                            Glide.with(context.getApplicationContext())
                                    .load(response.body())
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(R.drawable.placeholder_xzdc)
                                    .error(R.drawable.placeholder_xzdc)
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            Log.d(TAG, "onLoadFailed: Short Thumb", e);
                                            // Returning false lets Glide go on to show the error
                                            // drawable in the view.
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            // Returning false lets Glide set the drawable into the
                                            // view as usual. The flag only records that some short
                                            // thumbnail has loaded.
                                            shortLoaded = true;

                                            return false;
                                        }
                                    })
                                    .into(shortView.icon);
                        }
                    }
                } else {
                    Log.d(TAG, "onResponse: Short Thumb Failed");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, "onFailure: Video Thumbnail", t);
            }
        });
    }

    private void showCustomDialog(Video video) {

        String cardTitle = "";
        String videoID = video.getVideoID();
        String videoTitle = video.getTitle();
        String videoDescription = video.getDescription();
        String videoURL = video.getVideoURL();

        FragmentManager fm = ((AppCompatActivity)context).getSupportFragmentManager();
        DonateDialogFragment donateDialogFragment = DonateDialogFragment.newInstance(cardTitle, videoID, videoTitle, videoDescription, videoURL, "video");
        donateDialogFragment.show(fm, "fragment_donate");
    }

    /**
     * Appends to the current list in place, which may be the same list object the caller passed
     * in, and does not notify RecyclerView.
     */
    public void addAll(List<Media> mediaList) {
        videoList.addAll(mediaList);
    }

    /**
     * Empties the current list in place without a notification, so the count drops before any
     * rebind.
     */
    public void clearList() {
        videoList.clear();
    }

    /**
     * Takes the text after the last '/' of the URL path, and the query and fragment are dropped
     * because they are not part of the path. Example: path "/a/b/clip.mp4" gives "clip.mp4". If
     * the path has no '/', lastIndexOf returns -1 and the whole path is returned.
     */
    public String getFileNameFromURL(String url) {
        // extract file name from URL
        // Parse the URL and extract the path
        String path = Uri.parse(url).getPath();
        // Get the file name from the path
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        String type = videoList.get(position).getMediaType();

        // Example: "short_video" returns SHORT (2). Any other text returns -1, which no layout
        // handles.
        switch (type) {
            case "video":
                return LONG;
            case "short_video":
                return SHORT;
            default:
                return -1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's own position is used in place of the position parameter to index videoList.
        int pos = holder.getBindingAdapterPosition();

        switch (holder.getItemViewType()) {
            case LONG:
                setLongViewHolder((LongViewHolder) holder, pos);
                break;
            case SHORT:
                setShortViewHolder((ShortViewHolder) holder, pos);
                break;
            default:
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        // Inflate the correct layout based on the viewType
        switch (viewType) {
            case LONG:
                view = inflater.inflate(R.layout.media_long_card, parent, false);
                return new LongViewHolder(view);

            case SHORT:
                view = inflater.inflate(R.layout.media_short_card, parent, false);
                return new ShortViewHolder(view);

            default:
                // An item whose type mapped to -1 ends here: the error is logged and then thrown,
                // since no layout exists for it.
                Log.e(TAG, "onCreateViewHolder: Video Child Adapter", new IllegalStateException("Unexpected value: " + viewType));
                throw new IllegalStateException("Unexpected value: " + viewType);
        }
    }

    public void setLongLoaded(boolean longLoaded) {
        this.longLoaded = longLoaded;
    }

    public void setShortLoaded(boolean shortLoaded) {
        this.shortLoaded = shortLoaded;
    }

    public void setVideoClickListener(VideoClickListener videoClickListener) {
        this.videoClickListener = videoClickListener;
    }

    public void setVideoList(List<Media> videoList) {
        // Only the reference changes. The caller must trigger a refresh for cards already on
        // screen.
        this.videoList = videoList;
    }

    public interface VideoClickListener {
        void onVideoClick(Media media);
    }

    public class LongViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title, createdDate, viewCount;

        public LongViewHolder(@NonNull View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.media_ImageView);
            title = itemView.findViewById(R.id.media_textView);
            createdDate = itemView.findViewById(R.id.media_date);
            viewCount = itemView.findViewById(R.id.media_viewCount);

            // Attached once per holder, and the position is read on each tap, so a recycled card
            // reports the item it now shows. A tap with no listener set is ignored.
            itemView.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();

                if (videoClickListener != null) {
                    videoClickListener.onVideoClick(videoList.get(position));
                }
            });
        }
    }

    public class ShortViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title, createdDate, viewCount;

        public ShortViewHolder(@NonNull View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.media_ImageView);
            title = itemView.findViewById(R.id.media_textView);
            createdDate = itemView.findViewById(R.id.media_date);
            viewCount = itemView.findViewById(R.id.media_viewCount);

            // Same tap handling as the long card, reading the current position on each tap.
            itemView.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();

                if (videoClickListener != null) {
                    videoClickListener.onVideoClick(videoList.get(position));
                }
            });
        }
    }

}
