package com.renmebex.xzdc.util;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Turns the pages like a book: every page is held in place instead of sliding, the page being
 * turned swings about its left edge (the spine) on top, and the next page lies flat beneath it.
 * With scaling on, the page beneath also grows from 3/4 to full size as it is uncovered.
 */
public class BookFlipPageTransformer implements ViewPager2.PageTransformer {

    private boolean enableScale = true;

    public void setEnableScale(boolean enableScale) {
        this.enableScale = enableScale;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        int width = page.getWidth();
        page.setTranslationX(-position * width);
        page.setCameraDistance(8000 * page.getResources().getDisplayMetrics().density);
        // A page further than one step away stays hidden below the two in play.
        page.setAlpha(position <= -1 || position >= 1 ? 0f : 1f);
        // Drawn in order of Z: the turning page (position below 0) above the one beneath.
        page.setTranslationZ(-position);

        if (position <= 0) {
            page.setPivotX(0);
            page.setPivotY(page.getHeight() / 2f);
            page.setRotationY(90 * position);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            page.setRotationY(0);
            float scale = enableScale ? 1 - 0.25f * position : 1f;
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
