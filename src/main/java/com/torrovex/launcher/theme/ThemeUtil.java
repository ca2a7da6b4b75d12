package com.torrovex.launcher.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.launcher.oreo.R;
import com.torrovex.launcher.theme.store.beans.ThemeDataBeans;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The applied theme, kept in the preferences, and the store's like counts.
 */
public final class ThemeUtil {
    /** The theme applied when none was chosen. */
    public static final String DEFAULT_THEME_PACKAGE = "com.oro.launcher.o";
    private static final String LIKE_PREFS = "theme_like_pref";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getThemePackageName(Context context) {
        return prefs(context).getString("theme_package_name", DEFAULT_THEME_PACKAGE);
    }

    public static void setThemePackageName(Context context, String packageName) {
        prefs(context).edit().putString("theme_package_name", packageName).commit();
    }

    /** The folder name of a downloaded theme under FileUtil.THEME_FILE_PATH. */
    public static String getThemeFileName(Context context) {
        return prefs(context).getString("theme_file_name", null);
    }

    public static void setThemeFileName(Context context, String fileName) {
        prefs(context).edit().putString("theme_file_name", fileName).commit();
    }

    public static String getThemeAppName(Context context) {
        return prefs(context).getString("theme_app_name", context.getString(R.string.android_o_theme));
    }

    public static void setThemeAppName(Context context, String name) {
        prefs(context).edit().putString("theme_app_name", name).commit();
    }

    private static SharedPreferences likes(Context context) {
        return context.getSharedPreferences(LIKE_PREFS, Context.MODE_PRIVATE);
    }

    /** The like count kept for the theme, or the given count when none is kept. */
    public static int getThemeLikeNum(Context context, String themeName, int defaultNum) {
        return likes(context).getInt(themeName + "_like_num", defaultNum);
    }

    public static void setThemeLikeNum(Context context, String themeName, int num) {
        likes(context).edit().putInt(themeName + "_like_num", num).commit();
    }

    public static boolean getThemeIsLike(Context context, String themeName) {
        return likes(context).getBoolean(themeName + "_is_like", false);
    }

    public static void setThemeIsLike(Context context, String themeName, boolean isLike) {
        likes(context).edit().putBoolean(themeName + "_is_like", isLike).commit();
    }

    /** Counts one more like for the theme. */
    public static void setLikeNumAdd(Context context, ThemeDataBeans theme) {
        setThemeLikeNum(context, theme.mThemeName, getThemeLikeNum(context, theme.mThemeName, theme.mThemeLike) + 1);
    }

    /** Counts one like less for the theme. */
    public static void setLikeNumMin(Context context, ThemeDataBeans theme) {
        setThemeLikeNum(context, theme.mThemeName, getThemeLikeNum(context, theme.mThemeName, theme.mThemeLike) - 1);
    }

    /**
     * Percent-encodes the characters a URL can't carry as they are (spaces and non-ASCII), so
     * "http://h/a b.jpg" becomes "http://h/a%20b.jpg".
     */
    public static String encodeUrl(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == ' ') {
                out.append("%20");
            } else if (c > 127) {
                try {
                    out.append(URLEncoder.encode(String.valueOf(c), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    out.append(c);
                }
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
