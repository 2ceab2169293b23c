/*
 * Hosts three fragment pages from GanFragmentAdapter in a ViewPager2, switched only through the
 * bottom navigation. The User from the "user" extra is handed to the adapter. Page changes check
 * the menu item at the same index, so menu order must match page order. Back returns to page 0
 * before leaving.
 */
package com.renmebex.xzdc;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renmebex.xzdc.adapters.GanFragmentAdapter;
import com.renmebex.xzdc.models.User;

public class GanDashboard extends AppCompatActivity {
    private final String TAG = getClass().getSimpleName();

    Toolbar toolbar;
    ViewPager2 pager;
    GanFragmentAdapter ganAdapter;
    BottomNavigationView bottomNav;
    User user;

    @Override
    public void onBackPressed() {
        // From any page other than the first, back resets to page 0 and reselects the home item
        // instead of closing.
        if (pager.getCurrentItem() != 0) {
            pager.setCurrentItem(0);
            bottomNav.setSelectedItemId(R.id.gan_home);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gan_dash);

        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }
        toolbar = findViewById(R.id.toolbar2);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_ios_new_24);

        // The toolbar arrow closes the activity at once, skipping the return to page 0 that
        // onBackPressed does.
        toolbar.setNavigationOnClickListener(view -> finish());


        bottomNav = findViewById(R.id.gan_bottom_nav);
        pager = findViewById(R.id.gan_pager);

        user = getIntent().getParcelableExtra("user");

        // Maps menu items to page indices 0, 1 and 2. Any other item id still returns true without
        // changing the page.
        bottomNav.setOnItemSelectedListener(menuItem -> {
            int itemId = menuItem.getItemId();
            if (itemId == R.id.gan_home) {
                pager.setCurrentItem(0);
                return true;
            }
            if (itemId == R.id.m_my_space) {
                pager.setCurrentItem(1);
                return true;
            }
            if (itemId == R.id.gan_settings) {
                pager.setCurrentItem(2);
            }
            return true;
        });

        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Uses the page index as the menu index, which only holds while the menu items are
                // ordered like the pages.
                bottomNav.getMenu().getItem(position).setChecked(true);
            }
        });
        ganAdapter = new GanFragmentAdapter(GanDashboard.this, user);
        pager.setAdapter(ganAdapter);

        // Swiping is off, so the bottom navigation is the only way to change pages.
        pager.setUserInputEnabled(false);
        // With pages 0 to 2, every page is within two of the current one, so all three stay
        // created.
        pager.setOffscreenPageLimit(2);

    }

}
