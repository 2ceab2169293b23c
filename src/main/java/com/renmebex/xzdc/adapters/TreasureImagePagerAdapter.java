/*
 * Feeds a ViewPager with banner pages, one for each image file name in imageList. Each page builds
 * a URL from the asset base, a folder named after the account and station levels, and the file
 * name, then loads it with Glide over a placeholder. getItemPosition returns POSITION_NONE, so
 * each notifyDataSetChanged from renewItems, clearItems or addItem destroys and rebuilds the
 * pages. Pager state is neither saved nor restored.
 */
package com.renmebex.xzdc.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.retrofit.APIContract;

import java.util.List;

public class TreasureImagePagerAdapter extends PagerAdapter {

    private final String TAG = getClass().getSimpleName();
    List<String> imageList;
    Context context;
    LayoutInflater inflater;
    /**
     * The two levels together choose the image folder, in the form
     * "<accountLevel>-<stationLevel>".
     */
    int accountLevel, stationLevel;

    public TreasureImagePagerAdapter(Context context, List<String> stringList, int accountLevel, int stationLevel) {
        this.context = context;
        this.imageList = stringList;
        this.accountLevel = accountLevel;
        this.stationLevel = stationLevel;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the inflated page itself as the key, so a page matches only its
        // own object.
        return view.equals(object);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the page layout that instantiateItem added to the container.
        container.removeView((View) object);
    }

    /**
     * Pages shown are rebuilt on every data change, so renewed or cleared images do not linger.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View imageLayout = inflater.inflate(R.layout.banner_layout, container, false);


        ImageView imageView = imageLayout.findViewById(R.id.banner_ImageView);

        String imageEnd = imageList.get(position);
        // Example: accountLevel 2, stationLevel 3 and file "a.png" give ASSETS_URL +
        // "app/img/treasure/2-3/a.png".
        String imageStart = "img/treasure/" + accountLevel + "-" + stationLevel + "/";
        String imageURL = APIContract.ASSETS_URL + "app/" + imageStart + imageEnd;

        Log.d(TAG, "instantiateItem: IMAGE URL: " + imageURL);

        // Passing the application context ties the load to the application's lifecycle rather than
        // to one screen's.
        Glide.with(context.getApplicationContext())
                .load(imageURL)
                .placeholder(R.drawable.placeholder_xzdc)
                .into(imageView);

        container.addView(imageLayout, 0);
        return imageLayout;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void renewItems(List<String> stringList) {
        // The adapter keeps the list it is given, so later clearItems and addItem calls change
        // that same list object, which the caller also holds.
        this.imageList = stringList;
        notifyDataSetChanged();
    }

    public void clearItems() {
        // Empties the shared list in place. A list that does not support clear throws
        // UnsupportedOperationException here.
        imageList.clear();
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void addItem(String item) {
        imageList.add(item);
        notifyDataSetChanged();
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {

    }

    @Override
    public Parcelable saveState() {
        // Returning null means nothing is saved for the pager to restore.
        return null;
    }

}
