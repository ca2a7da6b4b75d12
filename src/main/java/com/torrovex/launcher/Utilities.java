package com.torrovex.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

/**
 * Helpers shared across the launcher.
 */
public final class Utilities {
    public static final boolean ATLEAST_LOLLIPOP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /** Whether this build is the S8-styled flavour of the launcher; this one is not. */
    public static final boolean IS_GS8_LAUNCHER = false;

    private static int getSystemDimension(Resources res, String name) {
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getNavBarHeight(Resources res) {
        return getSystemDimension(res, "navigation_bar_height");
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context.getResources(), "status_bar_height");
    }
}
