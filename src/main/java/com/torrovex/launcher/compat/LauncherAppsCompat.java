package com.torrovex.launcher.compat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * The launchable activities of each profile: this user's from the package manager, other
 * profiles' through Android's LauncherApps.
 */
public final class LauncherAppsCompat {
    private final Context mContext;

    private LauncherAppsCompat(Context context) {
        mContext = context.getApplicationContext();
    }

    public static LauncherAppsCompat getInstance(Context context) {
        return new LauncherAppsCompat(context);
    }

    /** The launcher activities of one package, or of all packages when it is null. */
    public List<LauncherActivityInfoCompat> getActivityList(String packageName, UserHandle user) {
        List<LauncherActivityInfoCompat> list = new ArrayList<>();
        if (Process.myUserHandle().equals(user)) {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
            for (ResolveInfo info : mContext.getPackageManager().queryIntentActivities(intent, 0)) {
                list.add(new LauncherActivityInfoCompat(mContext, info.activityInfo, user));
            }
        } else {
            LauncherApps apps = (LauncherApps) mContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            for (LauncherActivityInfo info : apps.getActivityList(packageName, user)) {
                list.add(new LauncherActivityInfoCompat(mContext, info.getActivityInfo(), user));
            }
        }
        return list;
    }

    /** The activity the intent starts for the user, or null. */
    public LauncherActivityInfoCompat resolveActivity(Intent intent, UserHandle user) {
        ResolveInfo info = mContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null) {
            info = mContext.getPackageManager().resolveActivity(intent, 0);
        }
        return info == null || info.activityInfo == null ? null
                : new LauncherActivityInfoCompat(mContext, info.activityInfo, user);
    }
}
