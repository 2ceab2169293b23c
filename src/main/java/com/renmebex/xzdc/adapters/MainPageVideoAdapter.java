/*
 * Shows a list of media items as rows, picking a holder type from each item's media type string.
 * Binding fills the title, creation date and view count at once and then fetches a thumbnail
 * address over the network. Glide loads that address into the icon only if the row still shows the
 * same media id. A tap on any row passes its Media to the listener set through
 * setVideoClickListener. setVideoList refreshes every row, while addAll and clearList change the
 * shared list without notifying.
 */
package com.renmebex.xzdc.adapters;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.Media;
import com.renmebex.xzdc.models.Video;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.unused.DonateDialogFragment;

import java.util.List;

public class MainPageVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * View-type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder; any
     * other code is rejected when a holder is created.
     */
    private final int LONG = 1;
    private final int SHORT = 2;
    List<Media> videoList;
    Context context;
    MainPageVideoClickListener videoClickListener;

    /**
     * No click listener is set here, so row taps do nothing until setVideoClickListener is called.
     */
    public MainPageVideoAdapter(Context context, List<Media> videoList) {
        this.context = context;
        this.videoList = videoList;
    }

    /**
     * Replaces the list and redraws every row; use it rather than addAll when the rows must update
     * at once.
     */
    public void setVideoList(List<Media> videoList) {
        this.videoList = videoList;
        notifyDataSetChanged();
    }

    public void setVideoClickListener(MainPageVideoClickListener videoClickListener) {
        this.videoClickListener = videoClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Both "video" and "short_video" map to LONG, so both use the row_media layout. Any other
        // type returns -1, which onCreateViewHolder turns into an IllegalStateException. A null
        // media type makes the string switch throw NullPointerException.
        switch (videoList.get(position).getMediaType()) {
            case "video":
            case "short_video":
                return LONG;
            default:
                return -1;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // Each case builds the holder class whose cast onBindViewHolder later relies on for the
        // same view type.
        switch (viewType) {
            case LONG:
                view = inflater.inflate(R.layout.row_media, parent, false);
                return new LongViewHolder(view);
            case SHORT:
                view = inflater.inflate(R.layout.row_short_video, parent, false);
                return new ShortViewHolder(view);
            default:
                Log.e(TAG, "onCreateViewHolder: Video Child Adapter", new IllegalStateException("Unexpected value: " + viewType));
                // The exception is logged with its stack trace first, then thrown, which stops
                // creation of the row.
                throw new IllegalStateException("Unexpected value: " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The position comes from the holder, and the holder's own view type picks the setter. A
        // type matching neither case leaves the row unbound.
        final int pos = holder.getBindingAdapterPosition();
        switch (holder.getItemViewType()) {
            case LONG:
                setLongViewHolder((LongViewHolder) holder, pos);
                break;
            case SHORT:
                setShortViewHolder((ShortViewHolder) holder, pos);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    /**
     * The text fields are filled at once. The icon fills in later, only after the thumbnail
     * address arrives and passes isSuccessful() with a non-null body(), while the row still shows
     * this media.
     */
    private void setLongViewHolder(LongViewHolder holder, int pos) {
        // The id is captured here because the reply callback later compares it with the icon tag
        // to detect a recycled row.
        String media_id = videoList.get(pos).getMediaID();

        holder.title.setText(videoList.get(pos).getMediaTitle());
        holder.createdDate.setText(videoList.get(pos).getCreatedDate());
        holder.viewCount.setText(videoList.get(pos).getViewCount());
        // The row remembers the media it shows, so a late reply for an earlier one is dropped.
        holder.icon.setTag(media_id);

        // One request goes out per bind, so a row scrolled back into view fetches its thumbnail
        // again. A failure is only logged.
        Call<String> thumbnailCall = APIClient.getUserService().getURLThumbnail(media_id);
        /* USE TO GET THUMBNAIL URI */
        thumbnailCall.enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Log.e(TAG, "onFailure: Video Thumbnail", t);
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (response.isSuccessful() && response.body() != null && media_id.equals(holder.icon.getTag())) {
                    /* USE TO DISPLAY THUMBNAIL FROM URI RETURNED */
                    Glide.with(context.getApplicationContext())
                            .load(response.body())
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .placeholder(R.drawable.ic_video_default)
                            .error(R.drawable.ic_video_default)
                            .into(holder.icon);
                }
            }
        });
    }

    /**
     * Follows the same steps as setLongViewHolder for a ShortViewHolder. The text fields are
     * filled at once, the icon is tagged with the media id, and the thumbnail is loaded only if a
     * successful, non-null reply arrives while the tag still matches.
     */
    private void setShortViewHolder(ShortViewHolder holder, int pos) {
        String media_id = videoList.get(pos).getMediaID();

        holder.title.setText(videoList.get(pos).getMediaTitle());
        holder.createdDate.setText(videoList.get(pos).getCreatedDate());
        holder.viewCount.setText(videoList.get(pos).getViewCount());
        // The row remembers the media it shows, so a late reply for an earlier one is dropped.
        holder.icon.setTag(media_id);

        Call<String> thumbnailCall = APIClient.getUserService().getURLThumbnail(media_id);
        /* USE TO GET THUMBNAIL URI */
        thumbnailCall.enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Log.e(TAG, "onFailure: Video Thumbnail", t);
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (response.isSuccessful() && response.body() != null && media_id.equals(holder.icon.getTag())) {
                    /* USE TO DISPLAY THUMBNAIL FROM URI RETURNED */
                    Glide.with(context.getApplicationContext())
                            .load(response.body())
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .placeholder(R.drawable.ic_video_default)
                            .error(R.drawable.ic_video_default)
                            .into(holder.icon);
                }
            }
        });
    }

    /**
     * Opens the donate dialog for a Video, passing its id, title, description and URL with "video"
     * as the type.
     */
    private void showCustomDialog(Video video) {
        String vidID = video.getVideoID();
        String vidTitle = video.getTitle();
        String vidDescription = video.getDescription();
        String vidURL = video.getVideoURL();

        // Create an instance of the dialog fragment and show it
        androidx.appcompat.app.AppCompatActivity activity = (androidx.appcompat.app.AppCompatActivity) context; // get the activity instance
        // The cast above throws ClassCastException unless context is an androidx.appcompat.app.AppCompatActivity
        // instance.
        FragmentManager fm = activity.getSupportFragmentManager();
        // The first argument is passed as an empty string; the dialog is shown under the tag
        // "fragment_donate".
        DonateDialogFragment donateDialogFragment = DonateDialogFragment.newInstance("", vidID, vidTitle, vidDescription, vidURL, "video");
        donateDialogFragment.show(fm, "fragment_donate");
    }

    /**
     * Appends to the shared list with no change notice, so the caller must notify the adapter;
     * clearList likewise only empties the list.
     */
    public void addAll(List<Media> newVideoList) {
        this.videoList.addAll(newVideoList);
    }

    public void clearList() {
        this.videoList.clear();
    }

    /**
     * Returns the last path segment of a URL. For a path "/media/clip.mp4" the last '/' is at
     * index 6, so substring(7) gives "clip.mp4". A path with no '/' gives lastIndexOf -1, so the
     * whole path is returned.
     */
    public String getFileNameFromURL(String url) {
        Uri uri = Uri.parse(url);
        String fileName = uri.getPath();
        return fileName.substring(fileName.lastIndexOf('/') + 1);
    }

    /**
     * Both holder classes look up the same view ids, so row_media and row_short_video must both
     * define them.
     */
    public class LongViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView createdDate, viewCount, title;

        public LongViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.video_icon);
            title = itemView.findViewById(R.id.video_title);
            createdDate = itemView.findViewById(R.id.video_created_date);
            viewCount = itemView.findViewById(R.id.video_view_count);
            itemView.setOnClickListener(view -> {
                int pos = getBindingAdapterPosition();
                // A tap on a row that is no longer backed by an item reports NO_POSITION and is
                // ignored; the same check appears in ShortViewHolder.
                if (pos == RecyclerView.NO_POSITION) return;

                if (videoClickListener != null) {
                    videoClickListener.onVideoClick(videoList.get(pos));
                }
            });
        }
    }

    public class ShortViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView createdDate, viewCount, title;

        public ShortViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.video_icon);
            title = itemView.findViewById(R.id.video_title);
            createdDate = itemView.findViewById(R.id.video_created_date);
            viewCount = itemView.findViewById(R.id.video_view_count);
            itemView.setOnClickListener(view -> {
                final int pos = getBindingAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;

                if (videoClickListener != null) {
                    videoClickListener.onVideoClick(videoList.get(pos));
                }
            });
        }
    }

    /**
     * Receives the tapped Media. It is called only after a non-null listener has been set.
     */
    public interface MainPageVideoClickListener {
        void onVideoClick(Media media);
    }
}
