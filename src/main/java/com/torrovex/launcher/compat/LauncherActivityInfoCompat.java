package com.torrovex.launcher.compat;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

/**
 * A launchable activity of a user profile.
 */
public final class LauncherActivityInfoCompat {
    private final PackageManager mPm;
    private final ActivityInfo mActivityInfo;
    private final UserHandle mUser;

    LauncherActivityInfoCompat(Context context, ActivityInfo activityInfo, UserHandle user) {
        mPm = context.getPackageManager();
        mActivityInfo = activityInfo;
        mUser = user;
    }

    public ComponentName getComponentName() {
        return new ComponentName(mActivityInfo.packageName, mActivityInfo.name);
    }

    public UserHandleCompat getUser() {
        return UserHandleCompat.fromUser(mUser);
    }

    public CharSequence getLabel() {
        return mActivityInfo.loadLabel(mPm);
    }

    public ApplicationInfo getApplicationInfo() {
        return mActivityInfo.applicationInfo;
    }

    /** The activity's icon at the density, or its loaded icon when the resource has none there. */
    public Drawable getIcon(int density) {
        int iconRes = mActivityInfo.getIconResource();
        if (iconRes != 0) {
            try {
                return mPm.getResourcesForApplication(mActivityInfo.applicationInfo)
                        .getDrawableForDensity(iconRes, density);
            } catch (Exception e) {
                // falls back to the loaded icon below
            }
        }
        return mActivityInfo.loadIcon(mPm);
    }
}
