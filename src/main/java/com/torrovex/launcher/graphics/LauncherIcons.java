package com.torrovex.launcher.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.UserHandle;

import com.torrovex.launcher.InvariantDeviceProfile;

/**
 * Icon bitmaps of the launcher's icon size.
 */
public final class LauncherIcons {

    /**
     * The drawable drawn at the icon size, in the icon shape picked in the settings; an icon of
     * another profile gets that profile's badge.
     * The target SDK is the app's, kept for the icon styles that depend on it.
     */
    public static Bitmap createBadgedIconBitmap(Drawable icon, UserHandle user, Context context, int targetSdk) {
        int size = new InvariantDeviceProfile(context).iconBitmapSize;
        Bitmap bitmap = IconShapeOverride.apply(context, createIconBitmap(icon, size));
        if (user != null && !Process.myUserHandle().equals(user)) {
            Drawable badged = context.getPackageManager().getUserBadgedIcon(
                    new BitmapDrawable(context.getResources(), bitmap), user);
            bitmap = createIconBitmap(badged, size);
        }
        return bitmap;
    }

    /** The bitmap scaled to the icon size. */
    public static Bitmap createIconBitmap(Bitmap icon, Context context) {
        int size = new InvariantDeviceProfile(context).iconBitmapSize;
        if (icon.getWidth() == size && icon.getHeight() == size) {
            return icon;
        }
        return createIconBitmap(new BitmapDrawable(context.getResources(), icon), size);
    }

    /** The drawable drawn at the icon size. */
    public static Bitmap createIconBitmap(Drawable icon, Context context) {
        return createIconBitmap(icon, new InvariantDeviceProfile(context).iconBitmapSize);
    }

    private static Bitmap createIconBitmap(Drawable icon, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, size, size);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }
}
