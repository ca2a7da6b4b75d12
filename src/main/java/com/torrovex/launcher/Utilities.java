package com.torrovex.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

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

    /** The string without leading and trailing white space, Unicode spaces included; null stays null. */
    public static String trim(CharSequence s) {
        return s == null ? null : s.toString().replaceAll("^[\\s\\p{Z}]+|[\\s\\p{Z}]+$", "");
    }

    /** The bitmap as PNG bytes, or null when it can't be written. */
    public static byte[] flattenBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(bitmap.getWidth() * bitmap.getHeight() * 4);
        return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? out.toByteArray() : null;
    }

    /** "column IN (a, b, c)" for the given numbers. */
    public static String createDbSelectionQuery(String columnName, Iterable<?> values) {
        return columnName + " IN (" + TextUtils.join(", ", values) + ")";
    }

    /**
     * An instance of the class that the string resource names, made with a Context; the given
     * class itself when the string is empty or names no such class.
     */
    public static <T> T getOverrideObject(Class<T> clazz, Context context, int resId) {
        String className = context.getString(resId);
        try {
            if (!TextUtils.isEmpty(className)) {
                return clazz.cast(Class.forName(className).getDeclaredConstructor(Context.class).newInstance(context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            return clazz.getDeclaredConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The icon on a white plate of the shape, at four fifths of its size. */
    private static Bitmap addStyle(Bitmap icon, Path shape) {
        Bitmap result = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawPath(shape, paint);
        canvas.clipPath(shape);
        float w = icon.getWidth() * 0.8f;
        float h = icon.getHeight() * 0.8f;
        canvas.drawBitmap(icon, null, new RectF((icon.getWidth() - w) / 2, (icon.getHeight() - h) / 2,
                (icon.getWidth() + w) / 2, (icon.getHeight() + h) / 2), paint);
        return result;
    }

    private static Path roundRect(Bitmap icon, float radiusShare, float bottomRightShare) {
        float r = icon.getWidth() * radiusShare;
        float br = icon.getWidth() * bottomRightShare;
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, icon.getWidth(), icon.getHeight()),
                new float[]{r, r, r, r, br, br, r, r}, Path.Direction.CW);
        return path;
    }

    /** Round icons. */
    public static Bitmap addN1Style(Context context, Bitmap icon) {
        return addStyle(icon, roundRect(icon, 0.5f, 0.5f));
    }

    /** Teardrop icons: round but for the bottom right corner. */
    public static Bitmap addTeardropStyle(Context context, Bitmap icon) {
        return addStyle(icon, roundRect(icon, 0.5f, 0.1f));
    }

    /** Square icons with slightly rounded corners. */
    public static Bitmap addSquareStyle(Context context, Bitmap icon) {
        return addStyle(icon, roundRect(icon, 0.08f, 0.08f));
    }

    /** Squircle icons. */
    public static Bitmap addS8Style(Context context, Bitmap icon) {
        return addStyle(icon, roundRect(icon, 0.32f, 0.32f));
    }

    /** Rounded square icons. */
    public static Bitmap addIOSStyle(Context context, Bitmap icon) {
        return addStyle(icon, roundRect(icon, 0.22f, 0.22f));
    }

    /** The string split on the separator; an empty array for null. */
    public static String[] initStringData(String data, String separator) {
        return data == null ? new String[0] : data.split(separator);
    }

    /**
     * The icon with its unread count in a red dot at the top right; a count of 0 or less draws
     * none.
     */
    public static Bitmap createIconBitmapNotifier(Context context, Bitmap icon, int count) {
        Bitmap result = icon.copy(Bitmap.Config.ARGB_8888, true);
        if (count > 0) {
            Canvas canvas = new Canvas(result);
            float radius = result.getWidth() / 5f;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            canvas.drawCircle(result.getWidth() - radius, radius, radius, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(radius * 1.3f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(count > 99 ? "99" : String.valueOf(count), result.getWidth() - radius,
                    radius - (paint.descent() + paint.ascent()) / 2, paint);
        }
        return result;
    }

    /** Whether the screen's diagonal is about six inches or more. */
    public static boolean isSixInChPhone(Context context) {
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        ((android.view.WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        double width = metrics.widthPixels / metrics.xdpi;
        double height = metrics.heightPixels / metrics.ydpi;
        return Math.sqrt(width * width + height * height) >= 5.8;
    }

    /** Rotation is allowed by default on tablets. */
    public static boolean getAllowRotationDefaultValue(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
