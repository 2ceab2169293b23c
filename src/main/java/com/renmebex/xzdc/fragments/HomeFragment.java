/*
 * Shows the user's key and flower totals above a three-tab bar that drives a ViewPager2 with a
 * main page, a video list and a short-video list, and opens share, top-up and about screens from
 * the toolbar icons. The user and currency come in as arguments through newInstance, and onResume
 * replaces the currency with the values saved in preferences before repainting the totals. The
 * flow is one way: tab taps set the pager page, and swiping is turned off so the pager cannot move
 * on its own. The activity field, which is set only for a Home host, supplies the context for
 * preferences, intents and theme colors.
 */
package com.renmebex.xzdc.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.renmebex.xzdc.AboutUs;
import com.renmebex.xzdc.Home;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.ShareLove;
import com.renmebex.xzdc.TopUp;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.models.UserCurrency;
import com.renmebex.xzdc.util.Utils;

import de.mateware.snacky.Snacky;

public class HomeFragment extends Fragment {
    private final String TAG = this.getClass().getSimpleName();
    View rootView;
    CardView video;
    CardView audio;
    CardView ebook;
    CardView shortVideo;
    ImageView sidebar_arrow;
    NavigationView navigationView;
    Toolbar toolbar;
    TabLayout tabLayout;
    View sideHeader;
    ImageView topUp;
    ImageView logo;
    ImageView flower;
    ImageView search;
    ImageView notifications;
    ImageView notify;
    ImageView contWatch;
    View loadingScreen;
    SharedPreferences sharedPref;
    ViewPager2 viewPager2;
    User user;

    UserCurrency currency;

    TextView totalKeys;
    TextView totalFlower;
    TextView accountLevel;
    /**
     * Set only when the host is Home. Otherwise it stays null while onResume and the flower click
     * still use it.
     */
    FragmentActivity activity;

    public HomeFragment() {

    }

    /**
     * The "user" and "currency" keys must match those read in onCreate. Both objects go into the
     * argument Bundle as parcelables.
     */
    public static HomeFragment newInstance(User user, UserCurrency currency) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        args.putParcelable("currency", currency);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Home) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, currency stays null and the first updateCurrencyUI call in
        // onCreateView fails, so the fragment must be built through newInstance.
        if (getArguments() != null) {
            user = getArguments().getParcelable("user");
            currency = getArguments().getParcelable("currency");
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home, container, false);
        tabLayout = rootView.findViewById(R.id.tabLayout);
        viewPager2 = rootView.findViewById(R.id.viewPager2);
        navigationView = rootView.findViewById(R.id.sidebar_nav);
        toolbar = rootView.findViewById(R.id.toolbar);
        topUp = rootView.findViewById(R.id.top_up);
        logo = rootView.findViewById(R.id.logo);
        loadingScreen = rootView.findViewById(R.id.loading_screen);
        totalFlower = rootView.findViewById(R.id.userTotalFlower);
        totalKeys = rootView.findViewById(R.id.userTotalKeys);
        flower = rootView.findViewById(R.id.flower);
        notify = rootView.findViewById(R.id.notify);
        contWatch = rootView.findViewById(R.id.cont_watch);


        // This first paint uses the currency snapshot from the arguments. onResume, which runs
        // after the view exists, then repaints from preferences.
        updateCurrencyUI();

        // Tabs are added in a fixed order, so their positions 0, 1 and 2 line up with the pages
        // createFragment returns. The string tags are set but never read in this class.
        TabLayout.Tab defaultTab = tabLayout.newTab();
        defaultTab.setText(R.string.information);
        defaultTab.setTag("HOME");
        tabLayout.addTab(defaultTab);

        TabLayout.Tab mediaTab = tabLayout.newTab();
        mediaTab.setText(R.string.video);
        mediaTab.setTag("VIDEO");
        tabLayout.addTab(mediaTab);

        TabLayout.Tab shortVideoTab = tabLayout.newTab();
        shortVideoTab.setText(R.string.short_video);
        shortVideoTab.setTag("SHORTVIDEO");
        tabLayout.addTab(shortVideoTab);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();

                // Each tab position maps straight to the pager page with smooth scrolling off, so
                // the page jumps without animation. Any position above 2 does nothing.
                switch (position) {
                    case 0:
                        viewPager2.setCurrentItem(0, false);
                        break;
                    case 1:
                        viewPager2.setCurrentItem(1, false);
                        break;
                    case 2:
                        viewPager2.setCurrentItem(2, false);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Built with this fragment, the adapter keeps its pages in the child fragment manager and
        // ties them to this fragment's lifecycle. The count of 3 must stay equal to the number of
        // tabs and switch cases, because any other position throws.
        FragmentStateAdapter viewPagerAdapter = new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                return 3;
            }

            @NonNull
            @Override
            public Fragment createFragment(int position) {

                switch (position) {
                    case 0:
                        // Only the main page gets the user. The two list pages are created with no
                        // arguments.
                        return MainFragment.newInstance(user);
                    case 1:
                        return new VideoListFragment();
                    case 2:
                        return new ShortVideoListFragment();
                    default:
                        throw new IllegalStateException("Unexpected value: " + position);
                }
            }
        };


        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });
        // Swiping is off because nothing updates the selected tab when the page changes. Moving
        // the pager only through tabs keeps the tab bar and the page in step.
        viewPager2.setUserInputEnabled(false);
        // With three pages, a limit of 3 keeps every page created and alive, so switching tabs
        // does not rebuild them.
        viewPager2.setOffscreenPageLimit(3);
        viewPager2.setAdapter(viewPagerAdapter);

        // Subscribed users open ShareLove with the user and currency. Others get a gold snackbar
        // for 6000 ms whose action opens TopUp without any extras.
        flower.setOnClickListener(v -> {
            //check user purchase
            boolean isSubs = Utils.getUserPurchaseRecord(activity);

            if (isSubs) {
                Intent shareLoveIntent = new Intent(activity, ShareLove.class);
                shareLoveIntent.putExtra("user", user);
                shareLoveIntent.putExtra("currency", currency);
                startActivity(shareLoveIntent);
            } else {
                Snacky.builder()
                        .setBackgroundColor(getResources().getColor(R.color.fancyGoldColor, activity.getTheme()))
                        .setText(R.string.not_subscribed_alert)
                        .setView(v)
                        .setIcon(R.drawable.ic_warning_white_24dp)
                        .setDuration(6000)
                        .setActionText(R.string.now)
                        .setActionTextColor(getResources().getColor(R.color.white, activity.getTheme()))
                        .setActionTextTypefaceStyle(Typeface.BOLD)
                        .setActionClickListener(view -> {
                            startActivity(new Intent(getActivity(), TopUp.class));
                        })
                        .build()
                        .show();
            }
        });

        topUp.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), TopUp.class);
            intent.putExtra("user", user);
            startActivity(intent);
        });

        logo.setOnClickListener(v -> startActivity(new Intent(activity, AboutUs.class)));


        return rootView;
    }

    /**
     * Needs currency to be non-null and the total views to be bound, so it can run only after
     * onCreateView has found them.
     */
    private void updateCurrencyUI() {
        totalKeys.setText(String.valueOf(currency.getKeyXZ()));
        totalFlower.setText(String.valueOf(currency.getFlower()));

        Log.d(TAG, "updateCurrencyUI: CURRENCY UPDATE");

    }

    /**
     * Replaces whatever is in home_fragment_container through the child fragment manager and
     * records the step on the back stack under the tag, so Back restores the previous content.
     */
    private void loadFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.home_fragment_container, fragment, tag).addToBackStack(tag);
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading from preferences on every resume means the totals show the last saved values
        // instead of the snapshot passed in at creation.
        currency = Utils.loadUserCurrencyFromSharedPref(activity);
        updateCurrencyUI();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Reads "value" from the PURCHASES preferences, where a missing key counts as 0. Any positive
     * count shows the notify icon and flashes it for 5000 ms, and zero or less hides it.
     */
    private void updateNotify() {
        SharedPreferences purchasePref = activity.getSharedPreferences("PURCHASES", Context.MODE_PRIVATE);

        int value = purchasePref.getInt("value", 0);

        if (value > 0) {
            notify.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.Flash)
                    .duration(5000)
                    .playOn(notify);
        } else {
            notify.setVisibility(View.GONE);
        }
    }
}
