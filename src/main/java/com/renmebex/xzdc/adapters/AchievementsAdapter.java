/*
 * Shows one achievement_item view per Medal, with its title and an image loaded by Glide. Medals
 * not yet achieved get a colour tint. A tap on the image hands that medal to an optional
 * ItemClickListener. The same list is given to the ArrayAdapter superclass and is read directly
 * for the count and for each item, so both always see the same contents.
 */
package com.renmebex.xzdc.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.Medal;

import java.util.List;

import androidx.core.content.ContextCompat;

public class AchievementsAdapter extends ArrayAdapter<Medal> {
    List<Medal> medalList;
    LayoutInflater inflater;
    Context context;
    ItemClickListener itemClickListener;

    public AchievementsAdapter(Context context, List<Medal> medalList, ItemClickListener listener) {
        super(context, 0, medalList);
        this.medalList = medalList;
        this.context = context;
        this.itemClickListener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The count comes from the list that was also passed to the superclass, so changes made to
        // that list show up here too.
        return medalList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Medal medal;
        // A recycled view is reused as it is, and a new one is inflated only when none is offered.
        // Every field is then set again, so no old medal's data is left behind.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.achievement_item, parent, false);
        }
        medal = medalList.get(position);

        TextView title = convertView.findViewById(R.id.achievement_text);
        ImageView imageView = convertView.findViewById(R.id.achievement_image);

        title.setText(medal.getTitle());
        // The tint filter is applied only when the medal is not achieved, and cleared otherwise.
        if (!medal.isAchieved()){
            imageView.setColorFilter(ContextCompat.getColor(context, R.color.tab_text_pane), PorterDuff.Mode.SRC_IN);
        } else {
            imageView.clearColorFilter();
        }
        // Glide is given the application context, so the image load is not tied to any single
        // activity's lifecycle.
        Glide.with(getContext().getApplicationContext()).load(medal.getImageUrl()).into(imageView);

        // Each bind replaces the image's earlier click listener. The listener is checked at click
        // time, so a null listener just makes taps do nothing.
        imageView.setOnClickListener(v-> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(medalList.get(position));
            }
        });

        return convertView;
    }

    /**
     * The callback receives the Medal whose image was tapped.
     */
    public interface ItemClickListener {
         void onItemClick(Medal medal);
    }
}
