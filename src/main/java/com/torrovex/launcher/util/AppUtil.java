/*
 * Static helpers for building and starting intents, opening an app's store page, sharing,
 * uninstalling, setting a wallpaper from a resource, checking installed packages, and deciding
 * whether to show a premium popup. The app's version code and name are read from the package
 * manager once and cached in the two static fields. setCurrentVersion stores the current version
 * code under "key_primary_version", and isOldUser compares that stored value with the live one. So
 * isOldUser stays false after setCurrentVersion until the version code grows. Most launch helpers
 * swallow exceptions, so a failed start is silent unless a boolean is returned.
 */
package com.torrovex.launcher.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.charging.model.l;
import com.facebook.ads.aq;
import com.launcher.oreo.R;
import com.lib.ch.ChargingVersionService;
import com.torrovex.ad.ClearAdDialogActivity;
import com.torrovex.ad.r;
import com.torrovex.launcher.LauncherApplication;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Locale;

public final class AppUtil {

    /**
     * Cached version code. Zero means not yet read or the lookup failed, so getVersionCode queries
     * again on every call until a positive value is stored.
     */
    private static int sVersionCode = 0;

    /**
     * Cached version name. "unknown" is the marker that makes getVersionName query the package
     * manager again.
     */
    private static String sVersionName = "unknown";

    /**
     * The first attempt adds no flags. Any exception triggers a retry of the same intent with
     * FLAG_ACTIVITY_NEW_TASK, so the caller's intent is left changed. False comes back only when
     * the retry throws ActivityNotFoundException; other exceptions from the retry propagate.
     */
    private static boolean myStartActivity(Context context, Intent intent) {
        boolean isSuccess = false;
        try {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            isSuccess = true;
        } catch (ActivityNotFoundException e) {
        }
        return isSuccess;
    }

    public static String getAllAppsIntentURI(String schema, String packageName) {
        String appsUri = null;
        if (schema != null) {
            try {
                Intent intent = Intent.parseUri(schema + "://" + packageName + "/", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appsUri = intent.toUri(0);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return appsUri;
    }

    /**
     * Splits on ';' and unflattens each non-empty piece as "package/class". For example
     * "a/.B;;c/.D" yields two ComponentNames and "" yields an empty list.
     */
    public static ArrayList getComponentNameList(String componentNames) {
        ArrayList componentNameList = new ArrayList();
        if (!componentNames.equals("")) {
            String[] componentNameArr = null;
            if (componentNames != null) {
                componentNameArr = componentNames.split(";");
            }
            for (int i = 0; i < componentNameArr.length; i++) {
                if (!componentNameArr[i].equals("") && !componentNameArr[i].equals(";")) {
                    componentNameList.add(ComponentName.unflattenFromString(componentNameArr[i]));
                }
            }
        }
        return componentNameList;
    }

    /**
     * Explicit MAIN/LAUNCHER intent, built like a home-screen tap. RESET_TASK_IF_NEEDED resets an
     * existing task of that app when it is brought to the front.
     */
    public static Intent getIntent(String pkgName, String activityName) {
        Intent mainIntent = new Intent("android.intent.action.MAIN");
        mainIntent.addCategory("android.intent.category.LAUNCHER");
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        mainIntent.setComponent(new ComponentName(pkgName, activityName));
        return mainIntent;
    }

    /**
     * Same URI building as getAllAppsIntentURI, but it adds RESET_TASK_IF_NEEDED and returns ""
     * rather than null on a null schema or a parse failure.
     */
    public static String getIntentString(String schema, String packageName) {
        if (schema == null) {
            return "";
        }
        try {
            Intent intent = Intent.parseUri(schema + "://" + packageName + "/", 0);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            return intent.toUri(0);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the parsed Intent itself, not its string form. It is null when either argument is
     * null or the URI does not parse.
     */
    public static Intent getIntentURI(String schema, String packageName) {
        Intent intent = null;
        if (schema != null && packageName != null) {
            try {
                intent = Intent.parseUri(schema + "://" + packageName + "/", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return intent;
    }

    /**
     * Any Throwable leaves the cache at 0, so the method then returns 0 and retries on the next
     * call.
     */
    private static int getVersionCode(Context context) {
        if (sVersionCode > 0) {
            return sVersionCode;
        }
        try {
            String packageName = context.getPackageName();
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                sVersionCode = pi.versionCode;
            }
        } catch (Throwable e2) {
        }
        return sVersionCode;
    }

    public static String getVersionName(Context context) {
        // Queries again while the cache is null or still "unknown".
        if (sVersionName == null || sVersionName.equals("unknown")) {
            try {
                String packageName = context.getPackageName();
                PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                if (pi != null) {
                    sVersionName = pi.versionName;
                }
            } catch (Throwable e2) {
            }
            // A null versionName falls back to the marker, so this method never returns null.
            if (sVersionName == null) {
                sVersionName = "unknown";
            }
        }
        return sVersionName;
    }

    public static void gotoGooglePlay(Context context, String packageName) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("market://details?id=" + packageName));
        intent.setPackage("com.android.vending");
        if (!myStartActivity(context, intent)) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            intent.setPackage(null);
            if (!myStartActivity(context, intent)) {
                Toast.makeText(context, context.getString(R.string.no_google_play_toast), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only the language code is checked, so every "zh" locale matches whatever its country or
     * script.
     */
    public static boolean isChineseLang() {
        return Locale.getDefault().getLanguage().toLowerCase().equalsIgnoreCase("zh");
    }

    /**
     * getPackageInfo throws for a package that is not installed, and that exception maps to false.
     */
    public static boolean isInstalledPackage(Context context, String pkgname) {
        try {
            context.getPackageManager().getPackageInfo(pkgname, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when at least one activity resolves a bare intent with this action. Flags 0 means no
     * MATCH_DEFAULT_ONLY filtering.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        return context.getPackageManager().queryIntentActivities(new Intent(action), 0).size() > 0;
    }

    /**
     * With nothing stored the default 0 is used, so a first run counts as old whenever the version
     * code is positive.
     */
    public static boolean isOldUser(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("key_primary_version", 0) < getVersionCode(context);
    }

    /**
     * Both the package must be installed and some activity must answer the action string.
     */
    public static boolean isPrimeUser(Context context) {
        return isInstalledPackage(context, "com.launcher.nicelauncher.prime")
                && isIntentAvailable(context, "com.launcher.nicelauncher.PREMIUN_KEY");
    }

    /**
     * Failures are ignored, with no NEW_TASK retry and no fallback.
     */
    public static void openPackageAndClassname(Context context, String pkgName, String activityName) {
        Intent intent = getIntent(pkgName, activityName);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * commit writes synchronously and stores the version code along with the current time in
     * milliseconds.
     */
    public static void setCurrentVersion(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int currentVersion = getVersionCode(context);
        sp.edit().putInt("key_primary_version", currentVersion)
                .putLong("key_current_version_install_time", System.currentTimeMillis()).commit();
    }

    /**
     * A resID of 0 or a failed decode does nothing. Otherwise the suggested tile size is read
     * first because cropping and setting both need it, and the dimension is saved last.
     */
    public static void setWallpaperByResId(Context context, Resources res, int resID) {
        if (resID != 0) {
            try {
                Bitmap image = null;
                try {
                    image = BitmapFactory.decodeResource(res, resID);
                } catch (Exception e) {
                }
                if (image != null) {
                    WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                    PointF wallpaperTileSize = WallpaperUtils.getWallpaperSuggest(wm);
                    Bitmap wallpaperBitmap = WallpaperUtils.cropWallpaperBitmap(image, wallpaperTileSize);
                    WallpaperUtils.realSetWallpaper(context, wallpaperBitmap, wallpaperTileSize);
                    WallpaperUtils.saveSuggestWallpaperDimension(context.getApplicationContext());
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public static void shareThemeApp(Context context, String themeName, String packageName) {
        try {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.SUBJECT", context.getString(R.string.theme_share_subjuct));
            intent.putExtra("android.intent.extra.TEXT", context.getString(R.string.theme_share_message, themeName, packageName));
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.theme_share)));
        } catch (Exception e) {
        }
    }

    /**
     * Checks run in order and any failure returns false. The entry point must be enabled in the
     * popup string: "setting" and "drawemenu" need their own name in it, and every other value
     * needs "pro". Next the service must allow the popup, the user must not be prime, and adCtr
     * must not be "0". Then a null fbNativeAdV2 needs "yeah" in adCtr, a false haveAdmob needs
     * "fb", and at least one of the two must be present. For example, adCtr "fb" with fbNativeAdV2
     * set and haveAdmob false passes.
     */
    public static boolean showPremiumDialog(Context context, String entryPoint) {
        // The popup string comes from the application context, not the caller's. The contains
        // checks below are substring matches.
        String defaultPopTimes = ChargingVersionService.getPopupWhichEnable(LauncherApplication.getContext());
        if (TextUtils.equals(entryPoint, "setting") || TextUtils.equals(entryPoint, "drawemenu")) {
            if (!defaultPopTimes.contains(entryPoint)) {
                return false;
            }
        } else if (!defaultPopTimes.contains("pro")) {
            return false;
        }
        if (!ChargingVersionService.shouldShowProPopupAd(context) || isPrimeUser(context)) {
            return false;
        }
        String adCtr = ChargingVersionService.getPopupAdCtr(context);
        if (TextUtils.equals(adCtr, "0")) {
            return false;
        }
        aq fbNativeAdV2 = r.a(context).a();
        boolean haveAdmob = l.a(context).b();
        if ((fbNativeAdV2 == null && !adCtr.contains("yeah")) || (!haveAdmob && !adCtr.contains("fb"))) {
            return false;
        }
        if (fbNativeAdV2 == null && !haveAdmob) {
            return false;
        }
        ClearAdDialogActivity.a(context, entryPoint);
        // The analytics event is logged only for a non-empty entry point, while true is still
        // returned after the call above.
        if (!TextUtils.isEmpty(entryPoint)) {
            MobclickAgentEvent.onEvent(context, "ad_popup", entryPoint);
        }
        return true;
    }

    /**
     * A DELETE intent with a "package:" URI asks the system to uninstall that package. Errors are
     * swallowed.
     */
    public static void uninstalledApp(Context context, String pkg) {
        try {
            Uri uri = Uri.parse("package:" + pkg);
            context.startActivity(new Intent("android.intent.action.DELETE", uri));
        } catch (Exception e) {
        }
    }
}
