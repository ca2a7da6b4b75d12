/*
 * Builds the app-hiding and privacy settings screen from an XML preference resource. The
 * state-saving override has an empty body and never calls super, so nothing is written to the
 * outgoing bundle.
 */
package com.torrovex.launcher.setting.fragment;

import android.os.Bundle;

import com.launcher.oreo.R;

public class AppHideAndPrivacyPreFragment
        extends SettingPreFragment {

    private static final String TAG = AppHideAndPrivacyPreFragment.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_app_hide_and_privary);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // ignore
    }
}
