package com.renmebex.xzdc.lists;

import android.os.Bundle;

import androidx.appcompat.app.d_2;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.o_2;
import androidx.viewpager2.adapter.a_2;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.fragments.TopUpTransactions;
import com.renmebex.xzdc.fragments.XingZhiCurrencyTransactions;
import com.renmebex.xzdc.models.User;

/**
 * Two fixed tabs, top-up and XingZhi currency transactions, each backed by a fragment built from
 * the "user" extra.
 */
public class TransactionsList extends d_2 {

    TabLayout tabLayout;

    ViewPager2 viewPager2;

    User user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions_list);

        user = getIntent().getParcelableExtra("user");

        Toolbar toolbar = findViewById(R.id.action_bar_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> TransactionsList.this.finish());
        if (getSupportActionBar() != null) {
            getSupportActionBar().k();
        }

        tabLayout = findViewById(R.id.my_tablayout);
        viewPager2 = findViewById(R.id.viewPager);

        TabLayout.g_2 tab1 = tabLayout.D();
        tab1.o(R.string.top_up_tab_name);
        tab1.n("TOP UP");
        tabLayout.i(tab1);

        TabLayout.g_2 tab2 = tabLayout.D();
        tab2.o(R.string.xz_cur_tab_name);
        tab2.n("XINGZHI CURRENCY");
        tabLayout.i(tab2);

        tabLayout.h(new TabLayout.d_2() {
            @Override
            public void onTabSelected(TabLayout.g_2 tab) {
                // These case values must match the order the tabs were added and the adapter
                // positions below.
                switch (tab.g()) {
                    case 0:
                        viewPager2.j(0, false);
                        break;
                    case 1:
                        viewPager2.j(1, false);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.g_2 tab) { }

            @Override
            public void onTabReselected(TabLayout.g_2 tab) { }
        });

        a_2 adapter = new a_2(this) {
            @Override
            public o_2 createFragment(int position) {
                // Positions must stay within getItemCount; anything else throws.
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
                // This count must equal the number of tabs added above.
                return 2;
            }
        };

        viewPager2.g(new ViewPager2.i_2() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });

        // Swiping is disabled, so pages change only through the tabs.
        viewPager2.setUserInputEnabled(false);
        // A limit of 3 is more than the 2 pages, so both fragments stay alive once created.
        viewPager2.setOffscreenPageLimit(3);
        viewPager2.setAdapter(adapter);
    }
}
