package J3;

import android.animation.AnimatorSet;
import android.view.View;

import static J3.MapAnimation.*;
import static android.view.View.*;

/**
 * Stand-in for the app's own J3.AnimationGroup5, written for this project from
 * Utils.setRandomAnimation: mixed effects played together for the progress map. Each
 * animationN fills the given set and returns it unstarted.
 */
public final class AnimationGroup5 {
    public static final AnimationGroup5 INSTANCE = new AnimationGroup5();

    private AnimationGroup5() {
    }

    public AnimatorSet animation1(View v, AnimatorSet set) {
        return together(set, 1000, scale(v, 1, 0.9f, 1.1f, 1), of(v, ROTATION, 0, -3, 3, -3, 0));
    }

    public AnimatorSet animation2(View v, AnimatorSet set) {
        return together(set, 1000, scale(v, 1, 1.15f, 1, 1.15f, 1));
    }

    public AnimatorSet animation3(View v, AnimatorSet set) {
        return together(set, 1200, of(v, ROTATION, 0, 360), scale(v, 1, 0.5f, 1));
    }

    public AnimatorSet animation4(View v, AnimatorSet set) {
        return together(set, 800, of(v, TRANSLATION_Y, 0, -40, 0), of(v, SCALE_Y, 1, 1.1f, 1));
    }

    public AnimatorSet animation5(View v, AnimatorSet set) {
        return together(set, 1000, of(v, ALPHA, 1, 0.5f, 1), scale(v, 1, 0.8f, 1));
    }
}
