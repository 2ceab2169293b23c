/*
 * Shows a user's liked media as rows and lets the user unlike them from a popup menu. Each bind
 * sets the title at once and starts a network lookup for the thumbnail address, which Glide loads
 * into the icon when the reply arrives. Tapping the menu icon reads the stored user id. If one is
 * found, a popup opens whose "remove" item sends a like-status update to the server and then drops
 * the row locally without waiting for the reply. Tapping the row itself hands its Like to the
 * LikeClickListener given to the constructor. The adapter works on the caller's list object, and
 * every mutator below changes that shared list.
 */
package com.renmebex.xzdc.adapters;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.Like;
import com.renmebex.xzdc.models.Media;
import com.renmebex.xzdc.retrofit.APIClient;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeListAdapter extends RecyclerView.Adapter<LikeListAdapter.MyViewHolder> {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Held by reference, not copied. addAll, clearList and removeLike change the caller's list
     * directly, and getLikeList returns that same object.
     */
    List<Like> likeList;
    Context context;
    LikeClickListener likeClickListener;

    public LikeListAdapter(Context context, List<Like> likeList, LikeClickListener likeClickListener) {
        this.context = context;
        this.likeList = likeList;
        this.likeClickListener = likeClickListener;
    }

    @NonNull
    @Override
    public LikeListAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_preference_list, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Copies a like's fields into a Media in the order the Media constructor takes them. Both the
     * media URL and the thumbnail URL come from getMediaUrl().
     */
    private Media createMedia(Like like) {
        String mediaId = like.getMediaID();
        String mediaTitle = like.getMediaTitle();
        String mediaDescription = like.getMediaDescription();
        String mediaURL = like.getMediaUrl();
        String mediaThumbnailURL = like.getMediaUrl();
        String viewCount = like.getViewCount();
        String likeCount = like.getLikeCount();
        String favouritesCount = like.getFavouriteCount();
        String mediaType = like.getMediaType();

        return new Media(mediaId, mediaTitle, mediaDescription, mediaURL, mediaThumbnailURL, viewCount, likeCount, favouritesCount, mediaType);
    }

    /**
     * Appends without any change notice, so the caller must notify the adapter for new rows to
     * appear; clearList behaves the same way.
     */
    public void addAll(List<Like> newLikeList) {
        this.likeList.addAll(newLikeList);
    }

    public void clearList() {
        this.likeList.clear();
    }

    /**
     * Removes the item, reports the removal, then reports a range change starting at position so
     * the rows after it are rebound against their shifted indexes.
     */
    private void removeLike(int position) {
        likeList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, likeList.size());
    }

    public List<Like> getLikeList() {
        return likeList;
    }

    /**
     * Swaps in another list without notifying; the rows refresh only when the caller notifies.
     */
    public void setLikeList(List<Like> likeList) {
        this.likeList = likeList;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The position is read from the holder rather than taken from the parameter, and every
        // lookup below uses it.
        final int pos = holder.getBindingAdapterPosition();
        holder.title.setText(likeList.get(pos).getMediaTitle());

        String media_id = likeList.get(pos).getMediaID();
        // The row remembers the like it shows, so a late reply for an earlier one is dropped.
        holder.icon.setTag(media_id);
        // A new request is sent on every bind, so a row scrolled back into view asks for its
        // thumbnail again.
        Call<String> thumbnailCall = APIClient.getUserService().getURLThumbnail(media_id);

        thumbnailCall.enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // A failed lookup is only logged; the icon keeps whatever it showed before.
                Log.e(TAG, "onFailure: Video Thumbnail", t);
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // The thumbnail is loaded only when isSuccessful() passes, body() is non-null and
                // the row still shows this like. Otherwise the icon keeps what it showed before.
                if (response.isSuccessful() && response.body() != null && media_id.equals(holder.icon.getTag())) {
                    /* USE TO DISPLAY THUMBNAIL FROM URI RETURNED */
                    if (context != null) {
                        // Loading through the application context keeps the request alive
                        // independently of the activity. The default video drawable shows while
                        // loading and replaces the image if the load fails.
                        Glide.with(context.getApplicationContext())
                                .load(response.body())
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .placeholder(R.drawable.ic_video_default)
                                .error(R.drawable.ic_video_default)
                                .into(holder.icon);
                    }
                }
            }
        });

        holder.menu.setOnClickListener(v -> {
            // The position is read at click time, not at bind time, so a row that has moved since
            // it was bound still maps to its current item. NO_POSITION means the row is no longer
            // backed by an item, so nothing happens.
            final int pos1 = holder.getBindingAdapterPosition();
            if (pos1 == RecyclerView.NO_POSITION) return;
            SharedPreferences preferences = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
            // With no "user_id" stored under the "USER" preferences, the tap does nothing and no
            // menu is shown.
            String userID = preferences.getString("user_id", null);
            if (userID != null) {
                PopupMenu popupMenu = new PopupMenu(context, v);
                popupMenu.getMenuInflater().inflate(R.menu.menu_popup, popupMenu.getMenu());

                popupMenu.show();

                // The listener is attached right after show() in the same UI-thread call, so it is
                // in place before the user can pick an item.
                popupMenu.setOnMenuItemClickListener(menuItem -> {
                    int id = menuItem.getItemId();
                    if (id == R.id.remove) {
                        // The server update uses the item found when the menu was tapped (pos1).
                        // The local removal that follows happens at once, whatever the server
                        // later answers.
                        updateLikeStatus(userID, likeList.get(pos1).getMediaID(), likeList.get(pos1).getMediaType());
                        // The removal index is read again when the item is picked, so it reflects
                        // any list change made while the popup was open.
                        removeLike(holder.getAbsoluteAdapterPosition());
                        return true;
                    }
                    return false;
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return likeList.size();
    }

    /**
     * Sends the like-status change for one media item. A successful reply must be a JSON object
     * whose "response" string selects a log line and, for the failure codes, a toast. Any value
     * not listed is ignored.
     */
    private void updateLikeStatus(String userID, String mediaID, String mediaType) {
        Call<ResponseBody> updateCall = APIClient.getUserService().updateLikeStatus(userID, mediaID, mediaType);
        updateCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(context, "Error: UpdateLikeStatus call failure. " + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e(TAG, "Error: UpdateLikeStatus call failure. " + t.getMessage());
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // string() consumes the response stream, so the body can be read only once
                        // here.
                        String res = new JSONObject(response.body().string()).getString("response");
                        switch (res) {
                            case "active":
                                Log.i(TAG, "LIKE ADDED");
                                break;
                            case "inactive":
                                Log.i(TAG, "LIKE REMOVED");
                                break;
                            case "new":
                                Log.i(TAG, "LIKE ADDED");
                                break;
                            // The server reports a missing user as the literal text "null", not as
                            // a JSON null.
                            case "null":
                                Toast.makeText(context, "NO USER", Toast.LENGTH_SHORT).show();
                                Log.i(TAG, "NO USER");
                                break;
                            case "update": {
                                Toast.makeText(context, "UPDATE FAILED", Toast.LENGTH_SHORT).show();
                                Log.i(TAG, "UPDATE FAILED");
                                break;
                            }
                            case "error":
                                Toast.makeText(context, "UPDATE FAILED", Toast.LENGTH_SHORT).show();
                                Log.i(TAG, "UPDATE FAILED");
                                break;
                            case "updateInc":
                                Toast.makeText(context, "UPDATE LIKE COUNT FAILED", Toast.LENGTH_SHORT).show();
                                Log.i(TAG, "UPDATE LIKE COUNT FAILED");
                                break;
                            case "updateDec":
                                Toast.makeText(context, "UPDATE LIKE COUNT FAILED", Toast.LENGTH_SHORT).show();
                                Log.i(TAG, "UPDATE LIKE COUNT FAILED");
                                break;
                        }
                    } catch (JSONException | IOException e) {
                        Log.e(TAG, "Exception: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Looks up the icon, title and menu views once per inflated row and routes taps on the whole
     * row to the click listener.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon, menu;
        TextView createdDate, title;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.video_icon);
            title = itemView.findViewById(R.id.like_video_title);
            menu = itemView.findViewById(R.id.like_video_menu);
            itemView.setOnClickListener(view -> {
                final int pos = getBindingAdapterPosition();
                // A tap on a row that is being removed or is not yet laid out reports NO_POSITION
                // and is ignored.
                if (pos == RecyclerView.NO_POSITION) return;
                if (likeClickListener != null) {
                    likeClickListener.onLikeClick(likeList.get(pos));
                }
            });
        }
    }

    /**
     * Receives the tapped Like. The adapter calls it only when a non-null listener was passed to
     * the constructor.
     */
    public interface LikeClickListener {
        void onLikeClick(Like like);
    }

}
