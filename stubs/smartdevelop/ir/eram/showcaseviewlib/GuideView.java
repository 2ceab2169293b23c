/*
 * Draws its dim layer, target frame and message box itself, without the library's pointer line and
 * indicator dot.
 */
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

/**
 * Stand-in for the showcaseview library's GuideView (smartdevelop.ir.eram.showcaseviewlib), written
 * for this project: an overlay over the whole activity that dims everything but the target view,
 * outlines the target and shows the title and text beside it. A tap on the target or the text
 * removes the overlay and tells the listener, so a tutorial can go on to its next target.
 */
public class GuideView extends FrameLayout {
    private final View target;
    private final GuideListener listener;
    private final LinearLayout message;
    private final Rect targetRect = new Rect();
    private final Path dim = new Path();
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private GuideView(Context context, Builder builder) {
        super(context);
        target = builder.target;
        listener = builder.listener;
        dimPaint.setColor(0xB3000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(dp(2));

        message = new LinearLayout(context);
        message.setOrientation(LinearLayout.VERTICAL);
        message.setBackgroundColor(Color.WHITE);
        message.setPadding(dp(12), dp(12), dp(12), dp(12));
        if (builder.title != null) {
            message.addView(line(builder.title, builder.titleTextSize, builder.titleTypeface));
        }
        if (builder.contentText != null) {
            message.addView(line(builder.contentText, builder.contentTextSize, null));
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(dp(16), dp(16), dp(16), dp(16));
        addView(message, params);
    }

    private TextView line(String text, int sp, Typeface typeface) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(Color.BLACK);
        if (typeface != null) view.setTypeface(typeface);
        return view;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** Puts the guide over the activity's window. */
    public void show() {
        ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int[] here = new int[2], there = new int[2];
        getLocationInWindow(here);
        target.getLocationInWindow(there);
        int x = there[0] - here[0], y = there[1] - here[1];
        targetRect.set(x, y, x + target.getWidth(), y + target.getHeight());
        targetRect.inset(-dp(4), -dp(4));

        dim.reset();
        dim.setFillType(Path.FillType.EVEN_ODD);
        dim.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        dim.addRect(targetRect.left, targetRect.top, targetRect.right, targetRect.bottom, Path.Direction.CW);

        // Gravity.auto: below a target in the upper half, above one in the lower half.
        int w = message.getMeasuredWidth(), h = message.getMeasuredHeight(), margin = dp(16);
        int mx = Math.max(margin, Math.min(targetRect.centerX() - w / 2, getWidth() - margin - w));
        int my = targetRect.centerY() < getHeight() / 2 ? targetRect.bottom + margin : targetRect.top - margin - h;
        my = Math.max(margin, Math.min(my, getHeight() - margin - h));
        message.layout(mx, my, mx + w, my + h);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawPath(dim, dimPaint);
        canvas.drawRect(targetRect, framePaint);
        super.dispatchDraw(canvas);
    }

    /** Takes every touch, so the screen below waits; a tap on the target or the text dismisses. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int x = (int) event.getX(), y = (int) event.getY();
            Rect text = new Rect(message.getLeft(), message.getTop(), message.getRight(), message.getBottom());
            // A tap on the target also dismisses here, whereas the library's selfView dismisses
            // only on a tap on the message box.
            if (targetRect.contains(x, y) || text.contains(x, y)) post(this::dismiss);
        }
        return true;
    }

    /**
     * This method is private here, while the library lets callers dismiss the guide directly.
     */
    private void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) return;
        parent.removeView(this);
        if (listener != null) listener.onDismiss(target);
    }

    public static class Builder {
        private final Context context;
        private String title, contentText;
        private View target;
        private int contentTextSize = 14, titleTextSize = 16;
        private Typeface titleTypeface;
        private GuideListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        /** Gravity.auto is the only placement; see onLayout. */
        public Builder setGravity(Gravity gravity) {
            return this;
        }

        /** DismissType.selfView is the only way out; see onTouchEvent. */
        public Builder setDismissType(DismissType dismissType) {
            return this;
        }

        public Builder setTargetView(View target) {
            this.target = target;
            return this;
        }

        public Builder setContentTextSize(int sp) {
            contentTextSize = sp;
            return this;
        }

        public Builder setTitleTextSize(int sp) {
            titleTextSize = sp;
            return this;
        }

        public Builder setTitleTypeFace(Typeface typeface) {
            titleTypeface = typeface;
            return this;
        }

        public Builder setGuideListener(GuideListener listener) {
            this.listener = listener;
            return this;
        }

        public GuideView build() {
            return new GuideView(context, this);
        }
    }
}
