/*
 * Builds one Material Snackbar from the settings collected by the setters; the library's preset
 * styles, such as success() and error(), are not offered.
 */
package de.mateware.snacky;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

/**
 * Stand-in for the Snacky library (de.mateware.snacky), written for this project: a builder that
 * collects what the screens set and builds a real Material Snackbar from it.
 */
public final class Snacky {
    public static final int LENGTH_INDEFINITE = Snackbar.LENGTH_INDEFINITE;

    private View view;
    private int textRes, actionTextRes, iconRes, duration = Snackbar.LENGTH_SHORT;
    private float textSize;
    private Integer backgroundColor, actionTextColor;
    private Typeface actionTypeface;
    private int actionTypefaceStyle = -1;
    private View.OnClickListener actionListener;

    private Snacky() {
    }

    public static Snacky builder() {
        return new Snacky();
    }

    /** The snackbar goes over the activity's content. */
    public Snacky setActivity(Activity activity) {
        view = activity.findViewById(android.R.id.content);
        return this;
    }

    /** The snackbar goes over the layout that holds this view. */
    public Snacky setView(View view) {
        this.view = view;
        return this;
    }

    public Snacky setText(int textRes) {
        this.textRes = textRes;
        return this;
    }

    public Snacky setTextSize(float sp) {
        textSize = sp;
        return this;
    }

    public Snacky setIcon(int drawableRes) {
        iconRes = drawableRes;
        return this;
    }

    public Snacky setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    /** Snackbar's own durations: LENGTH_INDEFINITE, -1 short, 0 long, or milliseconds. */
    public Snacky setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public Snacky setActionText(int textRes) {
        actionTextRes = textRes;
        return this;
    }

    public Snacky setActionTextColor(int color) {
        actionTextColor = color;
        return this;
    }

    public Snacky setActionTextTypeface(Typeface typeface) {
        actionTypeface = typeface;
        return this;
    }

    public Snacky setActionTextTypefaceStyle(int style) {
        actionTypefaceStyle = style;
        return this;
    }

    public Snacky setActionClickListener(View.OnClickListener listener) {
        actionListener = listener;
        return this;
    }

    public Snackbar build() {
        Context context = view.getContext();
        Snackbar bar = Snackbar.make(view, textRes != 0 ? context.getText(textRes) : "", duration);
        if (actionTextRes != 0) {
            // An action without a listener still shows; its tap dismisses the snackbar.
            bar.setAction(actionTextRes, actionListener != null ? actionListener : v -> { });
        }
        if (backgroundColor != null) bar.setBackgroundTint(backgroundColor);
        if (actionTextColor != null) bar.setActionTextColor(actionTextColor);

        SnackbarContentLayout content = (SnackbarContentLayout) ((ViewGroup) bar.getView()).getChildAt(0);
        TextView message = content.getMessageView();
        if (textSize > 0) message.setTextSize(textSize);
        if (iconRes != 0) {
            message.setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0);
            message.setCompoundDrawablePadding((int) (8 * message.getResources().getDisplayMetrics().density));
        }
        Button action = content.getActionView();
        if (actionTypeface != null) action.setTypeface(actionTypeface);
        if (actionTypefaceStyle >= 0) action.setTypeface(action.getTypeface(), actionTypefaceStyle);
        return bar;
    }
}
