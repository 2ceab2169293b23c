/*
 * Builds SplashScreen as a launch would and lets waitFor take one pass on an always-true
 * condition. It prints the activity's text and the dialog over it, then asserts that the dialog
 * contains the privacy_policy string.
 */
package com.renmebex.xzdc;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start as the launcher opens it, against the backend stand-in; README's start command runs
 * this test alone and it prints what the screen shows.
 */
public class StartTest extends AppTestBase {

    @Test
    public void splashScreenOpensWithThePolicyDialog() {
        backend();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitFor("the start", () -> true);
        String dialog = dialogScreen();
        System.out.println("SplashScreen shows:\n" + screen(splash) + "over it, the dialog:\n" + dialog);
        assertTrue(dialog, dialog.contains(context().getString(R.string.privacy_policy)));
    }
}
