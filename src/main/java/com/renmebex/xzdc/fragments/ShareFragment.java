/*
 * Hosts six tabbed pages in a ViewPager2, with the TabLayout as the only way to move between them.
 * Tabs are added in a fixed order and a selected tab's position is passed straight to the pager as
 * a page index. The pager's adapter builds the page for that same position, so tab order and
 * createFragment's cases must stay aligned. The two string arguments from newInstance are read
 * into fields in onCreate.
 */
package com.renmebex.xzdc.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.unused.NewsFragment;
import com.renmebex.xzdc.unused.StudyTourFragment;
import com.renmebex.xzdc.unused.VolunteerFragment;

public class ShareFragment extends Fragment {
    TabLayout tabLayout;
    ViewPager2 viewPager2;
    FragmentContainerView fragmentContainerView;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public ShareFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings under ARG_PARAM1 and ARG_PARAM2 so onCreate can read them back,
     * including after the fragment is recreated.
     */
    public static ShareFragment newInstance(String param1, String param2) {
        ShareFragment fragment = new ShareFragment();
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_share, container, false);

        tabLayout = rootView.findViewById(R.id.tabLayout);
        viewPager2 = rootView.findViewById(R.id.viewPager);

        // The order of addTab calls sets tab positions 0 to 5, which the listener and
        // createFragment treat as page indexes; the tags are set on each tab but not read in this
        // class.
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText("Study Tour");
        tab.setTag("STUDY");
        tabLayout.addTab(tab);

        tab = tabLayout.newTab();
        tab.setText("News");
        tab.setTag("NEWS");
        tabLayout.addTab(tab);

        tab = tabLayout.newTab();
        tab.setText("Feedback");
        tab.setTag("FEED");
        tabLayout.addTab(tab);

        tab = tabLayout.newTab();
        tab.setText("Volunteer");
        tab.setTag("VOLU");
        tabLayout.addTab(tab);

        tab = tabLayout.newTab();
        tab.setText("Activity Photo");
        tab.setTag("PHOTO");
        tabLayout.addTab(tab);


        tab = tabLayout.newTab();
        tab.setText("Appreciation Quotes");
        tab.setTag("APPRE");
        tabLayout.addTab(tab);


        // Registered after the tabs are added; the pager starts on page 0, which matches the first
        // tab.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each position maps to the same page index; a position outside 0 to 5 leaves the
                // pager where it is.
                switch(tab.getPosition()){
                    case 0:
                        viewPager2.setCurrentItem(0);
                        break;
                    case 1:
                        viewPager2.setCurrentItem(1);
                        break;
                    case 2:
                        viewPager2.setCurrentItem(2);
                        break;
                    case 3:
                        viewPager2.setCurrentItem(3);
                        break;
                    case 4:
                        viewPager2.setCurrentItem(4);
                        break;
                    case 5:
                        viewPager2.setCurrentItem(5);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // Builds a fresh page for each position: 2 is FeedbackFragment, 4 ActivityPhotoFragment
        // and 5 QuoteFragment, matching the tab labels; any other position falls back to the study
        // tour page.
        androidx.viewpager2.adapter.FragmentStateAdapter viewPagerAdapter = new androidx.viewpager2.adapter.FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                switch(position){
                    case 0:
                        return new StudyTourFragment();
                    case 1:
                        return new NewsFragment();
                    case 2:
                        return new FeedbackFragment();
                    case 3:
                        return new VolunteerFragment();
                    case 4:
                        return new ActivityPhotoFragment();
                    case 5:
                        return new QuoteFragment();
                    default:
                        return new StudyTourFragment();
                }
            }

            @Override
            public int getItemCount() {
                // Must equal the number of tabs added above, or some tabs would have no matching
                // page.
                return 6;
            }
        };
        // Swiping is turned off, so pages change only through tab selection and the selected tab
        // cannot fall out of step with the shown page.
        viewPager2.setUserInputEnabled(false);
        viewPager2.setAdapter(viewPagerAdapter);

        return rootView;
    }
}
