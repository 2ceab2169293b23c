/*
 * Opens the happiness code grid for a signed-in user and waits for its codes to load. It then
 * feeds the intent started by tapping the first code into a new viewer and checks how many pages
 * its flip pager holds.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.viewers.HappinessCodeViewer;

/** Job 45: ProfileFragment → happiness codes; a code's pages in the flip pager. */
public class HappinessCodeTest extends AppTestBase {

    @Test
    public void theGridOpensACodesPages() {
        User user = signIn("happy@example.com");
        HappinessCode grid = Robolectric.buildActivity(HappinessCode.class,
                new Intent(context(), HappinessCode.class).putExtra("user", user)).setup().get();
        RecyclerView codes = grid.findViewById(R.id.happy_code_recyclerView);
        // Codes load asynchronously, so the test waits for the first rows.
        waitFor("the codes", () -> codes.getChildCount() > 0);
        // The screen text doubles as the assertion message, shown if Be Kind is missing.
        assertTrue(screen(grid), screen(grid).contains("Be Kind"));

        codes.getChildAt(0).findViewById(R.id.happy_wrapper).performClick();
        HappinessCodeViewer viewer = Robolectric.buildActivity(HappinessCodeViewer.class,
                shadowOf(grid).getNextStartedActivity()).setup().get();
        ViewPager2 pages = viewer.findViewById(R.id.view_pager);
        // The pager gets its adapter only once the pages arrive; three are expected for the first
        // code.
        waitFor("the pages", () -> pages.getAdapter() != null);
        assertEquals(3, pages.getAdapter().getItemCount());
    }
}
