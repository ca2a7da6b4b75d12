package com.torrovex.launcher.setting.fragment;

import android.app.Activity;

import com.torrovex.launcher.util.AppUtil;

public class AboutPreFragment extends SettingPreFragment {

    /** Opens this app's page in the app store. */
    public static void rate(Activity activity) {
        AppUtil.gotoGooglePlay(activity, activity.getPackageName());
    }
}
