/*
 * Shows two transaction histories for the user passed in the Intent, top-up and currency, as two
 * tabs over a ViewPager2. Tab taps drive the pager, and swiping is turned off, so the page only
 * changes when a tab is selected. Each page is a fragment created by the FragmentStateAdapter from
 * the same User.
 */
package com.renmebex.xzdc.lists;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.fragments.TopUpTransactions;
import com.renmebex.xzdc.fragments.XingZhiCurrencyTransactions;
import com.renmebex.xzdc.models.User;

public class TransactionsList extends AppCompatActivity {

    TabLayout tabLayout;

    ViewPager2 viewPager2;

    User user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions_list);

        // Passed unchanged to both fragments' newInstance calls, so both pages work from the same
        // user.
        user = getIntent().getParcelableExtra("user");

        Toolbar toolbar = findViewById(R.id.action_bar_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // The back arrow closes the activity directly with finish().
        toolbar.setNavigationOnClickListener(v -> TransactionsList.this.finish());
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        tabLayout = findViewById(R.id.my_tablayout);
        viewPager2 = findViewById(R.id.viewPager);

        TabLayout.Tab tab1 = tabLayout.newTab();
        tab1.setText(R.string.top_up_tab_name);
        // Tags are set, but page selection below goes by tab position, so tab order must match the
        // adapter's page order.
        tab1.setTag("TOP UP");
        tabLayout.addTab(tab1);

        TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setText(R.string.xz_cur_tab_name);
        tab2.setTag("XINGZHI CURRENCY");
        tabLayout.addTab(tab2);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions map one to one onto pages; passing false switches instantly without a
                // scroll animation.
                switch (tab.getPosition()) {
                    case 0:
                        viewPager2.setCurrentItem(0, false);
                        break;
                    case 1:
                        viewPager2.setCurrentItem(1, false);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });

        // Produces TopUpTransactions at position 0 and XingZhiCurrencyTransactions at 1. With
        // getItemCount returning 2, the default throw cannot be reached through the pager.
        FragmentStateAdapter adapter = new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                switch (position) {
                    case 0:
                        return TopUpTransactions.newInstance(user);
                    case 1:
                        return XingZhiCurrencyTransactions.newInstance(user);
                    default:
                        throw new IllegalStateException("Unexpected value: " + position);
                }
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        };

        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Only the super call runs here, so page changes never update the selected tab;
                // the two stay in step because the pager cannot be swiped.
                super.onPageSelected(position);
            }
        });

        // Disabling user input means the pager only moves when a tab is selected.
        viewPager2.setUserInputEnabled(false);
        // A limit of 3 exceeds the two pages, so both fragments are kept alive next to the visible
        // one.
        viewPager2.setOffscreenPageLimit(3);
        viewPager2.setAdapter(adapter);
    }
}
