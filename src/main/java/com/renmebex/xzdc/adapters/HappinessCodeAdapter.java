/*
 * Shows happiness codes as cards, each with a title and a cover image fetched from the app host.
 * The tapped code is handed to a HappyClickListener. The list is held by reference, and
 * setHappyList swaps it without sending any notification.
 */
package com.renmebex.xzdc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.HappyCode;
import com.renmebex.xzdc.retrofit.APIContract;

import java.util.List;

public class HappinessCodeAdapter extends RecyclerView.Adapter<HappinessCodeAdapter.ViewHolder> {

    Context context;
    HappyClickListener happyClickListener;
    List<HappyCode> happyList;

    public HappinessCodeAdapter(List<HappyCode> happyList, Context context, HappyClickListener happyClickListener) {
        this.happyList = happyList;
        this.context = context;
        this.happyClickListener = happyClickListener;
    }

    @Override
    public int getItemCount() {
        return this.happyList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.happy_wrapper, parent, false);
        return (new ViewHolder(v));
    }

    public void setHappyList(List<HappyCode> happyList) {
        this.happyList = happyList;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int tempPos = holder.getBindingAdapterPosition();
        holder.title.setText(happyList.get(tempPos).getHappy_title());
        // Covers are served under app/img/ on the host. For example, a cover of a.jpg becomes
        // APP_HOST_URL followed by app/img/a.jpg.
        String url = APIContract.APP_HOST_URL + "app/img/" + happyList.get(tempPos).getBook_cover();
        // The logo is shown while the cover loads.
        Glide.with(context.getApplicationContext()).load(url)
                .placeholder(R.drawable.logo)
                .into(holder.cover);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;
        CardView card;

        public ViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.happycode_image);
            title = itemView.findViewById(R.id.happycode_title);
            card = itemView.findViewById(R.id.happy_wrapper);
            // The tap listener sits on the card view rather than the row root. It reads the
            // position when tapped, so it matches the item currently bound.
            card.setOnClickListener(v -> {
                int tempPos = getBindingAdapterPosition();
                // A null listener simply ignores taps.
                if (happyClickListener != null) {
                    happyClickListener.onHappyClick(happyList.get(tempPos));
                }
            });
        }
    }

    public interface HappyClickListener {
        void onHappyClick(HappyCode happyCode);
    }
}
