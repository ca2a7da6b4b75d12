package com.torrovex.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.torrovex.launcher.compat.LauncherActivityInfoCompat;
import com.torrovex.launcher.graphics.IconShapeOverride;

import java.util.Locale;

/**
 * Where app icons come from, and the system state that stored icons depend on.
 */
public class IconProvider {
    private final Context mContext;
    private String mSystemState;

    public IconProvider(Context context) {
        mContext = context;
        updateSystemStateString();
    }

    /** The activity's own icon at the density. */
    public static Drawable getIcon(LauncherActivityInfoCompat info, int iconDpi) {
        return info.getIcon(iconDpi);
    }

    /** Icons stored under another locale, system version or icon shape are out of date. */
    public void updateSystemStateString() {
        mSystemState = Locale.getDefault().toString() + "," + Build.VERSION.SDK_INT + ","
                + IconShapeOverride.getAppliedValue(mContext);
    }

    public String getIconSystemState() {
        return mSystemState;
    }
}
