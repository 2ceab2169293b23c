package com.renmebex.xzdc.fragments;

import androidx.fragment.app.Fragment;

/**
 * A tab page of ShareFragment. It has no content of its own, so the page stays empty.
 */
public class QuoteFragment extends Fragment {

    public QuoteFragment() {
        // Required empty public constructor
    }
}
