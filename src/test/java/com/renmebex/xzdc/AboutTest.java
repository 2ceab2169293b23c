/*
 * Opens the About, AboutUs and Guideline activities under Robolectric and checks what the user
 * sees. It reads the visible texts through screen(), taps the first URL span of the privacy text
 * and checks the browser intent it starts, and follows the guideline button into Guideline. Each
 * screen is built from the intent the previous one started.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 47: Settings → About (version, build, policy links); HomeFragment's logo → AboutUs → Guideline. */
public class AboutTest extends AppTestBase {

    @Test
    public void versionBuildPolicyLinksAndTheMedalGuide() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        String shown = screen(about);
        // screen() ends every text with a newline, so these match whole texts rather than a prefix
        // of a longer version.
        assertTrue(shown, shown.contains("2.8.3\n") && shown.contains("Build 42\n"));
        TextView privacy = about.findViewById(R.id.privacy_policy);
        ((Spanned) privacy.getText()).getSpans(0, privacy.length(), URLSpan.class)[0].onClick(privacy);
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://policies.example/policy/en/index.html", browser.getDataString());

        AboutUs aboutUs = Robolectric.buildActivity(AboutUs.class).setup().get();
        assertEquals(19, ((GridView) aboutUs.findViewById(R.id.grid_view_medals)).getAdapter().getCount());
        aboutUs.findViewById(R.id.guideline).performClick();
        // Guideline is built from the intent AboutUs started, so it gets whatever extras AboutUs
        // put there.
        Guideline guide = Robolectric.buildActivity(Guideline.class, shadowOf(aboutUs).getNextStartedActivity()).setup().get();
        // Counts the laid-out child views, whereas AboutUs above counts the adapter's items.
        assertEquals(11, ((GridView) guide.findViewById(R.id.guide_grid)).getChildCount());
    }
}
