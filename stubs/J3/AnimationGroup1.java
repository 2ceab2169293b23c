package J3;

import android.animation.AnimatorSet;
import android.view.View;

import static J3.MapAnimation.*;
import static android.view.View.*;

/**
 * Stand-in for the app's own J3.AnimationGroup1, written for this project from
 * Utils.setRandomAnimation: moves (shakes, bounces and slides) for the progress map. Each
 * animationN fills the given set and returns it unstarted.
 */
public final class AnimationGroup1 {
    public static final AnimationGroup1 INSTANCE = new AnimationGroup1();

    private AnimationGroup1() {
    }

    public AnimatorSet animation1(View v, AnimatorSet set) {
        return together(set, 800, of(v, TRANSLATION_X, 0, -25, 25, -25, 25, 0));
    }

    public AnimatorSet animation2(View v, AnimatorSet set) {
        return together(set, 800, of(v, TRANSLATION_Y, 0, -25, 25, -25, 25, 0));
    }

    public AnimatorSet animation3(View v, AnimatorSet set) {
        return together(set, 1000, of(v, TRANSLATION_Y, 0, -40, 0, -20, 0));
    }

    public AnimatorSet animation4(View v, AnimatorSet set) {
        return together(set, 1000, of(v, TRANSLATION_X, 0, -60, 0));
    }

    public AnimatorSet animation5(View v, AnimatorSet set) {
        return together(set, 1000, of(v, TRANSLATION_X, 0, 60, 0));
    }

    public AnimatorSet animation6(View v, AnimatorSet set) {
        return together(set, 1000, of(v, TRANSLATION_X, 0, 30, 0), of(v, TRANSLATION_Y, 0, -30, 0));
    }
}
