package com.torrovex.launcher.setting;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import com.torrovex.launcher.setting.fragment.LauncherSettingFragment;
import com.torrovex.launcher.setting.fragment.SettingPreFragment;

/**
 * The launcher's settings: the launcher settings screen, and the screens its entries open.
 */
public class SettingsActivity extends AppCompatActivity implements PreferenceFragment.OnPreferenceStartFragmentCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            LauncherSettingFragment fragment = new LauncherSettingFragment();
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
            getFragmentManager().executePendingTransactions();
            setTitle(fragment.getTitle());
        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        Fragment fragment = Fragment.instantiate(this, pref.getFragment(), pref.getExtras());
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null).commit();
        getFragmentManager().executePendingTransactions();
        String title = ((SettingPreFragment) fragment).getTitle();
        setTitle(title != null ? title : pref.getTitle());
        return true;
    }

    /** Takes the user to Android's choice of home app. */
    public static void makeDefaultLauncherPre(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_HOME_SETTINGS));
    }

    /** The label of the home activity, else of its app. */
    public static String getDefaultLauncherTitle(Context context, String appPackage, String appClass,
                                                 String packageName, String activityName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getActivityInfo(new ComponentName(packageName, activityName), 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            try {
                return pm.getApplicationInfo(appPackage, 0).loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e2) {
                return appClass;
            }
        }
    }
}
