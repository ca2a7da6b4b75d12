package com.torrovex.launcher.setting.fragment;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * The base of the settings screens.
 */
public class SettingPreFragment extends PreferenceFragment {
    protected Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    /** The screen's title, or null to keep the title of the entry that opened it. */
    public String getTitle() {
        return null;
    }
}
