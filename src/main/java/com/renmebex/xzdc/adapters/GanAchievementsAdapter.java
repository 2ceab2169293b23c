/*
 * Fills a list-style view with medal rows, each showing a title and an image loaded from the
 * medal's URL. A medal not yet achieved is tinted one flat colour. Rows are recycled through
 * convertView, so every bind sets or clears the tint.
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

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.Medal;

import java.util.List;

import androidx.core.content.ContextCompat;

public class GanAchievementsAdapter extends ArrayAdapter<Medal> {

    private final String TAG = getClass().getSimpleName();
    List<Medal> medalList;
    Context context;
    LayoutInflater inflater;

    public GanAchievementsAdapter(Context context, List<Medal> medalList) {
        // Resource id 0 is passed because getView inflates its own layout; the same list also
        // backs the base ArrayAdapter.
        super(context, 0, medalList);
        this.medalList = medalList;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return medalList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.gan_achieve_title, parent, false);
        }
        Medal medalData = medalList.get(position);
        ConstraintLayout layout = convertView.findViewById(R.id.achieventLayout);
        // The row layout is disabled and made non-clickable, so it does not respond to touches
        // itself.
        layout.setEnabled(false);
        layout.setClickable(false);
        TextView medalTitle = convertView.findViewById(R.id.medalTitle);
        ImageView medalImage = convertView.findViewById(R.id.medal_image);
        medalTitle.setText(medalData.getTitle());
        // greys out medals that are not achieved yet
        if (!medalData.isAchieved()) {
            // SRC_IN keeps only the image's shape and paints it entirely in the tab text colour.
            medalImage.setColorFilter(ContextCompat.getColor(context, R.color.tab_text_pane), PorterDuff.Mode.SRC_IN);
        } else {
            // A recycled view may still carry the tint of an unachieved medal, so achieved medals
            // clear it explicitly.
            medalImage.clearColorFilter();
        }
        Glide.with(getContext().getApplicationContext()).load(medalData.getImageUrl()).into(medalImage);
        return convertView;
    }
}
