/*
 * Inflates the xz_intro layout and loads the xzlogo drawable into its three image views through
 * Glide, with each load tied to this fragment's lifecycle.
 */
package com.renmebex.xzdc.unused;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.renmebex.xzdc.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class XZIntroFragment extends Fragment {

    ImageView one, two, three;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.xz_intro, container, false);
        // The ids one, two and three must exist in xz_intro, because findViewById returns null
        // otherwise and into() would then throw.
        one = rootView.findViewById(R.id.one);
        two = rootView.findViewById(R.id.two);
        three = rootView.findViewById(R.id.three);
        // Caches on disk with DiskCacheStrategy.ALL, the same as VolunteerFragment.
        Glide.with(this).load(R.drawable.xzlogo).diskCacheStrategy(DiskCacheStrategy.ALL).into(one);
        Glide.with(this).load(R.drawable.xzlogo).diskCacheStrategy(DiskCacheStrategy.ALL).into(two);
        Glide.with(this).load(R.drawable.xzlogo).diskCacheStrategy(DiskCacheStrategy.ALL).into(three);
        return rootView;
    }
}
