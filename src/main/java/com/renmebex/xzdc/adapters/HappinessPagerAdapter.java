/*
 * Pages through a list of image file names. Each image's address is built from the host URL and
 * the account level fixed at construction. Each page holds a single image, with the logo as
 * placeholder.
 */
package com.renmebex.xzdc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.retrofit.APIContract;

import java.util.ArrayList;

public class HappinessPagerAdapter extends RecyclerView.Adapter<HappinessPagerAdapter.ViewHolder> {

    /**
     * Fixed for the adapter's lifetime; showing a different level takes a new adapter.
     */
    private final int accountLevel;
    Context context;
    ArrayList<String> images;

    public HappinessPagerAdapter(Context context, ArrayList<String> images, int accountLevel) {
        this.images = images;
        this.context = context;
        this.accountLevel = accountLevel;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public HappinessPagerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_cell, parent, false);
        return (new HappinessPagerAdapter.ViewHolder(v));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int tempPos = holder.getBindingAdapterPosition();
        String picture = images.get(tempPos);
        // images are stored per account level
        String pathLevel = "img/happycode/" + accountLevel + "/";
        // For example, with level 2 and picture p1.png, the URL is APP_HOST_URL followed by
        // app/img/happycode/2/p1.png.
        String url = APIContract.APP_HOST_URL + "app/" + pathLevel + picture;
        Glide.with(context.getApplicationContext()).load(url)
                .placeholder(R.drawable.logo)
                .into(holder.slide);
    }

    /**
     * Static because it needs nothing from the adapter, only the one image view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView slide;

        public ViewHolder(View itemView) {
            super(itemView);
            slide = itemView.findViewById(R.id.image_card);
        }
    }
}
