package J3;

import android.animation.AnimatorSet;
import android.view.View;

import static J3.MapAnimation.*;
import static android.view.View.*;

/**
 * Stand-in for the app's own J3.AnimationGroup3, written for this project from
 * Utils.setRandomAnimation: turns (wobbles, swings, spins and flips) for the progress map. Each
 * animationN fills the given set and returns it unstarted.
 */
public final class AnimationGroup3 {
    public static final AnimationGroup3 INSTANCE = new AnimationGroup3();

    private AnimationGroup3() {
    }

    public AnimatorSet animation1(View v, AnimatorSet set) {
        return together(set, 800, of(v, ROTATION, 0, -5, 5, -3, 3, 0));
    }

    public AnimatorSet animation2(View v, AnimatorSet set) {
        return together(set, 1200, of(v, ROTATION, 0, 360));
    }

    public AnimatorSet animation3(View v, AnimatorSet set) {
        return together(set, 1000, of(v, ROTATION, 0, 10, -10, 5, -5, 0));
    }

    public AnimatorSet animation4(View v, AnimatorSet set) {
        return together(set, 1200, of(v, ROTATION_X, 0, 360));
    }

    public AnimatorSet animation5(View v, AnimatorSet set) {
        return together(set, 1200, of(v, ROTATION_Y, 0, 360));
    }
}
