/*
 * Drives the store's host activity through Robolectric. The open helper starts it the way other
 * code would, through startStoreActivity, takes the Intent that call fired and builds the activity
 * from that Intent, optionally adding an EXTRA_TAB_STRING. The tests then check the starting tab,
 * tab switching through the radio buttons and the toolbar title, and the storage-permission
 * broadcast. They also check that each listed store activity and both config services are declared
 * to run in a process apart from the launcher's.
 */
package com.torrovex.launcher.theme.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.RadioButton;

import com.launcher.oreo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreHostTest {

    /**
     * Returns only after the tab host, its tab widget and the radio group exist.
     * StoreTestSupport.waitFor idles the main looper between checks, so setup posted to it has a
     * chance to run.
     */
    private KKStoreTabHostActivity open(String tab) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // startStoreActivity only fires an Intent. The application's next started activity is that
        // Intent, and the component assertion checks that it targets this activity.
        KKStoreTabHostActivity.startStoreActivity(app, true);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(KKStoreTabHostActivity.class.getName(), started.getComponent().getClassName());
        // A null tab leaves the extra off, so the activity chooses its own starting tab, which the
        // first test expects to be THEME.
        if (tab != null) {
            started.putExtra("EXTRA_TAB_STRING", tab);
        }
        final KKStoreTabHostActivity activity = Robolectric.buildActivity(KKStoreTabHostActivity.class, started).setup().get();
        StoreTestSupport.waitFor("tabs", () -> activity.mTabHost != null && activity.mTabHost.getTabWidget() != null
                && activity.mRadioGroup != null);
        return activity;
    }

    @Test
    public void opensOnThemesAndSwitchesTabs() throws Exception {
        KKStoreTabHostActivity activity = open(null);
        // open always passes true to startStoreActivity; this asserts that the static flag reads
        // true afterwards.
        assertTrue(KKStoreTabHostActivity.isShowIconPackDialog);
        assertEquals("THEME", activity.mTabHost.getCurrentTabTag());
        assertEquals("Themes", activity.toolbar.getTitle().toString());

        ((RadioButton) activity.findViewById(R.id.wallpaper_tab)).performClick();
        assertEquals("WALLPAPER", activity.mTabHost.getCurrentTabTag());
        assertEquals("Wallpapers", activity.toolbar.getTitle().toString());
        ((RadioButton) activity.findViewById(R.id.mine_tab)).performClick();
        assertEquals("MINE", activity.mTabHost.getCurrentTabTag());
    }

    @Test
    public void theStoreRunsInAProcessOfItsOwn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.content.pm.PackageManager pm = app.getPackageManager();
        // The launcher's process name is the base. Each store activity must run in a process named
        // base followed by a colon, and both config services must run in exactly base plus
        // ":store".
        String home = pm.getActivityInfo(new android.content.ComponentName(app, com.torrovex.launcher.Launcher.class), 0).processName;
        for (Class<?> store : new Class<?>[]{KKStoreTabHostActivity.class, ThemeTabActivity.class, WallpaperTabActivity.class,
                MineTabActivity.class, ThemeEachCategoryActivity.class, ThemeDownloadActivity.class,
                WallpaperEachCategoryActivity.class, WallpaperSetActivity.class, WallpaperCropperActivity.class}) {
            String process = pm.getActivityInfo(new android.content.ComponentName(app, store), 0).processName;
            assertTrue(store.getName(), process.startsWith(home + ":"));
        }
        for (Class<?> service : new Class<?>[]{com.torrovex.launcher.theme.store.config.ThemeConfigService.class,
                com.torrovex.launcher.theme.store.config.WpaperConfigService.class}) {
            assertEquals(home + ":store", pm.getServiceInfo(new android.content.ComponentName(app, service), 0).processName);
        }
    }

    @Test
    public void extraTabStringPicksTheStartingTab() throws Exception {
        assertEquals("WALLPAPER", open("WALLPAPER").mTabHost.getCurrentTabTag());
        // The second call uses a made-up string, and the test expects any tag it does not know to
        // start on MINE.
        assertEquals("MINE", open("anything else").mTabHost.getCurrentTabTag());
    }

    @Test
    public void storageRequestBroadcastAsksForThePermission() throws Exception {
        KKStoreTabHostActivity activity = open(null);
        // The broadcast is delivered through the main looper, so the looper is idled before the
        // last permission request is read back with its request code.
        activity.sendBroadcast(new Intent("aosp.REQUEST_STORAGE_INTENT"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
