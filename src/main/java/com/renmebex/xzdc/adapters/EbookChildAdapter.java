/*
 * Lists Media items as rows with a thumbnail and a title, and opens a PreviewMedia screen for the
 * tapped item. A thumbnail is looked up as a PNG under the app's external img folder: if that file
 * exists Glide loads it, otherwise an EbookThumbnailHelper is started with a callback that loads
 * the same path into the row.
 */
package com.renmebex.xzdc.adapters;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.Ebook;
import com.renmebex.xzdc.models.Media;
import com.renmebex.xzdc.retrofit.EbookThumbnailHelper;
import com.renmebex.xzdc.unused.DonateDialogFragment;
import com.renmebex.xzdc.viewers.PreviewMedia;

import java.io.File;
import java.util.List;

public class EbookChildAdapter extends RecyclerView.Adapter<EbookChildAdapter.MyViewHolder> {
    private static final String TAG = "EbookChildAdapter";
    List<Media> ebookList;
    Context context;

    public EbookChildAdapter(Context context, List<Media> ebookList) {
        this.context = context;
        this.ebookList = ebookList;
    }

    /**
     * Opens a DonateDialogFragment for the given Ebook, passing its id, title, description and
     * book URL along with an empty first argument and the type "book".
     */
    private void showCustomDialog(Ebook ebook) {
        String ebookID = ebook.getEbookID();
        String title = ebook.getTitle();
        String description = ebook.getDescription();
        String ebook_url = ebook.getBookURL();

        // The context is cast to AppCompatActivity, so this works only when the adapter was built with such a
        // context.
        FragmentManager ft = ((AppCompatActivity) context).getSupportFragmentManager();
        DonateDialogFragment dialog = DonateDialogFragment.newInstance("", ebookID, title,
                description, ebook_url, "book");

        // SHOW THE DIALOG
        dialog.show(ft, "fragment_donate");
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ebook, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        File f;
        int i = holder.getBindingAdapterPosition();
        // The thumbnail name plus ".png" is the file name, so "b12" becomes b12.png inside
        // getExternalFilesDir("img").
        String thumbnail = ebookList.get(i).getMediaThumbnail() + ".png";
        f = new File(context.getExternalFilesDir("img") + File.separator + thumbnail);
        // The row remembers the thumbnail it shows, so a late download for an earlier one is
        // not loaded into it.
        holder.icon.setTag(thumbnail);
        if (f.exists()) {
            Log.d(TAG, "onBindViewHolder: Loading image from cache.");
            // The application context is handed to Glide, so the load is not tied to the lifecycle
            // of the screen holding the adapter; image_spinner shows if the file can't be decoded.
            Glide.with(context.getApplicationContext())
                    .load(f)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .error(R.drawable.image_spinner)
                    .into(holder.icon);
        } else {
            try {
                // The first callback loads the file from the same path and the second does
                // nothing; an exception thrown while starting the helper is printed, leaving the
                // row's icon unchanged.
                new EbookThumbnailHelper(context, thumbnail, () -> {
                    Log.d(TAG, "call: Loading image from server.");
                    File cachedFile = new File(context.getExternalFilesDir("img") + File.separator + thumbnail);
                    if (!thumbnail.equals(holder.icon.getTag())) return null;
                    Glide.with(context.getApplicationContext())
                            .load(cachedFile)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .error(R.drawable.image_spinner)
                            .into(holder.icon);
                    return null;
                }, () -> null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        holder.title.setText(ebookList.get(i).getMediaTitle());

        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, not captured at bind, so a row that has moved
            // since binding opens its current item.
            int index = holder.getBindingAdapterPosition();

            // Show toast
            Toast.makeText(context,
                    getFileNameFromURL(ebookList.get(index).getMediaUrl()),
                    Toast.LENGTH_SHORT).show();

            // Open PreviewMedia.java
            Intent intent = new Intent(context, PreviewMedia.class);
            // The whole Media object goes into the intent under the key "media", which is where
            // PreviewMedia has to look for it.
            intent.putExtra("media", ebookList.get(index));
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return ebookList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title, viewCount;
        ImageView icon;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.book_icon);
            title = itemView.findViewById(R.id.book_title);
        }
    }

    public String getFileNameFromURL(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        // Takes the text after the last '/' of the URL's path: a URL whose path is /files/book.pdf
        // gives book.pdf, and a path with no '/' is returned whole, since lastIndexOf gives -1 and
        // substring then starts at 0. The query is not part of getPath, so it never appears.
        String result = path.substring(path.lastIndexOf('/') + 1);
        return result;
    }
}
