/*
 * Shows a user's favourites in a RecyclerView, each row with a title and a thumbnail fetched from
 * the server. Tapping a row hands that Favourite to the FavClickListener. The row's popup menu
 * appears only when a user id is stored in the USER preferences; choosing remove sends a favourite
 * status update for that media and drops the row locally at once. The list is shared by reference
 * with the caller through the constructor, addAll, clearList, getFavList and setFavList. Server
 * replies only produce logs or toasts and never change the list.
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

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.Favourite;
import com.renmebex.xzdc.models.Media;
import com.renmebex.xzdc.retrofit.APIClient;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteListAdapter extends RecyclerView.Adapter<FavouriteListAdapter.MyViewHolder> {

    private final String TAG = getClass().getSimpleName();
    Context context;
    /**
     * The same list object the caller passed in. addAll, clearList and removeFav change it in
     * place, so the caller sees those changes too.
     */
    List<Favourite> favList;
    /**
     * May be null, in which case row taps are ignored.
     */
    FavClickListener favClickListener;

    /**
     * Appends in place and sends no change notification, so new rows appear only after the adapter
     * is notified.
     */
    public void addAll(List<Favourite> favList) {
        this.favList.addAll(favList);
    }

    /**
     * Empties the shared list in place, also without a notification.
     */
    public void clearList() {
        this.favList.clear();
    }

    /**
     * Looks up the row views once per holder and wires the whole-row tap.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView icon, menu;
        TextView title, createdDate;

        public MyViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.favImageView);
            title = itemView.findViewById(R.id.favTitle);
            menu = itemView.findViewById(R.id.favPopup);
            itemView.setOnClickListener(view -> {
                // The position is read at tap time, not bind time, so a tap acts on the item the
                // row shows now. NO_POSITION, seen while a row is being removed or before layout
                // settles, is dropped.
                int temPos =  getBindingAdapterPosition();
                if (temPos == RecyclerView.NO_POSITION) return;
                if (favClickListener != null) {
                    favClickListener.onFavClick(favList.get(temPos));
                }
            });
        }
    }

    public FavouriteListAdapter(Context context, List<Favourite> favList, FavClickListener favClickListener) {
        this.context = context;
        this.favList = favList;
        this.favClickListener = favClickListener;
    }

    public List<Favourite> getFavList() {
        return favList;
    }

    /**
     * Only swaps the reference and sends no notification. Later changes to the old list no longer
     * reach the adapter.
     */
    public void setFavList(List<Favourite> favList) {
        this.favList = favList;
    }

    @Override
    public int getItemCount() {
        return favList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Favourite rows reuse the video card layout.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_cardview, parent, false);
        return (new MyViewHolder(v));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        int temPos = holder.getBindingAdapterPosition();
        holder.title.setText(favList.get(temPos).getMediaTitle());
        // The title is set at once; the thumbnail arrives later through the request below.
        String mediaID = favList.get(temPos).getMediaID();
        // Each bind sends one thumbnail request for this item's media ID. The icon is set only
        // inside the callback, and only while the row still shows this favourite.
        holder.icon.setTag(mediaID);
        APIClient.getUserService().getURLThumbnail(mediaID).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful() && response.body() != null && mediaID.equals(holder.icon.getTag())) {
                    if (context != null) {
                        // Loading through the application context ties the request to the
                        // application rather than to one screen. The logo shows while loading and
                        // when the URL fails to load.
                        Glide.with(context.getApplicationContext())
                                .load(response.body())
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .placeholder(R.drawable.logo)
                                .error(R.drawable.logo)
                                .into(holder.icon);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failed thumbnail request is only logged and leaves the icon unchanged.
                Log.e(TAG, "onFailure: Video Thumbnail", t);
            }
        });

        holder.menu.setOnClickListener(view -> {
            // Position is again taken at tap time so the menu acts on the item currently in the
            // row.
            int temPos1 = holder.getBindingAdapterPosition();
            if (temPos1 == RecyclerView.NO_POSITION) return;
            // The user id comes from the USER preferences; without one the menu is not shown at
            // all.
            SharedPreferences sharedPreferences = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
            String userID = sharedPreferences.getString("user_id", null);
            if (userID != null) {
                PopupMenu popup = new PopupMenu(context, view);
                popup.getMenuInflater().inflate(R.menu.fav_menu, popup.getMenu());
                popup.show();
                popup.setOnMenuItemClickListener(menuItem -> {
                    int mId = menuItem.getItemId();
                    if (mId == R.id.remove_fav_opt) {
                        // The server update is sent and the row removed in the same step, without
                        // waiting for the reply. A failed update is reported only by toast, and
                        // the row stays removed.
                        updateFavouriteStatus(userID, favList.get(temPos1).getMediaID(), favList.get(temPos1).getMediaType());
                        removeFav(holder.getAbsoluteAdapterPosition());
                        return true;
                    } else {
                        // Returning false reports any other menu item as not handled here.
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Removes from the shared list and tells RecyclerView which row went away, so it animates that
     * removal instead of redrawing everything.
     */
    private void removeFav(int pos) {
        this.favList.remove(pos);
        notifyItemRemoved(pos);
        // Rows from pos onward are rebound because each of their indices shifted down by one. For
        // example, removing index 2 of 6 moves the old index 3 to 2.
        notifyItemRangeChanged(pos, this.favList.size());
    }

    public interface FavClickListener {
        void onFavClick(Favourite fav);
    }

    /**
     * Fire-and-forget call. The reply is parsed in the callback and only produces logs or toasts,
     * never a change to favList.
     */
    private void updateFavouriteStatus(String userID, String mediaID, String mediaType) {
        Call<ResponseBody> favouriteCall = APIClient.getUserService().updateFavouriteStatus(userID, mediaID, mediaType);
        favouriteCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        // The body can be read only once, so it is copied to a string before
                        // parsing.
                        String body = response.body().string();
                        JSONObject data = new JSONObject(body);
                        // getString throws JSONException when the response key is absent, and that
                        // lands in the catch below. Replies active and new are logged as added and
                        // inactive as removed. The other listed codes show an error toast, and any
                        // unlisted value is ignored.
                        String success = data.getString("response");
                        switch (success) {
                            case "active" -> Log.i(TAG, "FAVOURITE ADDED");
                            case "inactive" -> Log.i(TAG, "FAVOURITE REMOVED");
                            case "updateInc" -> {
                                Toast.makeText(context, "ERROR 400 FAV COUNT", Toast.LENGTH_SHORT).show();
                                Log.i(TAG, "UPDATE FAVOURITE COUNT FAILED");
                            }
                            case "updateDec" -> {
                                Toast.makeText(context, "ERROR 400 FAV COUNT", Toast.LENGTH_SHORT).show();
                                Log.i(TAG, "UPDATE FAVOURITE COUNT FAILED");
                            }
                            case "null" -> {
                                Toast.makeText(context, "ERROR 401 NO USER", Toast.LENGTH_SHORT).show();
                                Log.i(TAG, "NO USER");
                            }
                            case "update" -> {
                                Toast.makeText(context, "ERROR 400 FAV UPDATE", Toast.LENGTH_SHORT).show();
                                Log.i(TAG, "UPDATE FAILED");
                            }
                            case "error" -> {
                                Toast.makeText(context, "ERROR 400 FAV UPDATE", Toast.LENGTH_SHORT).show();
                                Log.i(TAG, "UPDATE FAILED");
                            }
                            case "new" -> Log.i(TAG, "FAVOURITE ADDED");
                        }
                    }
                } catch (JSONException | IOException e) {
                    Log.e(TAG, "Exception: " + e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network or conversion failures are reported with the throwable's message, in a
                // toast as well as the log.
                Toast.makeText(context, "ERROR 500 FAV UPDATE: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e(TAG, "ERROR 500 FAV UPDATE: " + t.getMessage());
            }
        });
    }

    /**
     * Builds a Media from the favourite's stored fields; the media URL fills both the fourth and
     * the fifth arguments.
     */
    private Media createMedia(Favourite favourite) {
        return new Media(favourite.getMediaID(),
                favourite.getMediaTitle(),
                favourite.getMediaDescription(),
                favourite.getMediaUrl(),
                favourite.getMediaUrl(),
                favourite.getViewCount(),
                favourite.getLikeCount(),
                favourite.getFavouriteCount(),
                favourite.getMediaType());
    }
}
