package com.renmebex.xzdc.unused;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.o_2;

import com.bumptech.glide.b_2;
import com.bumptech.glide.k_2;
import com.renmebex.xzdc.R;

import W0.l_2;

/**
 * Intro screen that puts the same drawable into three image views.
 */
public class XZIntroFragment extends o_2 {

    ImageView one, two, three;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.xz_intro, container, false);
        // These ids must be present in xz_intro. findViewById returns null for any id that is
        // missing.
        one = rootView.findViewById(R.id.one);
        two = rootView.findViewById(R.id.two);
        three = rootView.findViewById(R.id.three);
        ((k_2) b_2.u(this).j(R.drawable.xzlogo).f(l_2.a)).v0(one);
        ((k_2) b_2.u(this).j(R.drawable.xzlogo).f(l_2.a)).v0(two);
        ((k_2) b_2.u(this).j(R.drawable.xzlogo).f(l_2.a)).v0(three);
        return rootView;
    }
}
