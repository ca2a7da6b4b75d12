package com.torrovex.launcher;

import android.content.Context;
import android.util.DisplayMetrics;

import com.launcher.oreo.R;

/**
 * The icon sizes that follow from the display.
 */
public class InvariantDeviceProfile {
    /** The density whose resources give the sharpest icon at the icon size. */
    public final int fillResIconDpi;
    /** The side of an icon bitmap, in pixels. */
    public final int iconBitmapSize;

    public InvariantDeviceProfile(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        iconBitmapSize = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        // The next density bucket up, so an icon is scaled down rather than up.
        int[] buckets = {DisplayMetrics.DENSITY_MEDIUM, DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_XHIGH,
                DisplayMetrics.DENSITY_XXHIGH, DisplayMetrics.DENSITY_XXXHIGH};
        int dpi = DisplayMetrics.DENSITY_XXXHIGH;
        for (int i = buckets.length - 1; i >= 0; i--) {
            if (buckets[i] > metrics.densityDpi) {
                dpi = buckets[i];
            }
        }
        fillResIconDpi = dpi;
    }
}
