/*
 * Builds the main launcher settings screen from XML and wires its entries: a default-launcher
 * checkbox, and an icon-badging entry kept in sync through a content observer on Android O and
 * later. It also sets up an icon-shape list shown only where supported, plus entries that open the
 * rating, badge-app and sidebar screens. The checkbox is driven by isUpdateDefaultLauncherSummary:
 * the change listener, the dialog's dismiss callback and onResume all consult it before calling
 * setDefaultLauncherSummary. That method resets the checkbox from the system's actual HOME
 * resolution. The observer registered in onCreate is released in onDestroy.
 */
package com.torrovex.launcher.setting.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.support.v4.os.BuildCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.launcher.oreo.R;
import com.launcher.sidebar.SiderBarConfigActivity;
import com.torrovex.launcher.appbadge.DefaultBadgeAppsActivity;
import com.torrovex.launcher.graphics.IconShapeOverride;
import com.torrovex.launcher.setting.SettingsActivity;
import com.torrovex.launcher.setting.pref.CheckBoxPreference;

public final class LauncherSettingFragment extends SettingPreFragment {

    /**
     * Null when the XML has no such key; every user of it checks this first.
     */
    CheckBoxPreference pref_set_default_launcher;
    /**
     * True means the summary and checked state should be re-read from the system at the next
     * dismiss or resume. setDefaultLauncherSummary clears it, and a successful picker launch
     * clears it so the dismiss that follows does not refresh too early.
     */
    boolean isUpdateDefaultLauncherSummary = true;
    /**
     * Created only on Android O and later; null otherwise and after onDestroy.
     */
    private IconBadgingObserver mIconBadgingObserver;

    @Override
    public final String getTitle() {
        return getResources().getString(R.string.launcher_setting);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_headers);

        pref_set_default_launcher =
                (CheckBoxPreference) findPreference("pref_set_default_launcher");
        if (pref_set_default_launcher != null) {
            pref_set_default_launcher.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public final boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Returning true below lets the checkbox flip at once. Any path that does not
                    // change the default leaves this true so the real state is restored later.
                    isUpdateDefaultLauncherSummary = true;
                    // Turning on an unchecked box shows an explanatory dialog first. Other
                    // combinations besides the unchecking case below do nothing, but still return
                    // true.
                    if ((Boolean) newValue) {
                        if (!pref_set_default_launcher.isChecked()) {
                            final Activity activity = getActivity();
                            AlertDialog.Builder builder =
                                    new AlertDialog.Builder(activity);
                            builder.setTitle(R.string.pref_set_default_launcher_title);
                            // These brand matches are case-sensitive, unlike the oppo and vivo
                            // checks below, which ignore case.
                            if (Build.BRAND.equals("Xiaomi")) {
                                builder.setMessage(R.string.pref_set_default_launcher_dialog_on_xiaomi_msg);
                            } else if (Build.BRAND.equals("Meizu")) {
                                builder.setMessage(R.string.pref_set_default_launcher_dialog_on_meizu_msg);
                            } else if (Build.BRAND.equals("HONOR")) {
                                builder.setMessage(R.string.pref_set_default_launcher_dialog_on_honor_msg);
                            } else {
                                builder.setMessage(R.string.pref_set_default_launcher_dialog_on_msg);
                            }
                            builder.setPositiveButton(R.string.pref_set_default_launcher_title, new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int which) {
                                    // On oppo the picker is never attempted; only instructions are
                                    // shown, and the flag stays true so the dismiss handler
                                    // restores the checkbox.
                                    if (Build.BRAND.equalsIgnoreCase("oppo")) {
                                        new AlertDialog.Builder(activity).setTitle(R.string.oppo_set_default_launcher_title).setMessage(
                                                R.string.oppo_set_default_launcher_content).setPositiveButton(R.string.oppo_set_default_launcher_button, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                                        return;
                                    }
                                    // Success clears the flag so the dismiss after this click
                                    // skips the refresh. onDismiss then sets it back to true, so
                                    // onResume re-reads the default after the user returns from
                                    // the system screen.
                                    try {
                                        SettingsActivity.makeDefaultLauncherPre(getActivity());
                                        isUpdateDefaultLauncherSummary = false;
                                    } catch (Exception e) {
                                        if (Build.BRAND.equalsIgnoreCase("vivo")) {
                                            new AlertDialog.Builder(activity)
                                                    .setTitle(R.string.vivo_set_default_launcher_title)
                                                    .setMessage(R.string.vivo_set_default_launcher_content)
                                                    .setPositiveButton(R.string.vivo_set_default_launcher_button,
                                                            new DialogInterface.OnClickListener() {
                                                                public final void onClick(DialogInterface dialogInterface, int i) {
                                                                    dialogInterface.dismiss();
                                                                }
                                                            }
                                                    ).show();
                                        }
                                    }
                                }
                            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // This also runs when the dialog is cancelled, undoing the
                                    // optimistic check from onPreferenceChange by reading the real
                                    // default.
                                    if (isUpdateDefaultLauncherSummary) {
                                        setDefaultLauncherSummary();
                                    }
                                    isUpdateDefaultLauncherSummary = true;
                                }
                            }).show();
                        }
                    } else if (pref_set_default_launcher.isChecked()) {
                        // Unchecking opens the same system flow without a dialog. The flag was set
                        // true above, so onResume corrects the box afterwards.
                        SettingsActivity.makeDefaultLauncherPre(getActivity());
                    }
                    return true;
                }
            });
        }

        final ContentResolver resolver = getActivity().getContentResolver();
        final Preference iconBadgingPref = findPreference("pref_icon_badging");
        // Both entries are removed below Android O and no observer is registered. That is why
        // onDestroy null-checks mIconBadgingObserver.
        if (!BuildCompat.isAtLeastO()) {
            getPreferenceScreen().removePreference(findPreference("pref_add_icon_to_home"));
            getPreferenceScreen().removePreference(iconBadgingPref);
        } else {
            mIconBadgingObserver = new IconBadgingObserver(
                    iconBadgingPref, resolver);
            resolver.registerContentObserver(
                    Settings.Secure.getUriFor("notification_badging"),
                    false, mIconBadgingObserver);
            // Called once by hand so the observer's update runs for the current setting at
            // creation, not only after the next change.
            mIconBadgingObserver.onChange(true);
        }

        Preference iconShapeOverride = findPreference("pref_override_icon_shape");
        if (iconShapeOverride != null) {
            if (IconShapeOverride.isSupported(getActivity())) {
                // The cast requires this key to be declared as a ListPreference in the XML.
                IconShapeOverride.handlePreferenceUi((ListPreference) iconShapeOverride);
            } else {
                getPreferenceScreen().removePreference(iconShapeOverride);
            }
        }

        Preference rateApp = findPreference("pref_rate");
        if (rateApp != null) {
            rateApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AboutPreFragment.rate(getActivity());
                    // Returning false leaves the click unconsumed, so the framework's default
                    // handling of the preference still runs; the same holds for the two entries
                    // below.
                    return false;
                }
            });
        }

        Preference pref_counter = findPreference("counter");
        if (pref_counter != null) {
            pref_counter.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    DefaultBadgeAppsActivity.startActivity(getActivity());
                    return false;
                }
            });
        }

        final Preference pref_side_bar = findPreference("side_bar");
        if (pref_side_bar != null) {
            pref_side_bar.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SiderBarConfigActivity.a(getActivity());
                    return false;
                }
            });
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (mIconBadgingObserver != null) {
            getActivity().getContentResolver()
                    .unregisterContentObserver(mIconBadgingObserver);
            mIconBadgingObserver = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Picks up changes made outside the app, such as after returning from the system launcher
        // picker, unless a refresh already ran since the flag was last set.
        if (isUpdateDefaultLauncherSummary) {
            setDefaultLauncherSummary();
        }
    }

    /**
     * The inflated view must contain a ListView with id android.R.id.list, whose row dividers are
     * made transparent.
     */
    @Override
    public final void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);

        ((ListView) v.findViewById(android.R.id.list)).setDivider(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Reads the current default HOME app from the system and mirrors it into the checkbox summary
     * and checked state.
     */
    final void setDefaultLauncherSummary() {
        if (pref_set_default_launcher == null) {
            return;
        }
        String summary = null;
        // With no default HOME app set, resolveActivity returns the system chooser, which belongs
        // to the "android" package; that case shows the no-default text.
        String packageName = "android";
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        ResolveInfo resolveInfo = mContext.getPackageManager().resolveActivity(intent, 0);
        // With no activityInfo the summary stays null, so the entry shows no summary and ends up
        // unchecked.
        if (resolveInfo.activityInfo != null) {
            if (resolveInfo.activityInfo.packageName.equals(packageName)) {
                summary = getString(R.string.more_no_default_selected);
            } else {
                // Otherwise SettingsActivity builds the title from the resolved application and
                // activity names.
                summary = SettingsActivity.getDefaultLauncherTitle(mContext, resolveInfo.activityInfo.applicationInfo.packageName,
                        resolveInfo.activityInfo.applicationInfo.className,
                        resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            }
        }
        pref_set_default_launcher.setSummary(summary);
        // Checked only when the resolved title equals this app's own app_name. For example,
        // another launcher's title or the no-default text both leave it unchecked.
        if (getResources().getString(R.string.app_name).equals(summary)) {
            pref_set_default_launcher.setChecked(true);
        } else {
            pref_set_default_launcher.setChecked(false);
        }
        // Cleared so onResume and onDismiss do not repeat the lookup until some path sets the flag
        // again.
        isUpdateDefaultLauncherSummary = false;
    }
}
