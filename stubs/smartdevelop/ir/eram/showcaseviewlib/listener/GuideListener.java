package smartdevelop.ir.eram.showcaseviewlib.listener;

import android.view.View;

/**
 * Stand-in for the showcaseview library's GuideListener, written for this project: told when a
 * guide is dismissed, with the view it pointed at.
 */
public interface GuideListener {
    void onDismiss(View view);
}
