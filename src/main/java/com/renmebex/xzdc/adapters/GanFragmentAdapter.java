/*
 * Supplies the three pages of a ViewPager2 screen and passes the user given at construction to the
 * pages that take it.
 */
package com.renmebex.xzdc.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.adapter.FragmentViewHolder;

import com.renmebex.xzdc.fragments.GanAchievementFragment;
import com.renmebex.xzdc.fragments.GanCalendarFragment;
import com.renmebex.xzdc.fragments.GanHomeFragment;
import com.renmebex.xzdc.models.User;

import java.util.List;

public class GanFragmentAdapter extends FragmentStateAdapter {

    User user;
    public GanFragmentAdapter(FragmentActivity fragmentActivity, User user) {
        super(fragmentActivity);
        this.user = user;
    }

    @Override
    public Fragment createFragment(int position) {
        // Position 1 is achievements and 2 is the calendar; 0 or any other value gives the home
        // page. The achievements page is the only one built without the user.
        if (position == 1) {
            return new GanAchievementFragment();
        }
        else if (position == 2) {
            return GanCalendarFragment.newInstance(user);
        }
        return GanHomeFragment.newInstance(user);
    }

    @Override
    public void onBindViewHolder(FragmentViewHolder holder, int position, List<Object> payloads) {
        // Only delegates, so payload updates get the default handling.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return 3;
    }
}
