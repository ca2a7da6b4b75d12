package com.torrovex.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torrovex.launcher.util.FileUtil;

import java.io.File;

/**
 * The title and icon a user gave an app: the title in the preferences, the icon as a PNG under
 * FileUtil.getBasePath().
 */
public final class ChangeIconPreference {
    private final SharedPreferences mPrefs;

    private ChangeIconPreference(Context context) {
        mPrefs = context.getSharedPreferences("change_icon_pref", Context.MODE_PRIVATE);
    }

    public static ChangeIconPreference getInstance(Context context) {
        return new ChangeIconPreference(context);
    }

    /** The custom title of the component, or null. */
    public String getValue(String packageName, String className) {
        return mPrefs.getString(packageName + "/" + className, null);
    }

    /** The custom icon: getBasePath()/icons/package/class.png. */
    public static Bitmap getBitmap(String packageName, String className) {
        return decode(new File(FileUtil.getBasePath() + "/icons/" + packageName, className + ".png"));
    }

    /** The custom icon in the older layout: getBasePath()/icons/package_class.png. */
    public static Bitmap getBitmapOld(String packageName, String className) {
        return decode(new File(FileUtil.getBasePath() + "/icons", packageName + "_" + className + ".png"));
    }

    private static Bitmap decode(File file) {
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }
}
