package com.torrovex.launcher.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Xml;

import com.launcher.oreo.R;
import com.torrovex.launcher.theme.filter.base.BaseFilter;
import com.torrovex.launcher.theme.store.beans.ThemeDataBeans;
import com.torrovex.launcher.theme.store.util.IOUtil;
import com.torrovex.launcher.util.FileUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * The applied theme, kept in the preferences, and the store's like counts. An instance holds the
 * icon map of one theme: an installed icon pack's appfilter (an xml resource or asset), or the
 * appfilter.xml and PNG files of a theme downloaded under FileUtil.THEME_FILE_PATH. The built-in
 * themes have no icon map.
 */
public final class ThemeUtil {
    /** The theme applied when none was chosen. */
    public static final String DEFAULT_THEME_PACKAGE = "com.oro.launcher.o";
    private static final String LIKE_PREFS = "theme_like_pref";

    private final boolean mWithCalendar;
    private String mThemePackageName;
    private Resources mResources;
    private File mFolder;
    private final HashMap<String, String> mIcons = new HashMap<>();
    private final HashMap<String, String> mCalendars = new HashMap<>();
    private final List<String> mBacks = new ArrayList<>();
    private final List<String> mUpons = new ArrayList<>();
    private String mMask;
    private float mScale = 1f;

    /** With calendar, the calendar entries of the icon map give a drawable per day of the month. */
    public ThemeUtil(boolean withCalendar) {
        mWithCalendar = withCalendar;
    }

    /**
     * Loads the icon map of the theme: the installed package's, else the downloaded theme folder's
     * named by the theme file name.
     */
    public void setThemePackage(Context context, String packageName) throws Exception {
        mThemePackageName = packageName;
        mResources = null;
        mFolder = null;
        mIcons.clear();
        mCalendars.clear();
        mBacks.clear();
        mUpons.clear();
        mMask = null;
        mScale = 1f;
        if (packageName == null || packageName.startsWith("com.oro.launcher.")) {
            return;
        }
        InputStream in = null;
        XmlPullParser parser;
        try {
            mResources = context.getPackageManager().getResourcesForApplication(packageName);
            int id = mResources.getIdentifier("appfilter", "xml", packageName);
            if (id != 0) {
                parser = mResources.getXml(id);
            } else {
                in = mResources.getAssets().open("appfilter.xml");
                parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
            }
        } catch (PackageManager.NameNotFoundException e) {
            String fileName = getThemeFileName(context);
            if (fileName == null) {
                return;
            }
            mFolder = new File(FileUtil.THEME_FILE_PATH, fileName);
            File appfilter = new File(mFolder, "appfilter.xml");
            if (!appfilter.exists()) {
                return;
            }
            in = new FileInputStream(appfilter);
            parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
        }
        try {
            readIconMap(parser);
        } finally {
            IOUtil.close(in);
        }
    }

    private void readIconMap(XmlPullParser parser) throws Exception {
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if ("item".equals(tag) && parser.getAttributeValue(null, "drawable") != null) {
                mIcons.put(parser.getAttributeValue(null, "component"), parser.getAttributeValue(null, "drawable"));
            } else if ("calendar".equals(tag) && mWithCalendar) {
                mCalendars.put(parser.getAttributeValue(null, "component"), parser.getAttributeValue(null, "prefix"));
            } else if ("iconback".equals(tag) || "iconupon".equals(tag) || "iconmask".equals(tag)) {
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    String image = parser.getAttributeValue(i);
                    if ("iconback".equals(tag)) {
                        mBacks.add(image);
                    } else if ("iconupon".equals(tag)) {
                        mUpons.add(image);
                    } else if (mMask == null) {
                        mMask = image;
                    }
                }
            } else if ("scale".equals(tag)) {
                mScale = Float.parseFloat(parser.getAttributeValue(null, "factor"));
            }
        }
    }

    public String getThemePackageName() {
        return mThemePackageName;
    }

    /** The theme's drawable for a component, given as ComponentName.toString(), or null. */
    public String getDrawableName(String componentName) {
        return mIcons.get(componentName);
    }

    /** The theme's calendar drawable for the component on today's day, or null. */
    public String getCalendarDrawableName(String componentName) {
        String prefix = mCalendars.get(componentName);
        return prefix == null ? null : prefix + Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public boolean supportIconMask() {
        return mMask != null;
    }

    /** The share of the icon size that an app's own icon takes on the theme's background. */
    public float getScale() {
        return mScale;
    }

    /** One of the theme's icon backgrounds, picked by the key so an app keeps the same one. */
    public Drawable getIconBackgroundDrawable(String key) {
        return mBacks.isEmpty() ? null : getDrawable(mBacks.get(pick(key, mBacks.size())));
    }

    public Drawable getUponDrawable(String key) {
        return mUpons.isEmpty() ? null : getDrawable(mUpons.get(pick(key, mUpons.size())));
    }

    public Drawable getMaskDrawable() {
        return mMask == null ? null : getDrawable(mMask);
    }

    /** No theme format here carries a filter. */
    public BaseFilter getFilter() {
        return null;
    }

    /** An installed theme's own all-apps icon, or null. */
    public Drawable getThemeAllAppsIcon() {
        return mResources == null ? null : getDrawable("allapps");
    }

    private static int pick(String key, int size) {
        return key == null ? 0 : (key.hashCode() & 0x7fffffff) % size;
    }

    private Drawable getDrawable(String name) {
        if (mResources != null) {
            int id = mResources.getIdentifier(name, "drawable", mThemePackageName);
            return id == 0 ? null : mResources.getDrawable(id);
        }
        if (mFolder != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(new File(mFolder, name + ".png").getPath());
            return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
        }
        return null;
    }

    /**
     * The icon scaled by scale onto the centre of the background, kept where the mask is opaque,
     * under the upon layer, all stretched to the icon's size; null without a background.
     */
    public static Bitmap mergeBitmap(Bitmap background, Bitmap icon, Bitmap upon, Bitmap mask, float scale) {
        if (background == null || icon == null) {
            return null;
        }
        int width = icon.getWidth();
        int height = icon.getHeight();
        Bitmap layer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(layer);
        float w = width * scale;
        float h = height * scale;
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(icon, null, new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2), paint);
        if (mask != null) {
            layer = maskBitmap(layer, mask);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(result);
        canvas.drawBitmap(background, null, new Rect(0, 0, width, height), paint);
        canvas.drawBitmap(layer, 0, 0, paint);
        if (upon != null) {
            canvas.drawBitmap(upon, null, new Rect(0, 0, width, height), paint);
        }
        return result;
    }

    /** The icon kept only where the mask, stretched to the icon, is opaque. */
    public static Bitmap maskBitmap(Bitmap icon, Bitmap mask) {
        if (icon == null || mask == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(icon, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, null, new Rect(0, 0, icon.getWidth(), icon.getHeight()), paint);
        return result;
    }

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

    /** Keeps the app (a flattened component) that the dock slot of the URI shows. */
    public static void setCustomDockCnKey(Context context, String uri, String component) {
        prefs(context).edit().putString("custom_dock_" + uri, component).commit();
    }

    /** The app the user picked for the dock slot of the URI, or null. */
    public static String getCustomDockCnKey(Context context, String uri) {
        return prefs(context).getString("custom_dock_" + uri, null);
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
