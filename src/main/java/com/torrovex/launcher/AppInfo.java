package com.torrovex.launcher;

import android.content.ComponentName;
import android.content.Intent;

import com.torrovex.launcher.compat.LauncherActivityInfoCompat;
import com.torrovex.launcher.util.AppUtil;

/**
 * An installed app, as the launcher lists it.
 */
public class AppInfo extends ItemInfoWithIcon {
    public ComponentName componentName;
    public Intent intent;

    public AppInfo(LauncherActivityInfoCompat info, IconCache iconCache) {
        componentName = info.getComponentName();
        user = info.getUser().getUser();
        intent = AppUtil.getIntent(componentName.getPackageName(), componentName.getClassName());
        iconCache.getTitleAndIcon(this, info, false);
    }

    @Override
    public Intent getIntent() {
        return intent;
    }
}
