/*
 * Shows the v_fragment layout, with Glide loading the same xzlogo drawable into five image views.
 * newInstance stores two strings in the arguments under "param1" and "param2", and onCreate copies
 * them into mParam1 and mParam2 before onCreateView runs.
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

public class VolunteerFragment extends Fragment {

    View view;
    ImageView one, two, three, four, five;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * The framework recreates fragments through this constructor, so inputs must go through the
     * arguments newInstance sets, which are restored along with the fragment.
     */
    public VolunteerFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment VolunteerFragment.
     */
    public static VolunteerFragment newInstance(String param1, String param2) {
        VolunteerFragment fragment = new VolunteerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the constructor directly, and then
        // both fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container supplies layout params, and false leaves attaching the view to the
        // fragment manager.
        view = inflater.inflate(R.layout.v_fragment, container, false);

        one = view.findViewById(R.id.one);
        two = view.findViewById(R.id.two);
        three = view.findViewById(R.id.three);
        four = view.findViewById(R.id.four);
        five = view.findViewById(R.id.five);

        // Glide.with(this) ties each load to this fragment's lifecycle, so it pauses and is
        // cleared along with the fragment; ALL keeps both the source data and the transformed
        // result in the disk cache.
        Glide.with(this).load(R.drawable.xzlogo).diskCacheStrategy(DiskCacheStrategy.ALL).into(one);
        Glide.with(this).load(R.drawable.xzlogo).diskCacheStrategy(DiskCacheStrategy.ALL).into(two);
        Glide.with(this).load(R.drawable.xzlogo).diskCacheStrategy(DiskCacheStrategy.ALL).into(three);
        Glide.with(this).load(R.drawable.xzlogo).diskCacheStrategy(DiskCacheStrategy.ALL).into(four);
        Glide.with(this).load(R.drawable.xzlogo).diskCacheStrategy(DiskCacheStrategy.ALL).into(five);

        return view;
    }
}
