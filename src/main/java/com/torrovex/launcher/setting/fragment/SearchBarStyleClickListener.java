package com.torrovex.launcher.setting.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;

import com.launcher.oreo.R;
import com.torrovex.launcher.setting.SettingsProvider;

import java.util.Arrays;

/**
 * Offers the search bar styles; the pick is kept in pref_search_bar_style and shown as the entry's
 * summary.
 */
final class SearchBarStyleClickListener implements Preference.OnPreferenceClickListener {
    private final DesktopPreFragment mFragment;

    SearchBarStyleClickListener(DesktopPreFragment fragment) {
        mFragment = fragment;
        Preference preference = fragment.findPreference("pref_search_bar_style");
        preference.setSummary(getName(fragment.getActivity()));
    }

    private static String getName(Context context) {
        String[] names = context.getResources().getStringArray(R.array.search_bar_style_names);
        String[] values = context.getResources().getStringArray(R.array.search_bar_style_values);
        int index = Arrays.asList(values).indexOf(SettingsProvider.getStringCustomDefault(context, "pref_search_bar_style", values[0]));
        return names[Math.max(index, 0)];
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        final Context context = mFragment.getActivity();
        final String[] values = context.getResources().getStringArray(R.array.search_bar_style_values);
        int checked = Arrays.asList(values).indexOf(SettingsProvider.getStringCustomDefault(context, "pref_search_bar_style", values[0]));
        new AlertDialog.Builder(context).setTitle(preference.getTitle())
                .setSingleChoiceItems(R.array.search_bar_style_names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingsProvider.putString(context, "pref_search_bar_style", values[which]);
                        preference.setSummary(getName(context));
                        dialog.dismiss();
                    }
                }).show();
        return true;
    }
}
