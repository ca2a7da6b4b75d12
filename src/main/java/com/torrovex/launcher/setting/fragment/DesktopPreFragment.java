/*
 * Builds the desktop settings screen. When no grid layout is stored yet, it first seeds a default
 * for six-inch phones, then inflates the XML and attaches a click listener to the search bar style
 * entry.
 */
package com.torrovex.launcher.setting.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;

import com.launcher.oreo.R;
import com.torrovex.launcher.Utilities;
import com.torrovex.launcher.setting.SettingsProvider;
import com.torrovex.launcher.theme.store.util.LogUtil;

public class DesktopPreFragment
        extends SettingPreFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.showLog("onCreate()");
        super.onCreate(savedInstanceState);
        // This runs before the preferences are inflated. A stored non-empty choice is never
        // overwritten, and a null or empty value counts as unset.
        if (TextUtils.isEmpty(SettingsProvider.getStringCustomDefault(getActivity(), "ui_desktop_grid_layout", null)) &&
                Utilities.isSixInChPhone(getActivity())) {
            // No grid chosen yet: default six-inch phones to the 5x4 grid
            SettingsProvider.putString(getActivity(), "ui_desktop_grid_layout", getResources().getString(R.string.desktop_grid_5_4));
        }
        addPreferencesFromResource(R.xml.preference_desktop);
        Preference pref_search_bar_style = findPreference("pref_search_bar_style");
        // The key may be absent from the XML, so the listener is attached only when the entry
        // exists.
        if (pref_search_bar_style != null) {
            pref_search_bar_style.setOnPreferenceClickListener(new SearchBarStyleClickListener(this));
        }
    }
}
