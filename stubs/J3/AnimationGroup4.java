package J3;

import android.animation.AnimatorSet;
import android.view.View;

import static J3.MapAnimation.*;
import static android.view.View.*;

/**
 * Stand-in for the app's own J3.AnimationGroup4, written for this project from
 * Utils.setRandomAnimation: fades (a flash and a dim) for the progress map. Each
 * animationN fills the given set and returns it unstarted.
 */
public final class AnimationGroup4 {
    public static final AnimationGroup4 INSTANCE = new AnimationGroup4();

    private AnimationGroup4() {
    }

    public AnimatorSet animation1(View v, AnimatorSet set) {
        return together(set, 1000, of(v, ALPHA, 1, 0, 1, 0, 1));
    }

    public AnimatorSet animation2(View v, AnimatorSet set) {
        return together(set, 1000, of(v, ALPHA, 1, 0.3f, 1));
    }
}
