package J3;

import android.animation.AnimatorSet;

/**
 * Stand-in for the app's own J3.AnimationHolder, written for this project from Utils and
 * MainFragment: holds one of the AnimationGroup sets as a MapAnimation, to be started later.
 */
public class AnimationHolder extends MapAnimation {
    public AnimationHolder animate(AnimatorSet set) {
        this.set = set;
        return this;
    }
}
