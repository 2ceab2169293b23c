package J3;

import android.animation.AnimatorSet;
import android.view.View;

import static J3.MapAnimation.*;
import static android.view.View.*;

/**
 * Stand-in for the app's own J3.AnimationGroup6, written for this project from
 * Utils.setRandomAnimation: two effects played one after the other for the progress map. Each
 * animationN fills the given set and returns it unstarted.
 */
public final class AnimationGroup6 {
    public static final AnimationGroup6 INSTANCE = new AnimationGroup6();

    private AnimationGroup6() {
    }

    public AnimatorSet animation1(View v, AnimatorSet set) {
        return oneByOne(set, 500, of(v, TRANSLATION_X, 0, -25, 25, 0), scale(v, 1, 1.1f, 1));
    }

    public AnimatorSet animation2(View v, AnimatorSet set) {
        return oneByOne(set, 500, scale(v, 1, 0.9f, 1), of(v, ROTATION, 0, 10, -10, 0));
    }

    public AnimatorSet animation3(View v, AnimatorSet set) {
        return oneByOne(set, 500, of(v, ALPHA, 1, 0.4f, 1), of(v, TRANSLATION_Y, 0, -30, 0));
    }

    public AnimatorSet animation4(View v, AnimatorSet set) {
        return oneByOne(set, 600, of(v, ROTATION_Y, 0, 180), of(v, ROTATION_Y, 180, 360));
    }
}
