/*
 * Reads a style's colorPrimary by wrapping the context in that style.
 */
package com.torrovex.launcher.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;

import com.launcher.oreo.R;

public final class Themes {

    /** The primary colour of the given style. */
    public static int getColorPrimary(Context context, int theme) {
        TypedArray a = new ContextThemeWrapper(context, theme).obtainStyledAttributes(new int[]{R.attr.colorPrimary});
        // Gives 0 when the style sets no colorPrimary; recycle returns the TypedArray for reuse.
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }
}
