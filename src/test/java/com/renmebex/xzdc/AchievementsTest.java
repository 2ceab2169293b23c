package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 48: Home → Me → achievements: the screen opens, its medal grid hidden as the code leaves it. */
public class AchievementsTest extends ProfileJobsBase {

    /**
     * Opens Achievements from the profile, checks that its grid is GONE, and clicks the toolbar's
     * first child as the back arrow, which must finish the screen.
     */
    @Test
    public void theScreenOpensFromTheProfileAndTheArrowGoesBack() {
        Achievements screen = Robolectric.buildActivity(Achievements.class,
                fromProfile(signIn("achieve@example.com"), R.id.achievements)).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.grid_achievements).getVisibility());
        ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar_a)).getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
    }
}
