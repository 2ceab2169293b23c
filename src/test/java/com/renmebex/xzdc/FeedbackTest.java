/*
 * Builds the Feedback activity with no backend or sign-in, so it must open from its layout alone;
 * its action bar is hidden, and tapping the toolbar's first child finishes it.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void opensFromItsLayoutAndTheArrowGoesBack() {
        ActivityController<Feedback> controller = Robolectric.buildActivity(Feedback.class).setup();
        Feedback activity = controller.get();
        assertFalse(activity.getSupportActionBar().isShowing());
        Toolbar toolbar = activity.findViewById(R.id.toolbar2);
        toolbar.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }
}
