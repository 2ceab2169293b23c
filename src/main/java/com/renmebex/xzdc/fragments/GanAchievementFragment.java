/*
 * Shows a grid of twelve medals and unlocks a leading run of them from a count stored in the
 * "USER" shared preferences. onCreateView fills a fresh list with every medal locked through
 * loadList, unlocks the first n through loadAchievements, then hands the list to the grid adapter.
 * loadList must run first, because the unlocking reads positions 0 to 11 and the list order is the
 * unlock order.
 */
package com.renmebex.xzdc.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.renmebex.xzdc.GanDashboard;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.adapters.GanAchievementsAdapter;
import com.renmebex.xzdc.models.Medal;

import java.util.ArrayList;
import java.util.List;

// This fragment handles the medals of the User for the GAN Mastery series
public class GanAchievementFragment extends Fragment {
    /**
     * Argument keys for the two strings that newInstance stores and onCreate reads back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private final String TAG = this.getClass().getSimpleName();

    GridView medalGrid;
    /**
     * Set in onAttach only when the host is a GanDashboard. The adapter and the preferences read
     * both depend on it, so the fragment needs that host.
     */
    FragmentActivity activity;
    private String mParam1;
    private String mParam2;
    /**
     * Recreated on every onCreateView, so a rebuilt view starts from all-locked medals and reloads
     * the count.
     */
    List<Medal> medalList;

    public static GanAchievementFragment newInstance(String param1, String param2) {
        // Both strings travel in the arguments, which are kept when the framework recreates the
        // fragment.
        GanAchievementFragment fragment = new GanAchievementFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves activity null.
        if (context instanceof GanDashboard) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both strings stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gan_achievement, container, false);
        medalGrid = v.findViewById(R.id.medal_grid);
        // An empty list is filled and then updated in place by the two calls below; both receive
        // this same list.
        medalList = new ArrayList<>();

        loadList(medalList);
        // Must follow loadList: indexing into an empty list would throw IndexOutOfBoundsException.
        loadAchievements(medalList);

        // The adapter is built after both calls, so the grid shows the final locked and unlocked
        // state.
        GanAchievementsAdapter adapter = new GanAchievementsAdapter(activity, medalList);
        medalGrid.setAdapter(adapter);

        return v;
    }

    // FUNCTION TO LOAD THE LIST OF AVAILABLE MEDALS
    private void loadList(List<Medal> arrayList) {
        // Every medal starts locked with the same trophy icon. The trailing numbers are 1-based
        // positions, and position k unlocks once the count reaches 30 × k, e.g. position 4 at 120.
        arrayList.add(new Medal(getString(R.string.nine_dashed_lines), R.drawable.ic_trophy, false));        // 1
        arrayList.add(new Medal(getString(R.string.simple_mind_help), R.drawable.ic_trophy, false));         // 2
        arrayList.add(new Medal(getString(R.string.nine_dashed_psychology), R.drawable.ic_trophy, false));   // 3
        arrayList.add(new Medal(getString(R.string.gan_link), R.drawable.ic_trophy, false));                 // 4
        arrayList.add(new Medal(getString(R.string.deep_learning), R.drawable.ic_trophy, false));            // 5
        arrayList.add(new Medal(getString(R.string.memory_sleep), R.drawable.ic_trophy, false));             // 6
        arrayList.add(new Medal(getString(R.string.creative_strategies), R.drawable.ic_trophy, false));      // 7
        arrayList.add(new Medal(getString(R.string.mind_power), R.drawable.ic_trophy, false));               // 8
        arrayList.add(new Medal(getString(R.string.mental_fitness), R.drawable.ic_trophy, false));           // 9
        arrayList.add(new Medal(getString(R.string.gan_anatomy), R.drawable.ic_trophy, false));              // 10
        arrayList.add(new Medal(getString(R.string.xzdc_medal), R.drawable.ic_trophy, false));               // 11
        // The last medal needs the capped value 360.
        arrayList.add(new Medal(getString(R.string.gan_mastery), R.drawable.ic_trophy, false));              // 12
    }

    // FUNCTION TO LOAD THE ACHIEVEMENTS OF THE USER WHICH CORRESPONDS TO THE MEDALS OF THE USER
    private void loadAchievements(List<Medal> medalList) {
        // Read in private mode from the "USER" file. A missing "xz_gan" key reads as the default
        // 0, which unlocks nothing.
        SharedPreferences userShared = activity.getSharedPreferences("USER", Context.MODE_PRIVATE);
        int xz_gan = userShared.getInt("xz_gan", 0);

        Log.d(TAG, "loadAchievements: SUN COUNT: " + xz_gan);

        // n = xz_gan / 30 medals are unlocked (at most 12), e.g. 90 or 100 unlock the first three;
        // the count is rounded down to its multiple of 30 so that every value finds its case.
        switch (Math.min(xz_gan / 30 * 30, 360)) {
            // Each case unlocks the first n = value / 30 medals by itself; every case ends in
            // break, so none falls through into the next.
            case 30:
                medalList.get(0).setAchieved(true);
                break;
            case 60:
                medalList.get(0).setAchieved(true);
                medalList.get(1).setAchieved(true);
                break;
            case 90:
                medalList.get(0).setAchieved(true);
                medalList.get(1).setAchieved(true);
                medalList.get(2).setAchieved(true);
                break;
            case 120:
                medalList.get(0).setAchieved(true);
                medalList.get(1).setAchieved(true);
                medalList.get(2).setAchieved(true);
                medalList.get(3).setAchieved(true);
                break;
            case 150:
                medalList.get(0).setAchieved(true);
                medalList.get(1).setAchieved(true);
                medalList.get(2).setAchieved(true);
                medalList.get(3).setAchieved(true);
                medalList.get(4).setAchieved(true);
                break;
            case 180:
                medalList.get(0).setAchieved(true);
                medalList.get(1).setAchieved(true);
                medalList.get(2).setAchieved(true);
                medalList.get(3).setAchieved(true);
                medalList.get(4).setAchieved(true);
                medalList.get(5).setAchieved(true);
                break;
            case 210:
                medalList.get(0).setAchieved(true);
                medalList.get(1).setAchieved(true);
                medalList.get(2).setAchieved(true);
                medalList.get(3).setAchieved(true);
                medalList.get(4).setAchieved(true);
                medalList.get(5).setAchieved(true);
                medalList.get(6).setAchieved(true);
                break;
            case 240:
                medalList.get(0).setAchieved(true);
                medalList.get(1).setAchieved(true);
                medalList.get(2).setAchieved(true);
                medalList.get(3).setAchieved(true);
                medalList.get(4).setAchieved(true);
                medalList.get(5).setAchieved(true);
                medalList.get(6).setAchieved(true);
                medalList.get(7).setAchieved(true);
                break;
            case 270:
                medalList.get(0).setAchieved(true);
                medalList.get(1).setAchieved(true);
                medalList.get(2).setAchieved(true);
                medalList.get(3).setAchieved(true);
                medalList.get(4).setAchieved(true);
                medalList.get(5).setAchieved(true);
                medalList.get(6).setAchieved(true);
                medalList.get(7).setAchieved(true);
                medalList.get(8).setAchieved(true);
                break;
            case 300:
                medalList.get(0).setAchieved(true);
                medalList.get(1).setAchieved(true);
                medalList.get(2).setAchieved(true);
                medalList.get(3).setAchieved(true);
                medalList.get(4).setAchieved(true);
                medalList.get(5).setAchieved(true);
                medalList.get(6).setAchieved(true);
                medalList.get(7).setAchieved(true);
                medalList.get(8).setAchieved(true);
                medalList.get(9).setAchieved(true);
                break;
            case 330:
                medalList.get(0).setAchieved(true);
                medalList.get(1).setAchieved(true);
                medalList.get(2).setAchieved(true);
                medalList.get(3).setAchieved(true);
                medalList.get(4).setAchieved(true);
                medalList.get(5).setAchieved(true);
                medalList.get(6).setAchieved(true);
                medalList.get(7).setAchieved(true);
                medalList.get(8).setAchieved(true);
                medalList.get(9).setAchieved(true);
                medalList.get(10).setAchieved(true);
                break;
            // Reached by any count of 360 or more because of the min() cap.
            case 360:
                medalList.get(0).setAchieved(true);
                medalList.get(1).setAchieved(true);
                medalList.get(2).setAchieved(true);
                medalList.get(3).setAchieved(true);
                medalList.get(4).setAchieved(true);
                medalList.get(5).setAchieved(true);
                medalList.get(6).setAchieved(true);
                medalList.get(7).setAchieved(true);
                medalList.get(8).setAchieved(true);
                medalList.get(9).setAchieved(true);
                medalList.get(10).setAchieved(true);
                medalList.get(11).setAchieved(true);
                break;
        }
    }
}
