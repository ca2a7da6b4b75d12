package com.torrovex.launcher.setting;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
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
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                showTitle();
            }
        });
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new LauncherSettingFragment()).commit();
            getFragmentManager().executePendingTransactions();
        }
        showTitle();
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        // The entry's title goes with the screen, which keeps its arguments when the phone turns.
        pref.getExtras().putCharSequence("title", pref.getTitle());
        Fragment fragment = Fragment.instantiate(this, pref.getFragment(), pref.getExtras());
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null).commit();
        getFragmentManager().executePendingTransactions();
        return true;
    }

    /** The title of the screen shown: its own, else that of the entry that opened it. */
    void showTitle() {
        SettingPreFragment shown = (SettingPreFragment) getFragmentManager().findFragmentById(android.R.id.content);
        String title = shown.getTitle();
        setTitle(title != null ? title : shown.getArguments().getCharSequence("title"));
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
