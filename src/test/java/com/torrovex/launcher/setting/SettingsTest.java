/*
 * Drives the launcher's settings screens the way a user would, then checks titles, summaries,
 * started intents, dialogs and stored values. open, shown, click, dialogText and positive are
 * shared by the tests. click finds a preference's row in the fragment's ListView, taps it and
 * idles the main looper so posted work runs. Some tests change static Build fields through
 * reflection, and the badging test puts SDK_INT back in a finally block. Every assertion on the
 * visible screen goes through shown, so it always reads the fragment currently in
 * android.R.id.content.
 */
package com.torrovex.launcher.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.launcher.oreo.R;
import com.launcher.sidebar.SiderBarConfigActivity;
import com.torrovex.launcher.IconCacheTest;
import com.torrovex.launcher.appbadge.DefaultBadgeAppsActivity;
import com.torrovex.launcher.setting.fragment.DesktopPreFragment;
import com.torrovex.launcher.setting.fragment.LauncherSettingFragment;
import com.torrovex.launcher.setting.fragment.ThemePreFragment;
import com.torrovex.launcher.testing.Apps;
import com.torrovex.launcher.theme.ThemeUtil;
import com.torrovex.launcher.theme.store.KKStoreTabHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /**
     * Builds the activity through create, start and resume; its first fragment is the main
     * settings list.
     */
    static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    static PreferenceFragment shown(SettingsActivity activity) {
        // Returns the fragment now in the content container; after a click that opens a
        // sub-screen, this is that sub-screen.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the entry's row, as a user does. */
    static void click(PreferenceFragment fragment, String key) {
        // Reads the fragment's own list view, so the fragment must already have a view.
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        Preference preference = fragment.findPreference(key);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matches by identity with the fragment's preference object and clicks every row that
            // holds it. An unknown key gives null and clicks nothing.
            if (adapter.getItem(i) == preference) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
            }
        }
        // Lets fragment transactions, dialogs and other posted work finish before the caller
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of a view of the latest dialog, the appcompat ones included. */
    static String dialogText(int id) {
        return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Casts to the support-library dialog, so only use it when the latest dialog is one of those;
     * it idles afterwards so the click's effects run.
     */
    static void positive() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theScreensOpenFromTheirEntries() {
        SettingsActivity activity = open();
        assertTrue(shown(activity) instanceof LauncherSettingFragment);
        assertEquals("Launcher settings", activity.getTitle().toString());
        // Each row is a preference key and the title its screen must set. Popping the back stack
        // must restore the main title before the next row is tried.
        String[][] entries = {{"pref_theme", "Theme"}, {"pref_desktop", "Desktop"},
                {"pref_app_hide_and_privacy", "App hide and privacy"}};
        for (String[] entry : entries) {
            click(shown(activity), entry[0]);
            assertEquals(entry[1], activity.getTitle().toString());
            activity.getFragmentManager().popBackStackImmediate();
            assertEquals("Launcher settings", activity.getTitle().toString());
        }
        click(shown(activity), "pref_desktop");
        assertTrue(shown(activity) instanceof DesktopPreFragment);
    }

    @Test
    public void theTitleFollowsItsScreenAfterTheScreenTurns() {
        org.robolectric.android.controller.ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class).setup();
        click(shown(controller.get()), "pref_app_hide_and_privacy");
        // Recreating the activity rebuilds it from saved state; the title must come from the
        // restored sub-screen, and going back must still restore the main title.
        controller.recreate();
        assertEquals("App hide and privacy", controller.get().getTitle().toString());
        controller.get().getFragmentManager().popBackStackImmediate();
        assertEquals("Launcher settings", controller.get().getTitle().toString());
    }

    @Test
    public void defaultLauncherEntryShowsTheHomeAppAndTheDialogPerBrand() {
        SettingsActivity activity = open();
        com.torrovex.launcher.setting.pref.CheckBoxPreference box =
                (com.torrovex.launcher.setting.pref.CheckBoxPreference) shown(activity).findPreference("pref_set_default_launcher");
        // This app's home activity is the only one, so it is the default.
        assertEquals("Oreo Launcher", box.getSummary().toString());
        assertTrue(box.isChecked());

        // Each row is a brand and a piece of the text its dialog must contain. Unchecking first
        // makes every tap show the dialog again, and its positive button must open the system home
        // settings.
        String[][] brands = {{"Xiaomi", "Home screen"}, {"Meizu", "Desktop"}, {"HONOR", "Launcher,"}, {"Other", "Always"}};
        for (String[] brand : brands) {
            ReflectionHelpers.setStaticField(Build.class, "BRAND", brand[0]);
            box.setChecked(false);
            click(shown(activity), "pref_set_default_launcher");
            assertTrue(brand[0], dialogText(android.R.id.message).contains(brand[1]));
            positive();
            assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        }
        // For this brand the positive button starts no activity and instead leaves a dialog titled
        // "Set the default launcher".
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "oppo");
        box.setChecked(false);
        click(shown(activity), "pref_set_default_launcher");
        positive();
        assertEquals("Set the default launcher", dialogText(R.id.alertTitle));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Where Android has no screen for it, vivo phones get their own instructions.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "vivo");
        // With this set, Robolectric throws when a started intent has no matching activity, as on
        // a phone without a home settings screen. That sends the vivo path to its instructions
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        box.setChecked(false);
        click(shown(activity), "pref_set_default_launcher");
        positive();
        assertTrue(dialogText(android.R.id.message).contains("i Manager"));
    }

    @Test
    public void badgingMirrorsTheSystemSettingFromAndroidO() {
        // Set before the activity opens, so the first summary comes from the system value 0.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "notification_badging", 0);
        SettingsActivity activity = open();
        Preference badging = shown(activity).findPreference("pref_icon_badging");
        assertEquals("Off", badging.getSummary().toString());
        Settings.Secure.putInt(activity.getContentResolver(), "notification_badging", 1);
        // The change only reaches the preference through a content observer, so the URI is
        // notified and the looper is idled before the summary is read.
        activity.getContentResolver().notifyChange(Settings.Secure.getUriFor("notification_badging"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("On", badging.getSummary().toString());

        // Below SDK 26 the badging entry is not added at all.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            assertNull(shown(open()).findPreference("pref_icon_badging"));
        } finally {
            // Runs even if the assertion fails, so later tests in this run never see SDK 25.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void thePickedIconShapeChangesADrawnIcon() {
        Apps.install(IconCacheTest.MAIL, "Mail", R.drawable.theme_preview_native);
        // Opening the settings screen builds this entry; the icon shape itself is checked through
        // newly built icon caches.
        ListPreference shape = (ListPreference) shown(open()).findPreference("pref_override_icon_shape");
        assertNotNull(shape);
        // Before a shape is picked, the icon's top-left pixel is fully opaque.
        assertEquals(255, Color.alpha(IconCacheTest.app(IconCacheTest.newIconCache(), IconCacheTest.MAIL).iconBitmap.getPixel(0, 0)));
        // Calls the entry's change listener directly with the fourth value, which the summary
        // shows is Circle. Nothing is stored by the preference itself, so whatever this test sees
        // is the listener's doing.
        shape.getOnPreferenceChangeListener().onPreferenceChange(shape, shape.getEntryValues()[3].toString());
        assertEquals("Circle", shape.getSummary().toString());
        // A new cache draws the icon again, now clipped to a circle, so the corner is transparent
        // while the centre keeps the drawable's colour.
        Bitmap icon = IconCacheTest.app(IconCacheTest.newIconCache(), IconCacheTest.MAIL).iconBitmap;
        assertEquals(0, Color.alpha(icon.getPixel(0, 0)));
        assertEquals(Color.parseColor("#455a64"), IconCacheTest.centre(icon));
    }

    @Test
    public void rateCounterAndSideBarOpenTheirScreens() {
        SettingsActivity activity = open();
        click(shown(activity), "pref_rate");
        // The rate entry opens the app's market page, not a browser link.
        assertEquals("market://details?id=com.launcher.oreo", shadowOf(activity).getNextStartedActivity().getDataString());
        click(shown(activity), "counter");
        assertEquals(DefaultBadgeAppsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(shown(activity), "side_bar");
        assertEquals(SiderBarConfigActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void themeEntryShowsTheAppliedThemeAndOpensTheStore() {
        SettingsActivity activity = open();
        click(shown(activity), "pref_theme");
        ThemePreFragment theme = (ThemePreFragment) shown(activity);
        // With no theme applied, the summary names the built-in theme.
        assertEquals("Android O", theme.findPreference("pref_icon_theme").getSummary().toString());

        click(theme, "pref_icon_theme");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(KKStoreTabHostActivity.class.getName(), store.getComponent().getClassName());
        // The theme entry opens the store with show_dialog_key false, while the icon packs entry
        // further down passes true.
        assertFalse(store.getBooleanExtra("show_dialog_key", true));
        // A theme applied in the store shows on return.
        ThemeUtil.setThemeAppName(activity, "Blue");
        // Pausing and resuming stands in for coming back from the store, which is when the summary
        // is read again.
        theme.onPause();
        theme.onResume();
        assertEquals("Blue", theme.findPreference("pref_icon_theme").getSummary().toString());

        click(theme, "pref_icon_packs");
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("show_dialog_key", false));
        ThemeUtil.setThemeAppName(activity, "Forest");
        theme.onPause();
        theme.onResume();
        assertEquals("Forest", theme.findPreference("pref_icon_theme").getSummary().toString());
    }

    @Test
    public void rotationToggleFollowsTheSystemSetting() {
        // Rotation set to off before the screen opens leaves the entry disabled.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        SettingsActivity activity = open();
        click(shown(activity), "pref_theme");
        Preference rotation = shown(activity).findPreference("pref_allowRotation");
        assertFalse(rotation.isEnabled());
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        // As with badging, the entry is enabled only after the change is notified and the looper
        // has run.
        activity.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rotation.isEnabled());
    }

    @Test
    @Config(qualifiers = "w411dp-h869dp-420dpi")
    public void aSixInchPhoneGetsTheFiveByFourGridOnlyWhileNoneIsChosen() {
        SettingsActivity activity = open();
        click(shown(activity), "pref_desktop");
        assertEquals("5x4", SettingsProvider.getStringCustomDefault(activity, "ui_desktop_grid_layout", null));
        SettingsProvider.putString(activity, "ui_desktop_grid_layout", "4x4");
        activity.getFragmentManager().popBackStackImmediate();
        click(shown(activity), "pref_desktop");
        assertEquals("4x4", SettingsProvider.getStringCustomDefault(activity, "ui_desktop_grid_layout", null));
    }

    @Test
    public void searchBarStyleIsKeptAndShown() {
        SettingsActivity activity = open();
        click(shown(activity), "pref_desktop");
        Preference style = shown(activity).findPreference("pref_search_bar_style");
        assertEquals("Rounded bar", style.getSummary().toString());
        click(shown(activity), "pref_search_bar_style");
        // Taps the third choice of the dialog's list. The test expects it to store "none" and
        // change the summary to match.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        assertEquals("none", SettingsProvider.getStringCustomDefault(activity, "pref_search_bar_style", null));
        assertEquals("No search bar", style.getSummary().toString());
    }
}
