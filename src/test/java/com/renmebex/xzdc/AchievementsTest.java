package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.util.Utils;

/** Job 48: Home → Me → achievements: the screen opens, its medal grid hidden as the code leaves it. */
public class AchievementsTest extends AppTestBase {

    @Test
    public void theScreenOpensFromTheProfileAndTheArrowGoesBack() {
        User user = signIn("achieve@example.com");
        Home home = Robolectric.buildActivity(Home.class, new Intent(context(), Home.class).putExtra("user", user)
                .putExtra("currency", Utils.loadUserCurrencyFromSharedPref(context()))).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.nav_profile);
        waitFor("the profile", () -> home.findViewById(R.id.achievements) != null);
        home.findViewById(R.id.achievements).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        Achievements screen = Robolectric.buildActivity(Achievements.class, open).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.grid_achievements).getVisibility());
        ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar_a)).getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
    }
}
