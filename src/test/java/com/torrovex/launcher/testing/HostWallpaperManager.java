package com.torrovex.launcher.testing;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The host's wallpaper service for tests: Robolectric 4.18.1's own shadow of WallpaperManager names
 * a class that SDK 35 lacks and can't load there, so this one keeps the wallpaper and the size asked
 * for instead.
 */
@Implements(WallpaperManager.class)
public class HostWallpaperManager {
    public static Bitmap sBitmap;
    public static int sWidth;
    public static int sHeight;
    public static int sForgotten;
    /** When set, setting a wallpaper fails with it, as when the host can't write it. */
    public static java.io.IOException sFailure;

    @Resetter
    public static void reset() {
        sBitmap = null;
        sWidth = 0;
        sHeight = 0;
        sForgotten = 0;
        sFailure = null;
    }

    @Implementation
    protected void setBitmap(Bitmap bitmap) throws java.io.IOException {
        if (sFailure != null) {
            throw sFailure;
        }
        sBitmap = bitmap;
    }

    @Implementation
    protected void suggestDesiredDimensions(int width, int height) {
        sWidth = width;
        sHeight = height;
    }

    @Implementation
    protected int getDesiredMinimumWidth() {
        return sWidth;
    }

    @Implementation
    protected int getDesiredMinimumHeight() {
        return sHeight;
    }

    @Implementation
    protected Drawable getDrawable() {
        return sBitmap == null ? null : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), sBitmap);
    }

    @Implementation
    protected void forgetLoadedWallpaper() {
        sForgotten++;
    }
}
