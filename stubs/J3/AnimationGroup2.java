package J3;

import android.animation.AnimatorSet;
import android.view.View;

import static J3.MapAnimation.*;
import static android.view.View.*;

/**
 * Stand-in for the app's own J3.AnimationGroup2, written for this project from
 * Utils.setRandomAnimation: size changes (pulses and stretches) for the progress map. Each
 * animationN fills the given set and returns it unstarted.
 */
public final class AnimationGroup2 {
    public static final AnimationGroup2 INSTANCE = new AnimationGroup2();

    private AnimationGroup2() {
    }

    public AnimatorSet animation1(View v, AnimatorSet set) {
        return together(set, 800, scale(v, 1, 1.1f, 1));
    }

    public AnimatorSet animation2(View v, AnimatorSet set) {
        return together(set, 800, scale(v, 1, 0.9f, 1));
    }

    public AnimatorSet animation3(View v, AnimatorSet set) {
        return together(set, 1000, of(v, SCALE_X, 1, 1.25f, 0.75f, 1.15f, 1), of(v, SCALE_Y, 1, 0.75f, 1.25f, 0.85f, 1));
    }

    public AnimatorSet animation4(View v, AnimatorSet set) {
        return together(set, 800, of(v, SCALE_X, 1, 1.2f, 1));
    }

    public AnimatorSet animation5(View v, AnimatorSet set) {
        return together(set, 800, of(v, SCALE_Y, 1, 1.2f, 1));
    }
}
