/*
 * Every FancyToast call becomes a plain Toast, and the type and androidIcon arguments are ignored.
 */
package com.shashank.sony.fancytoastlib;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the FancyToast library (com.shashank.sony.fancytoastlib), written for this project:
 * makeText gives a plain Android Toast with the message. The type only chose the library's colours
 * and icon, which this stand-in leaves out.
 */
public final class FancyToast {
    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;

    public static final int SUCCESS = 1;
    public static final int WARNING = 2;
    public static final int ERROR = 3;
    public static final int INFO = 4;
    public static final int DEFAULT = 5;
    public static final int CONFUSING = 6;

    private FancyToast() {
    }

    public static Toast makeText(Context context, CharSequence message, int duration, int type, boolean androidIcon) {
        return Toast.makeText(context, message, duration);
    }
}
