/*
 * Test helpers that add apps to Robolectric's package manager and take them out again, so the
 * launcher's queries find them like installed apps. install registers a package, points its
 * resources at this app's own, and adds an activity with a MAIN and LAUNCHER filter. opens adds a
 * VIEW filter for a URI scheme to an activity that already exists. uninstall removes the filter,
 * the activity, the package and the resources entry.
 */
package com.torrovex.launcher.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Installs launchable apps in the test's package manager. */
public final class Apps {

    /** An app with one launcher activity whose icon is the given drawable of this app. */
    public static ComponentName install(ComponentName component, String label, int iconRes) {
        String packageName = component.getPackageName();
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        app.icon = iconRes;
        // A fixed target SDK and fixed update time keep every install alike, so tests can rely on
        // these values.
        app.targetSdkVersion = 28;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        info.versionCode = 1;
        info.lastUpdateTime = 1000;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // Its icon resource is one of this app's drawables, so it resolves in these resources.
        ShadowPackageManager.resources.put(packageName, RuntimeEnvironment.getApplication().getResources());
        ActivityInfo activity = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(component);
        activity.nonLocalizedLabel = label;
        activity.icon = iconRes;
        activity.applicationInfo = app;
        activity.exported = true;
        // MAIN with LAUNCHER is what a launcher query for launchable activities matches. DEFAULT
        // lets implicit starts resolve as well.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }

    /**
     * Clears all intent filters of the activity, including any added by opens.
     */
    public static void uninstall(ComponentName component) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.clearIntentFilterForActivity(component);
        pm.removeActivity(component);
        pm.removePackage(component.getPackageName());
        ShadowPackageManager.resources.remove(component.getPackageName());
    }

    /** The app's activity also opens URIs of the scheme, as the default choice. */
    public static void opens(ComponentName component, String scheme) {
        // DEFAULT is needed for the activity to answer implicit VIEW intents for the scheme.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
