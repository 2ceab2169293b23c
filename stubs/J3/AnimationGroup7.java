package J3;

import android.animation.AnimatorSet;
import android.view.View;

import static J3.MapAnimation.*;
import static android.view.View.*;

/**
 * Stand-in for the app's own J3.AnimationGroup7, written for this project from
 * Utils.setRandomAnimation: swings and flips with a fade for the progress map. Each
 * animationN fills the given set and returns it unstarted.
 */
public final class AnimationGroup7 {
    public static final AnimationGroup7 INSTANCE = new AnimationGroup7();

    private AnimationGroup7() {
    }

    public AnimatorSet animation1(View v, AnimatorSet set) {
        return together(set, 1200, of(v, ROTATION_X, 0, 360), of(v, ALPHA, 1, 0.5f, 1));
    }

    public AnimatorSet animation2(View v, AnimatorSet set) {
        return together(set, 1200, of(v, ROTATION_Y, 0, 360), of(v, ALPHA, 1, 0.5f, 1));
    }

    public AnimatorSet animation3(View v, AnimatorSet set) {
        return together(set, 1000, of(v, ROTATION_X, 0, 20, -20, 0), of(v, ROTATION_Y, 0, -20, 20, 0));
    }

    public AnimatorSet animation4(View v, AnimatorSet set) {
        return together(set, 1000, of(v, TRANSLATION_X, 0, -40, 40, 0), of(v, ROTATION, 0, -8, 8, 0));
    }

    public AnimatorSet animation5(View v, AnimatorSet set) {
        return together(set, 1000, of(v, TRANSLATION_Y, 0, 30, 0), of(v, ALPHA, 1, 0.6f, 1), scale(v, 1, 0.95f, 1));
    }
}
