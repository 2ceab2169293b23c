/*
 * Shows a list of Media items as RecyclerView rows, picking the row kind from each item's media
 * type string: "video" gives a long row, "short_video" a short row, and any other value makes
 * onCreateViewHolder throw. Binding a row fills title, date and view count at once, then asks the
 * API for a thumbnail URL by media ID and passes the reply to Glide when it arrives. The list is
 * held by reference and shared with the caller, and setVideoList, addAll and clearList change it
 * without calling any notify method, so the caller has to notify the adapter for the rows to
 * change. A row tap sends the Media at that row's current position to the VideoClickListener.
 */
package com.renmebex.xzdc.adapters;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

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
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.Media;
import com.renmebex.xzdc.models.Video;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.unused.DonateDialogFragment;

import java.util.List;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.DataSource;

public class ChapterVideoAdapter extends RecyclerView.Adapter {

    private final String TAG = getClass().getSimpleName();

    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder; -1 stands for any media type outside the two handled strings.
     */
    private final int LONG = 1, SHORT = 2;

    VideoClickListener videoClickListener;
    Context context;
    List<Media> videoList;

    /**
     * shortLoaded becomes true after Glide displays a thumbnail in any short row, and it is shared
     * by all rows; both flags can be reset through their setters.
     */
    boolean shortLoaded = false, longLoaded = false;


    public ChapterVideoAdapter(Context context, List<Media> videoList, VideoClickListener videoClickListener) {
        this.context = context;
        this.videoList = videoList;
        this.videoClickListener = videoClickListener;
    }

    @Override
    public int getItemViewType(int position) {

        // Switching on a String throws NullPointerException if getMediaType returns null. For
        // example, "short_video" maps to SHORT (2), and "audio" maps to -1.
        switch (videoList.get(position).getMediaType()) {
            case "video":
                return LONG;
            case "short_video":
                return SHORT;
            default:
                return -1;
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView;
        RecyclerView.ViewHolder viewHolder;
        // Both kinds inflate long_video_layout, so the two holder classes find the same view IDs.
        // A -1 from an unknown media type reaches the default branch, which logs the error and
        // then throws, stopping layout of the list.
        switch (viewType) {
            case LONG:
                itemView = layoutInflater.inflate(R.layout.long_video_layout, parent, false);
                viewHolder = new LongViewHolder(itemView);
                break;
            case SHORT:
                itemView = layoutInflater.inflate(R.layout.long_video_layout, parent, false);
                viewHolder = new ShortViewHolder(itemView);
                break;
            default:
                Log.e(TAG, "onCreateViewHolder: Video Child Adapter", new IllegalStateException("Unexpected value: " + viewType));
                throw new IllegalStateException("Unexpected value: " + viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The position is read from the holder, not from the parameter. There is no default branch
        // because onCreateViewHolder has already rejected every other type.
        int p = holder.getBindingAdapterPosition();
        int viewType = holder.getItemViewType();

        switch (viewType) {
            case LONG:
                setLongViewHolder((LongViewHolder) holder, p);
                break;
            case SHORT:
                setShortViewHolder((ShortViewHolder) holder, p);
                break;
        }


    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    /**
     * The text fields are filled at once, while the thumbnail comes from a network call that is
     * enqueued again on every bind, including when a recycled row scrolls back into view. Until
     * the reply arrives, the row keeps whatever image it showed before.
     */
    private void setLongViewHolder(LongViewHolder longView, int position) {

        String mediaID = videoList.get(position).getMediaID();
        longView.title.setText(videoList.get(position).getMediaTitle());
        longView.createdDate.setText(videoList.get(position).getCreatedDate());
        longView.viewCount.setText(videoList.get(position).getViewCount());
        // The row remembers the media it shows, so a late reply for an earlier one is dropped.
        longView.icon.setTag(mediaID);

        // Retrofit's enqueue runs the call in the background and, on Android, delivers the
        // callback on the main thread, which is why the Glide call can touch the ImageView
        // directly.
        APIClient.getUserService().getURLThumbnail(mediaID).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // An error status, an empty body or a reply for media the row no longer shows
                // leaves the current image in place; only the log line differs.
                if (response.isSuccessful()) {
                    if (response.body() != null && mediaID.equals(longView.icon.getTag())) {
                        Log.d(TAG, "onResponse: Long Thumb");
                        // Glide is given the application context, so the load follows the
                        // application's lifecycle rather than an activity's. DiskCacheStrategy.ALL
                        // keeps both the fetched and the resized image on disk, and one drawable
                        // serves as both placeholder and error image.
                        if (context != null) {
                            Glide
                                    .with(context.getApplicationContext())
                                    .load(response.body())
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(R.drawable.ic_baseline_video_library_24)
                                    .error(R.drawable.ic_baseline_video_library_24)
                                    .into(longView.icon);
                        }
                    }
                } else {
                    Log.d(TAG, "onResponse: Long Thumb Failed");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network or parsing failure is only logged, and the icon keeps its previous
                // image.
                Log.e(TAG, "onFailure: Video Thumbnail", t);
            }
        });
    }

    /**
     * Works like setLongViewHolder, including the tag check on the icon, and adds a Glide listener
     * that records a successful display.
     */
    private void setShortViewHolder(ShortViewHolder shortView, int position) {

        String mediaID = videoList.get(position).getMediaID();
        shortView.title.setText(videoList.get(position).getMediaTitle());
        shortView.createdDate.setText(videoList.get(position).getCreatedDate());
        shortView.viewCount.setText(videoList.get(position).getViewCount());
        shortView.icon.setTag(mediaID);

        APIClient.getUserService().getURLThumbnail(mediaID).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null && mediaID.equals(shortView.icon.getTag())) {
                        Log.d(TAG, "onResponse: Short Thumb");
                        if (context != null) {
                            Glide
                                    .with(context.getApplicationContext())
                                    .load(response.body())
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(R.drawable.ic_baseline_video_library_24)
                                    .error(R.drawable.ic_baseline_video_library_24)
                                    .listener(new RequestListener<Drawable>() {
                                        // Returning false lets Glide go on with its default
                                        // failure handling, which shows the error drawable set
                                        // above.
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            Log.d(TAG, "onLoadFailed: Short Thumb", e);
                                            return false;
                                        }

                                        // Returning false still lets Glide put the drawable into
                                        // the ImageView; the only extra effect is setting the
                                        // shared shortLoaded flag.
                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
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

    /**
     * Casts the adapter's context to AppCompatActivity to reach its fragment manager, so a
     * non-activity context throws ClassCastException here. The dialog is built from the Video
     * fields and shown under the tag "fragment_donate".
     */
    private void showCustomDialog(Video mediaDetails) {

        String mediaID = mediaDetails.getVideoID();
        String chapterTitle = mediaDetails.getTitle();
        String url = mediaDetails.getVideoURL();
        String chapterDescription = mediaDetails.getDescription();

        FragmentManager fragmentManager = ((AppCompatActivity) (context)).getSupportFragmentManager();

        DonateDialogFragment donateDialogFragment = DonateDialogFragment.newInstance("", mediaID, chapterTitle, chapterDescription, url, "video");
        donateDialogFragment.show(fragmentManager, "fragment_donate");

    }

    public void setVideoClickListener(VideoClickListener videoClickListener) {
        this.videoClickListener = videoClickListener;
    }

    public void setLongLoaded(boolean longLoaded) {
        this.longLoaded = longLoaded;
    }

    public void setShortLoaded(boolean shortLoaded) {
        this.shortLoaded = shortLoaded;
    }

    /**
     * Swaps in a new list reference for every later read, including the click handlers, which read
     * videoList through getAdapter at tap time.
     */
    public void setVideoList(List<Media> list) {
        this.videoList = list;
    }

    /**
     * Appends to the list currently held, which is also the caller's list when passed by
     * reference; an unmodifiable list throws UnsupportedOperationException.
     */
    public void addAll(List<Media> list) {
        videoList.addAll(list);
    }

    public void clearList() {
        videoList.clear();
    }

    /**
     * Returns the text after the last '/' of the URL's path. For example, the path
     * "/media/v/clip.mp4" gives "clip.mp4", a path with no slash is returned whole because
     * lastIndexOf gives -1 and substring starts at 0, and a path ending in '/' gives "".
     */
    public String getFileNameFromURL(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public interface VideoClickListener {
        void onVideoClick(Media mediaDetails);
    }

    /**
     * Looks up the row's views once, when it is inflated, so binding only sets values.
     */
    public class LongViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title, createdDate, viewCount;

        public LongViewHolder(@NonNull View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.adapter_video_thumbnail);
            title = itemView.findViewById(R.id.adapter_main_title);
            createdDate = itemView.findViewById(R.id.adapter_date_created);
            viewCount = itemView.findViewById(R.id.adapter_view_count_text);

            // The listener is attached once per holder and reads the binding position at tap time,
            // so it follows the row after it is rebound to another item. A null listener turns
            // taps into no-ops.
            itemView.setOnClickListener(view -> {
                int p = getBindingAdapterPosition();
                if (getAdapter().videoClickListener != null) {
                    getAdapter().videoClickListener.onVideoClick(getAdapter().videoList.get(p));
                }
            });

        }

        /**
         * Returns the enclosing adapter, so taps read its current listener and list fields,
         * including ones replaced later by the setters.
         */
        private ChapterVideoAdapter getAdapter() {
            return ChapterVideoAdapter.this;
        }
    }

    /**
     * Same view lookup and tap handling as LongViewHolder; the separate class lets
     * onBindViewHolder tell the two kinds apart by cast.
     */
    public class ShortViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title, createdDate, viewCount;

        public ShortViewHolder(@NonNull View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.adapter_video_thumbnail);
            title = itemView.findViewById(R.id.adapter_main_title);
            createdDate = itemView.findViewById(R.id.adapter_date_created);
            viewCount = itemView.findViewById(R.id.adapter_view_count_text);

            itemView.setOnClickListener(view -> {
                int p = getBindingAdapterPosition();
                if (getAdapter().videoClickListener != null) {
                    getAdapter().videoClickListener.onVideoClick(getAdapter().videoList.get(p));
                }
            });

        }

        private ChapterVideoAdapter getAdapter() {
            return ChapterVideoAdapter.this;
        }
    }
}
