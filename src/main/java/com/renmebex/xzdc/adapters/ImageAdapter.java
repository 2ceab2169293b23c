/*
 * Fills a list-style view with medal images only, each loaded from the medal's URL. Row views are
 * reused through convertView.
 */
package com.renmebex.xzdc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.Medal;

import java.util.List;

public class ImageAdapter extends ArrayAdapter<Medal> {

        private final String TAG = getClass().getSimpleName();
        List<Medal> medalList;
        Context context;
        LayoutInflater inflater;

        public ImageAdapter(Context context, List<Medal> medalList) {
            // Resource id 0 is passed because getView inflates its own cell; the medal list backs
            // both this class and the base ArrayAdapter.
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
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.image_medal_cell, parent, false);
            }
            Medal medalData = medalList.get(position);
            ImageView medalImage = convertView.findViewById(R.id.medal_image);
            // No tint is applied here, so whether a medal is achieved does not show in this view.
            Glide.with(getContext().getApplicationContext()).load(medalData.getImageUrl()).into(medalImage);
            return convertView;
        }
}
