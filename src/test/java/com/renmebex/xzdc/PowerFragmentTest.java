/*
 * Shows PowerFragment as a dialog over a bare AppCompatActivity and checks the text before and
 * after a mood tap, then the close button. The main looper is idled after show() and after close,
 * because both fragment transactions commit asynchronously. The quote comes from the server, so
 * the test polls for it.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.renmebex.xzdc.fragments.PowerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import androidx.appcompat.app.AppCompatActivity;

public class PowerFragmentTest extends AppTestBase {

    @Test
    public void aTappedMoodShowsItsQuote() {
        backend();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PowerFragment power = new PowerFragment();
        power.show(host.getSupportFragmentManager(), "power");
        // show() only schedules the commit; without idling, requireView() would throw because the
        // view does not exist yet.
        ShadowLooper.shadowMainLooper().idle();
        assertEquals("Daily Dose of Power\n - Power of Four - \n", screen(power.requireView()));

        power.requireView().findViewById(R.id.mood_sad).performClick();
        waitFor("the quote", () -> screen(power.requireView()).contains("morning"));
        assertEquals("Daily Dose of Power\nEven the longest night ends with morning.\n - Proverb - \n", screen(power.requireView()));

        power.requireView().findViewById(R.id.close_dialog).performClick();
        ShadowLooper.shadowMainLooper().idle();
        // After dismissal the fragment may still be mid-removal or already detached, and either
        // state counts as closed.
        assertTrue(power.isRemoving() || !power.isAdded());
    }
}
