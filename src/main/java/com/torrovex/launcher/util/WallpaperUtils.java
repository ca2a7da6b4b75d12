package com.torrovex.launcher.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import java.io.IOException;

/**
 * Sizing and setting of the home screen wallpaper.
 */
public final class WallpaperUtils {

    /**
     * The size a scrolling wallpaper takes: twice the screen's width by its height.
     */
    public static PointF getWallpaperSuggest(WindowManager windowManager) {
        Point size = new Point();
        windowManager.getDefaultDisplay().getRealSize(size);
        return new PointF(size.x * 2, size.y);
    }

    /**
     * Scales the bitmap to cover the size, keeping its aspect, and crops the centre to the size.
     */
    public static Bitmap cropWallpaperBitmap(Bitmap bitmap, PointF size) {
        int width = Math.max(1, Math.round(size.x));
        int height = Math.max(1, Math.round(size.y));
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(width, Math.round(bitmap.getWidth() * scale)),
                Math.max(height, Math.round(bitmap.getHeight() * scale)), true);
        return Bitmap.createBitmap(scaled, (scaled.getWidth() - width) / 2,
                (scaled.getHeight() - height) / 2, width, height);
    }

    /**
     * Sets the bitmap as the wallpaper and asks for its size. A failed set is only logged.
     */
    public static void realSetWallpaper(Context context, Bitmap bitmap, PointF size) {
        WallpaperManager manager = WallpaperManager.getInstance(context);
        try {
            manager.setBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        manager.suggestDesiredDimensions(Math.round(size.x), Math.round(size.y));
    }

    /**
     * Keeps the wallpaper size that Android was last asked for.
     */
    public static void saveSuggestWallpaperDimension(Context context) {
        WallpaperManager manager = WallpaperManager.getInstance(context);
        saveSuggestWallpaperDimension(context,
                new PointF(manager.getDesiredMinimumWidth(), manager.getDesiredMinimumHeight()));
    }

    /**
     * Keeps the size in the preferences and tells the launcher, which then reloads its wallpaper.
     */
    public static void saveSuggestWallpaperDimension(Context context, PointF size) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("wallpaper_width", Math.round(size.x))
                .putInt("wallpaper_height", Math.round(size.y)).commit();
        context.sendBroadcast(new Intent("com.launcher.oreo.wallpaper_save_w_h_ACTION"));
    }
}
