/*
 * Builds the theme settings screen with three entries: rotation, icon theme and icon packs. The
 * rotation entry is synced with the system auto-rotate setting through a content observer. The
 * icon-theme entry's widget shows the current theme's icon and its summary names the theme. Both
 * theme entries open the store activity and set isWaitForResume, so the next onResume refreshes
 * the theme summary once. The observer exists only when the resource flag does not already allow
 * rotation, and onDestroy releases it.
 */
package com.torrovex.launcher.setting.fragment;

import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.ImageView;

import com.launcher.oreo.R;
import com.torrovex.launcher.Utilities;
import com.torrovex.launcher.setting.pref.CustomPreference;
import com.torrovex.launcher.theme.ThemeUtil;
import com.torrovex.launcher.theme.store.KKStoreTabHostActivity;

public class ThemePreFragment
        extends SettingPreFragment {

    private static final String TAG = ThemePreFragment.class.getName();

    CustomPreference pref_icon_theme;
    private Preference pref_icon_packs;
    private SystemDisplayRotationLockObserver mRotationLockObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_theme);
        final ContentResolver resolver = getActivity().getContentResolver();
        final Preference rotationPref = findPreference("pref_allowRotation");
        // When the resource allows rotation, the entry is removed and no observer is registered,
        // leaving mRotationLockObserver null.
        if (getResources().getBoolean(R.bool.allow_rotation)) {
            getPreferenceScreen().removePreference(rotationPref);
        } else {
            mRotationLockObserver = new SystemDisplayRotationLockObserver(rotationPref, resolver);
            resolver.registerContentObserver(
                    Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                    false, mRotationLockObserver);
            // Run once by hand so the entry matches the current system setting at creation.
            mRotationLockObserver.onChange(true);
            rotationPref.setDefaultValue(Utilities.getAllowRotationDefaultValue(getActivity()));
        }
        pref_icon_theme = (CustomPreference) findPreference("pref_icon_theme");
        if (pref_icon_theme != null) {
            pref_icon_theme.setOnPreferenceVisibleListener(new CustomPreference.OnPreferenceVisibleListener() {
                @Override
                public final boolean onPreferenceVisible() {
                    // A new ImageView is created on every call and installed as the entry's
                    // widget.
                    ImageView imageView = new ImageView(mContext);
                    String curThemePkg = ThemeUtil.getThemePackageName(mContext);
                    try {
                        if (TextUtils.equals(curThemePkg, "com.oro.launcher.o") ||
                                TextUtils.equals(curThemePkg, "com.oro.launcher.o.round") ||
                                TextUtils.equals(curThemePkg, "com.oro.launcher.o.teardrop") ||
                                TextUtils.equals(curThemePkg, "com.oro.launcher.o.s8") ||
                                TextUtils.equals(curThemePkg, "com.oro.launcher.o.s8_no_unity") ||
                                TextUtils.equals(curThemePkg, "com.oro.launcher.o.ios") ||
                                TextUtils.equals(curThemePkg, "com.oro.launcher.o.square") ||
                                TextUtils.equals(curThemePkg, "com.oro.launcher.Native") ||
                                TextUtils.equals(curThemePkg, "com.oro.launcher.color_theme")) {
                            // Built-in themes show the launcher's own icon
                            imageView.setImageResource(R.mipmap.ic_launcher_home);
                        } else {
                            // Any other package is looked up as an installed app and its icon
                            // shown. If it is not installed, the exception is caught and the
                            // ImageView is installed empty.
                            imageView.setImageDrawable(mContext.getPackageManager().getApplicationIcon(curThemePkg));
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    pref_icon_theme.setWidgetLayout(imageView);

                    return true;
                }
            });
            pref_icon_theme.setSummary(ThemeUtil.getThemeAppName(mContext));
            pref_icon_theme.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Set before leaving so onResume, on return from the store, re-reads the theme
                    // name.
                    isWaitForResume = true;
                    KKStoreTabHostActivity.startStoreActivity(mContext, false);
                    return false;
                }
            });
        }

        pref_icon_packs = findPreference("pref_icon_packs");
        if (pref_icon_packs != null) {
            pref_icon_packs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    isWaitForResume = true;
                    // Same flow as the icon-theme entry but passes true to the store; the resume
                    // refresh still updates only the icon-theme summary.
                    KKStoreTabHostActivity.startStoreActivity(mContext, true);
                    return false;
                }
            });
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the rotation entry was removed or the observer was already released.
        if (mRotationLockObserver != null) {
            getActivity().getContentResolver()
                    .unregisterContentObserver(mRotationLockObserver);
            mRotationLockObserver = null;
        }
    }

    /**
     * Set by either store entry's click handler and consumed by the next onResume.
     */
    boolean isWaitForResume = false;

    @Override
    public void onResume() {
        super.onResume();
        if (isWaitForResume) {
            // Cleared first so the summary is refreshed only once per store visit, not on every
            // resume.
            isWaitForResume = false;
            if (pref_icon_theme != null) {
                pref_icon_theme.setSummary(ThemeUtil.getThemeAppName(mContext));
            }
        }
    }
}
