package com.torrovex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.launcher.oreo.R;
import com.torrovex.launcher.testing.Apps;
import com.torrovex.launcher.testing.CountsProvider;
import com.torrovex.launcher.testing.HostWallpaperManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostWallpaperManager.class)
public class LauncherTest {
    static final ComponentName MAIL = IconCacheTest.MAIL;
    static final ComponentName CHROME = IconCacheTest.CHROME;
    static final ComponentName MESSAGES = new ComponentName("com.android.mms", "com.android.mms.ui.ConversationList");
    static final ComponentName DIALER = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity");

    @Before
    public void installApps() {
        Apps.install(MAIL, "Mail", R.drawable.theme_preview_native);
        Apps.install(CHROME, "Chrome", R.drawable.theme_preview_android_o_round);
        Apps.install(MESSAGES, "Messages", R.drawable.theme_preview_android_ios);
        Apps.install(DIALER, "Phone", R.drawable.theme_preview_android_s8);
        Apps.opens(MESSAGES, "smsto");
        Apps.opens(DIALER, "tel");
    }

    static Launcher start() {
        return Robolectric.buildActivity(Launcher.class).setup().get();
    }

    static BubbleTextView find(ViewGroup container, ComponentName component) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child.getTag() instanceof ShortcutInfo && component.equals(((ShortcutInfo) child.getTag()).getTargetComponent())) {
                return (BubbleTextView) child;
            }
        }
        return null;
    }

    static Bitmap icon(BubbleTextView view) {
        return ((FastBitmapDrawable) view.getCompoundDrawables()[1]).getBitmap();
    }

    /** Whether the icon carries an unread count: the red dot at its top right. */
    static boolean badged(BubbleTextView view) {
        Bitmap icon = icon(view);
        return icon.getPixel(icon.getWidth() - icon.getWidth() / 10, icon.getHeight() / 5) == Color.RED;
    }

    static void send(Launcher launcher, Intent intent) {
        launcher.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installedAppsShowInTheChosenGridAndATapStartsOne() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ui_desktop_grid_layout", "5x4").commit();
        Launcher launcher = start();
        assertEquals(4, launcher.mWorkspace.getChildCount());
        BubbleTextView first = (BubbleTextView) launcher.mWorkspace.getChildAt(0);
        assertEquals("Chrome", first.getText().toString());
        assertEquals(Color.parseColor("#43a047"), IconCacheTest.centre(icon(first)));
        launcher.mWorkspace.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        launcher.mWorkspace.layout(0, 0, 400, 500);
        assertEquals(100, first.getWidth());
        assertEquals(100, first.getHeight());
        assertEquals(100, launcher.mWorkspace.getChildAt(1).getLeft());

        find(launcher.mWorkspace, MAIL).performClick();
        assertEquals(MAIL, shadowOf(launcher).getNextStartedActivity().getComponent());
        assertEquals(4, ((LauncherApplication) launcher.getApplication()).getAllApps().size());
        assertNotNull(find(launcher.mDock, MESSAGES));
    }

    @Test
    public void theGridShapeAndRotationChosenInTheSettingsReachTheRunningHomeScreen() {
        for (int i = 0; i < 14; i++) {
            Apps.install(new ComponentName("com.example.app" + i, "com.example.Main"), "App " + i, R.drawable.theme_preview_native);
        }
        org.robolectric.android.controller.ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = controller.get();
        Workspace workspace = launcher.mWorkspace;
        int width = workspace.getWidth();
        // Swipe left to page 2.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            workspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? width - 10 : 10, 10, 0));
        }
        assertEquals(1, workspace.mCurrentPage);
        assertEquals(width, workspace.getScrollX());
        sendPackage(launcher, Intent.ACTION_PACKAGE_CHANGED, MAIL);
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, launcher.getRequestedOrientation());
        assertEquals(255, Color.alpha(icon(find(launcher.mWorkspace, MAIL)).getPixel(0, 0)));

        PreferenceManager.getDefaultSharedPreferences(launcher).edit().putString("ui_desktop_grid_layout", "5x5")
                .putString("pref_override_icon_shape", launcher.getResources().getStringArray(R.array.icon_shape_override_paths_values)[3])
                .putBoolean("pref_allowRotation", true).commit();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, launcher.mWorkspace.mColumns);
        assertEquals(0, workspace.mCurrentPage);
        assertEquals(0, workspace.getScrollX());
        assertEquals(0, Color.alpha(icon(find(launcher.mWorkspace, MAIL)).getPixel(0, 0)));
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, launcher.getRequestedOrientation());
    }

    @Test
    public void anAppliedThemesIconShows() throws Exception {
        Launcher launcher = start();
        IconCacheTest.downloadBlue();
        send(launcher, new Intent("aosp.ACTION_APPLY_THEME").putExtra("EXTRA_THEME_PKG", "com.launcher.theme.Blue")
                .putExtra("EXTRA_THEME_NAME", "Blue").putExtra("EXTRA_THEME_FILE_NAME", "Blue"));
        Bitmap png = android.graphics.BitmapFactory.decodeFile(com.torrovex.launcher.util.FileUtil.THEME_FILE_PATH + "Blue/chrome.png");
        assertEquals(Color.blue(IconCacheTest.centre(png)), Color.blue(IconCacheTest.centre(icon(find(launcher.mWorkspace, CHROME)))), 2);
        assertEquals("Blue", com.torrovex.launcher.theme.ThemeUtil.getThemeAppName(launcher));

        // The dock's last view is the all-apps button, in the theme's allapps image.
        BubbleTextView allApps = (BubbleTextView) launcher.mDock.getChildAt(launcher.mDock.getChildCount() - 1);
        Bitmap allAppsPng = android.graphics.BitmapFactory.decodeFile(com.torrovex.launcher.util.FileUtil.THEME_FILE_PATH + "Blue/allapps.png");
        assertEquals(Color.blue(IconCacheTest.centre(allAppsPng)), Color.blue(IconCacheTest.centre(icon(allApps))), 2);
        allApps.performClick();
        android.widget.GridView grid = (android.widget.GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(4, grid.getAdapter().getCount());
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals(MAIL, shadowOf(launcher).getNextStartedActivity().getComponent());
    }

    static void sendPackage(Launcher launcher, String action, ComponentName component) {
        send(launcher, new Intent(action, android.net.Uri.parse("package:" + component.getPackageName())));
    }

    @Test
    public void appsInstalledAndRemovedWhileRunningFollowAndTheHomeEntryKeepsNewOnesOff() {
        Launcher launcher = start();
        ComponentName camera = Apps.install(new ComponentName("com.camera", "com.camera.Main"), "Camera", R.drawable.theme_preview_android_o);
        sendPackage(launcher, Intent.ACTION_PACKAGE_ADDED, camera);
        assertEquals("Camera", find(launcher.mWorkspace, camera).getText().toString());

        Apps.uninstall(DIALER);
        sendPackage(launcher, Intent.ACTION_PACKAGE_REMOVED, DIALER);
        assertEquals(null, find(launcher.mWorkspace, DIALER));
        assertEquals(null, find(launcher.mDock, DIALER));

        PreferenceManager.getDefaultSharedPreferences(launcher).edit().putBoolean("pref_add_icon_to_home", false).commit();
        ComponentName maps = Apps.install(new ComponentName("com.maps", "com.maps.Main"), "Maps", R.drawable.theme_preview_android_o);
        sendPackage(launcher, Intent.ACTION_PACKAGE_ADDED, maps);
        assertEquals(null, find(start().mWorkspace, maps));
        launcher.showAllApps();
        android.widget.GridView grid = (android.widget.GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(maps, ((ShortcutInfo) grid.getAdapter().getView(3, null, grid).getTag()).getTargetComponent());
    }

    @Test
    public void unreadSmsAndMissedCallsShowOnTheirApps() {
        CountsProvider sms = Robolectric.setupContentProvider(CountsProvider.class, "sms");
        CountsProvider calls = Robolectric.setupContentProvider(CountsProvider.class, CallLog.AUTHORITY);
        sms.rows = 2;
        calls.rows = 1;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG);
        Launcher launcher = start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(badged(find(launcher.mWorkspace, MESSAGES)));
        assertTrue(badged(find(launcher.mDock, DIALER)));
        assertTrue(!badged(find(launcher.mWorkspace, MAIL)));

        sms.rows = 0;
        launcher.getContentResolver().notifyChange(Launcher.SMS_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!badged(find(launcher.mWorkspace, MESSAGES)));
        assertTrue(badged(find(launcher.mWorkspace, DIALER)));
    }

    @Test
    public void theMailCountShowsOnTheMailApp() {
        ComponentName gmail = new ComponentName("com.google.android.gm", "com.google.android.gm.ConversationListActivityGmail");
        Apps.install(gmail, "Gmail", R.drawable.theme_preview_android_o);
        Launcher launcher = start();
        launcher.mHandler.obtainMessage(2015, 4, 0).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(badged(find(launcher.mWorkspace, gmail)));
    }

    @Test
    public void postedNotificationsShowOnTheirAppAndClearingRemovesThem() {
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(RuntimeEnvironment.getApplication(), NotificationBadgeListener.class).flattenToString());
        Launcher launcher = start();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationBadgeListener listener = Robolectric.buildService(NotificationBadgeListener.class).create().get();
        StatusBarNotification posted = new StatusBarNotification(MAIL.getPackageName(), MAIL.getPackageName(), 1, null,
                0, 0, 0, new Notification(), Process.myUserHandle(), 0);
        listener.onNotificationPosted(posted);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(badged(find(launcher.mWorkspace, MAIL)));

        // The count comes back on a fresh icon when asked for.
        launcher.bindAll();
        send(launcher, new Intent("com.launcher.oreo.ACTION_UPDATE_UNREAD").putExtra("extra_component_name", MAIL.flattenToString()));
        assertTrue(badged(find(launcher.mWorkspace, MAIL)));

        listener.onNotificationRemoved(posted);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!badged(find(launcher.mWorkspace, MAIL)));
    }

    @Test
    public void anEditedTitleShowsAfterTheEditBroadcast() {
        Launcher launcher = start();
        launcher.getSharedPreferences("change_icon_pref", Context.MODE_PRIVATE).edit()
                .putString(MAIL.getPackageName() + "/" + MAIL.getClassName(), "Post").commit();
        send(launcher, new Intent("com.launcher.oreo_editinfo_action"));
        assertEquals("Mail", find(launcher.mWorkspace, MAIL).getText().toString());
        send(launcher, new Intent("com.launcher.oreo_editinfo_action").putExtra("extra_component_name", MAIL.flattenToString()));
        assertEquals("Post", find(launcher.mWorkspace, MAIL).getText().toString());
        launcher.bindDock();
        launcher.mDock.getChildAt(0).performLongClick();
        // Chrome, Messages, Phone, Post.
        assertEquals("Post", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(3).toString());
    }

    @Test
    public void aDockPickSticksAfterARestartAndKeepsTheCounts() {
        Launcher launcher = start();
        launcher.mHandler.obtainMessage(2013, 3, 0).sendToTarget();
        assertNotEquals(null, find(launcher.mDock, DIALER));
        launcher.mDock.getChildAt(0).performLongClick();
        // The apps are listed by title: Chrome, Mail, Messages, Phone.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(launcher.mDock.getChildAt(0), find(launcher.mDock, MAIL));
        assertTrue(badged(find(launcher.mDock, MESSAGES)));
        Launcher again = start();
        assertSame(again.mDock.getChildAt(0), find(again.mDock, MAIL));
    }

    @Test
    public void theOtherActionsHaveTheirEffectAndUnknownOnesAreIgnored() {
        Launcher launcher = start();
        launcher.mDragLayer.setVisibility(View.GONE);
        send(launcher, new Intent("quick_setting_destroy"));
        assertEquals(View.VISIBLE, launcher.mDragLayer.getVisibility());
        PreferenceManager.getDefaultSharedPreferences(launcher).edit().putBoolean("pref_first_run_welcome", true).commit();
        launcher.mDragLayer.setVisibility(View.GONE);
        send(launcher, new Intent("quick_setting_destroy"));
        assertEquals(View.GONE, launcher.mDragLayer.getVisibility());

        send(launcher, new Intent("com.launcher.oreo.wallpaper_save_w_h_ACTION"));
        assertEquals(1, HostWallpaperManager.sForgotten);
        send(launcher, new Intent(launcher.getPackageName() + ".SHOW_UNLOCK_SCREEN_AD_DIALOG.ACTION"));
        send(launcher, new Intent(launcher.getPackageName() + ".UPDATE_DESKTOP_DRAWER_AD.ACTION"));
        send(launcher, new Intent("com.launcher.oreo.ACTION_UPDATE_UNREAD"));
        send(launcher, new Intent("some.other.ACTION"));
        assertEquals(4, launcher.mWorkspace.getChildCount());
    }

    @Test
    public void theAppStartsWithItsDefaultSettingsAndHoldsWhatTheLauncherLoads() {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        assertSame(app, LauncherApplication.getContext());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_add_icon_to_home", false));
        java.util.Map before = app.getDockIcons();
        Launcher launcher = start();
        assertEquals(launcher.mApps, app.getAllApps());
        assertEquals(2, app.getDockIcons().size());
        start();
        assertTrue(app.getDockIcons() != before && before.isEmpty());
    }

    @Test
    public void aCounterAppPickedInTheSettingsTakesTheSmsCount() {
        CountsProvider sms = Robolectric.setupContentProvider(CountsProvider.class, "sms");
        sms.rows = 3;
        org.robolectric.android.controller.ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!badged(find(launcher.mWorkspace, MESSAGES)));

        // The counter screen asks for the permissions; once granted, the counts start.
        org.robolectric.android.controller.ActivityController<com.torrovex.launcher.appbadge.DefaultBadgeAppsActivity> screen =
                Robolectric.buildActivity(com.torrovex.launcher.appbadge.DefaultBadgeAppsActivity.class).setup();
        com.torrovex.launcher.appbadge.DefaultBadgeAppsActivity counters = screen.get();
        assertEquals(Manifest.permission.READ_SMS, shadowOf(counters).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG);
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(badged(find(launcher.mWorkspace, MESSAGES)));
        android.widget.ListView list = (android.widget.ListView) ((ViewGroup) counters.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(list.getAdapter().getItem(0).toString().endsWith("Messages"));
        list.performItemClick(null, 2, 2);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(counters).getNextStartedActivity().getAction());
        list.performItemClick(null, 0, 0);
        android.widget.ListView apps = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            if ("Mail".equals(apps.getAdapter().getItem(i).toString())) {
                apps.performItemClick(null, i, i);
            }
        }
        assertTrue(list.getAdapter().getItem(0).toString().endsWith("Mail"));

        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(badged(find(launcher.mWorkspace, MAIL)));
        assertTrue(!badged(find(launcher.mWorkspace, MESSAGES)));
    }
}
