package com.torrovex.launcher.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.graphics.PathParser;
import android.text.TextUtils;

/**
 * The icon shape the user picks in place of the system's: a path in a 100 x 100 box, kept in
 * pref_override_icon_shape; empty keeps the icons as they are.
 */
public final class IconShapeOverride {
    static final String KEY = "pref_override_icon_shape";

    /** Icon shapes are a choice from Android 8 on. */
    public static boolean isSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static String getAppliedValue(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY, "");
    }

    public static void handlePreferenceUi(ListPreference preference) {
        final Context context = preference.getContext();
        preference.setValue(getAppliedValue(context));
        preference.setSummary(preference.getEntry());
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object newValue) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY, (String) newValue).commit();
                ((ListPreference) pref).setValue((String) newValue);
                pref.setSummary(((ListPreference) pref).getEntry());
                return false;
            }
        });
    }

    /** The icon cut to the picked shape; unchanged when none is picked. */
    static Bitmap apply(Context context, Bitmap icon) {
        String value = getAppliedValue(context);
        if (TextUtils.isEmpty(value) || !isSupported(context)) {
            return icon;
        }
        Path shape = PathParser.createPathFromPathData(value);
        Matrix scale = new Matrix();
        scale.setScale(icon.getWidth() / 100f, icon.getHeight() / 100f);
        shape.transform(scale);
        Bitmap result = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.clipPath(shape);
        canvas.drawBitmap(icon, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
