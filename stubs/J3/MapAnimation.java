package J3;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;

/**
 * Stand-in for the app's own map animations (package J3, whose sources the first commit lacks),
 * written for this project from their callers: a MapAnimation runs one AnimatorSet on the progress
 * map; MainFragment sets its duration and starts it.
 */
public class MapAnimation {
    AnimatorSet set = new AnimatorSet();

    public void setDuration(long duration) {
        set.setDuration(duration);
    }

    public void start() {
        set.start();
    }

    // Shared by the AnimationGroup classes. Every animation ends where the view started.

    static AnimatorSet together(AnimatorSet set, long duration, Animator... parts) {
        set.playTogether(parts);
        set.setDuration(duration);
        return set;
    }

    static AnimatorSet oneByOne(AnimatorSet set, long duration, Animator... parts) {
        set.playSequentially(parts);
        set.setDuration(duration);
        return set;
    }

    static Animator of(View view, Property<View, Float> property, float... values) {
        return ObjectAnimator.ofFloat(view, property, values);
    }

    static Animator scale(View view, float... values) {
        AnimatorSet both = new AnimatorSet();
        both.playTogether(of(view, View.SCALE_X, values), of(view, View.SCALE_Y, values));
        return both;
    }
}
