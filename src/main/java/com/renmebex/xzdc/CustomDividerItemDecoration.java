/*
 * Draws a drawable as a divider line between consecutive RecyclerView rows. `getItemOffsets`
 * reserves the drawable's intrinsic height as a gap above every row except adapter position 0.
 * `onDraw` paints the divider into the gap below each visible child except the last, so each line
 * fills the gap reserved above the next row. Each line spans the list's width inside its padding.
 */
package com.renmebex.xzdc;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CustomDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public CustomDividerItemDecoration(Drawable mDivider) {
        this.mDivider = mDivider;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Position 0 gets no gap, so no divider appears above the first row.
        if (parent.getChildAdapterPosition(view) == 0) {
            return;
        }
        outRect.top = mDivider.getIntrinsicHeight();
    }

    @Override
    public void onDraw(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // Stopping at `childCount - 1` skips the last visible child, because no gap was reserved
        // below it.
        for (int i = 0; i < childCount - 1; i++) {
            final View view = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Starts below the child's bottom margin, so the divider does not overlap that margin.
            final int top = view.getBottom() + params.bottomMargin;
            final int bottom = top + this.mDivider.getIntrinsicHeight();
            this.mDivider.setBounds(left, top, right, bottom);
            this.mDivider.draw(c);
        }
    }
}
