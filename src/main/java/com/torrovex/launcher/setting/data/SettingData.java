package com.torrovex.launcher.setting.data;

import android.content.Context;
import android.preference.PreferenceManager;

public final class SettingData {

    /** Whether the first-run welcome is showing over the home screen. */
    public static boolean getIsFirstRunWelcome(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_first_run_welcome", false);
    }
}
