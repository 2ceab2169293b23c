/*
 * Hosts an about page whose inflated layout holds an intro card and a child fragment container. An
 * XZIntroFragment is placed in that container when the fragment is first created, and again
 * whenever the intro card is tapped, each time through the child fragment manager with the tag
 * "Intro".
 */
package com.renmebex.xzdc.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.Fragment;

import com.renmebex.xzdc.R;
import com.renmebex.xzdc.unused.XZIntroFragment;

public class AboutUsFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    Activity activity;
    FragmentContainerView fragmentContainerView;
    CardView intro, history;
    View rootView;

    Spanned text;
    View introView;

    public AboutUsFragment() {
        // Required empty public constructor
    }


    /**
     * Packs both strings into the arguments Bundle so onCreate can read them back after the system
     * recreates the fragment through the empty constructor.
     */
    public static AboutUsFragment newInstance(String param1, String param2) {
        AboutUsFragment fragment = new AboutUsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Only on a fresh start: after recreation the child fragment manager restores the child it
        // already held, so replacing here again would swap in a second new instance.
        if(savedInstanceState==null){
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_container,new XZIntroFragment(), "Intro").commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_about_us, container, false);

        intro = rootView.findViewById(R.id.introCard);
        history = rootView.findViewById(R.id.historyCard);
        introView = rootView.findViewById(R.id.introView);
        fragmentContainerView = rootView.findViewById(R.id.fragment_container);

        // Each tap commits a new XZIntroFragment, replacing whatever the container holds,
        // including an earlier intro.
        intro.setOnClickListener(view -> {
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, new XZIntroFragment(), "Intro").commit();
        });

        return rootView;
    }

    public AboutUsFragment(Activity activity) {
        this.activity = activity;
    }
}
