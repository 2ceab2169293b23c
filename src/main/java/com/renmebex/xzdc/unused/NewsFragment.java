package com.renmebex.xzdc.unused;

import androidx.fragment.app.Fragment;

/**
 * A tab page of ShareFragment. It has no content of its own, so the page stays empty.
 */
public class NewsFragment extends Fragment {

    public NewsFragment() {
        // Required empty public constructor
    }
}
