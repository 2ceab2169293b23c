/*
 * Backs a classic ViewPager with image slides. Each slide is inflated on demand and loaded from
 * the host using the slide's image file name. Every data change through addItem, clearItems or
 * renewItems calls notifyDataSetChanged. getItemPosition then makes the pager drop and rebuild all
 * current pages. No paging state is saved or restored.
 */
package com.renmebex.xzdc.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.SliderItem;
import com.renmebex.xzdc.retrofit.APIContract;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private final String TAG = getClass().getSimpleName();
    Context context;
    LayoutInflater inflater;
    List<SliderItem> imageList;
    View mapMask;

    public interface MapTouchListener {
        boolean onTouch(View view, MotionEvent event);
    }

    MapTouchListener mapTouchListener;

    public ImagePagerAdapter(Context context, List<SliderItem> imageList) {
        this.context = context;
        this.imageList = imageList;
        inflater = LayoutInflater.from(context);
    }

    public void setMapTouchListener(MapTouchListener mapTouchListener) {
        this.mapTouchListener = mapTouchListener;
    }

    /**
     * Adds to the list passed in, so the caller's list grows as well.
     */
    public void addItem(SliderItem pagerItem) {
        this.imageList.add(pagerItem);
        notifyDataSetChanged();  // refresh/update viewPager
    }

    public void clearItems() {
        this.imageList.clear();
        notifyDataSetChanged();  // refresh/update viewPager
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null here, together with an empty restoreState, means the pager keeps no state
        // of its own across recreation.
        return null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key returned by instantiateItem, so a page matches only its
        // own object.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes exactly the view that instantiateItem added.
        container.removeView((View) object);
    }

    /**
     * Pages shown are rebuilt on every data change, so renewed or cleared slides do not linger.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.image_slider_cell, container, false);

        ImageView imageView = view.findViewById(R.id.image_card);
        // Slide images sit under app/img/ on the host, the same folder as the happiness code
        // covers.
        String url = APIContract.APP_HOST_URL + "app/img/" + imageList.get(position).getImageURL();
        Glide.with(context.getApplicationContext()).load(url)
                .placeholder(R.drawable.logo)
                .into(imageView);

        // PagerAdapter requires the page to be attached to the container here. The returned view
        // is the key that isViewFromObject and destroyItem later receive.
        container.addView(view, 0);
        return view;
    }

    public void renewItems(List<SliderItem> imageList) {
        // Replaces the reference rather than copying it, so later edits to the given list show up
        // on the next refresh.
        this.imageList = imageList;
        notifyDataSetChanged();
    }
}
