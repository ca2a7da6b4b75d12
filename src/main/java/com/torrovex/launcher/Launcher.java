package com.torrovex.launcher;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.launcher.oreo.R;
import com.torrovex.launcher.compat.LauncherActivityInfoCompat;
import com.torrovex.launcher.compat.LauncherAppsCompat;
import com.torrovex.launcher.graphics.IconShapeOverride;
import com.torrovex.launcher.graphics.LauncherIcons;
import com.torrovex.launcher.theme.ThemeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The home screen: the installed apps on the workspace's pages, a dock, and the unread counts on
 * their icons.
 */
public class Launcher extends Activity {
    /** "package;class" of the apps whose icons carry the unread SMS, missed call and mail counts. */
    public static String sms_icon_name_default;
    public static String phone_icon_name_default;
    public static String gmail_icon_name = "com.google.android.gm;com.google.android.gm.ConversationListActivityGmail";

    /** The dock's slots, each shown by the app that opens its kind of URI unless the user picked one. */
    static final String[] DOCK_URIS = {"tel:", "smsto:", "http:", "mailto:"};
    static final Uri SMS_URI = Uri.parse("content://sms");
    /** The apps installed while "Add icon to home screen" was off, by flattened component name. */
    static final String NOT_ON_HOME = "apps_not_on_home";

    FrameLayout mDragLayer;
    Workspace mWorkspace;
    LinearLayout mDock;
    LauncherMessageHandler mHandler;
    boolean mHasFocus;
    IconCache mIconCache;
    /** The icon shape the icons are drawn in. */
    String mIconShape;
    final ArrayList<AppInfo> mApps = new ArrayList<>();
    /** The unread counts shown, by "package;class" for SMS, calls and mail, else by package. */
    final HashMap<String, Integer> mUnreadCounts = new HashMap<>();
    LauncherActionReceiver mReceiver;
    ContentObserver mUnreadObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);
        mDragLayer = (FrameLayout) findViewById(R.id.drag_layer);
        mWorkspace = (Workspace) findViewById(R.id.workspace);
        mDock = (LinearLayout) findViewById(R.id.dock);
        mHandler = new LauncherMessageHandler(this);
        mIconShape = IconShapeOverride.getAppliedValue(this);
        mIconCache = new IconCache(this, new InvariantDeviceProfile(this));
        bindAll();
        updateCounterApps();

        mReceiver = new LauncherActionReceiver(this);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"aosp.ACTION_APPLY_THEME", "com.launcher.oreo_editinfo_action",
                "com.launcher.oreo.action_register_content_observer",
                "com.launcher.oreo.action_register_notification_listener", "com.launcher.oreo.ACTION_UPDATE_UNREAD",
                "quick_setting_destroy", getPackageName() + ".SHOW_UNLOCK_SCREEN_AD_DIALOG.ACTION",
                getPackageName() + ".UPDATE_DESKTOP_DRAWER_AD.ACTION", "com.launcher.oreo.wallpaper_save_w_h_ACTION"}) {
            filter.addAction(action);
        }
        registerReceiver(mReceiver, filter);
        IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packages.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packages.addDataScheme("package");
        registerReceiver(mReceiver, packages);
        startUnreadCounts(this);
    }

    /**
     * Sends the register broadcasts of the unread counts whose permissions are held: the SMS and
     * call log observers, and the notification listener's link.
     */
    public static void startUnreadCounts(Context context) {
        if (granted(context, Manifest.permission.READ_SMS) || granted(context, Manifest.permission.READ_CALL_LOG)) {
            context.sendBroadcast(new Intent("com.launcher.oreo.action_register_content_observer"));
        }
        if (NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName())) {
            context.sendBroadcast(new Intent("com.launcher.oreo.action_register_notification_listener"));
        }
    }

    public static boolean granted(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Follows an app installed, updated or removed while the home screen runs; an app installed
     * while "Add icon to home screen" is off stays off the home pages, in all apps only.
     */
    void updatePackage(Intent intent) {
        String packageName = intent.getData().getSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            mIconCache.removeIconsForPkg(packageName, Process.myUserHandle());
        } else {
            mIconCache.updateIconsForPkg(packageName, Process.myUserHandle());
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean onHome = prefs.getBoolean("pref_add_icon_to_home", true);
            Set<String> notOnHome = new HashSet<>(prefs.getStringSet(NOT_ON_HOME, Collections.<String>emptySet()));
            for (LauncherActivityInfoCompat info : LauncherAppsCompat.getInstance(this).getActivityList(packageName, Process.myUserHandle())) {
                if (onHome) {
                    notOnHome.remove(info.getComponentName().flattenToString());
                } else {
                    notOnHome.add(info.getComponentName().flattenToString());
                }
            }
            prefs.edit().putStringSet(NOT_ON_HOME, notOnHome).apply();
        }
        bindAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        if (mUnreadObserver != null) {
            getContentResolver().unregisterContentObserver(mUnreadObserver);
        }
        if (NotificationBadgeListener.sHandler == mHandler) {
            NotificationBadgeListener.sHandler = null;
        }
    }

    /** Takes the grid, the icon shape and the rotation choice, which the settings may have changed. */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String[] grid = prefs.getString("ui_desktop_grid_layout", "4x4").split("x");
        mWorkspace.setGrid(Integer.parseInt(grid[0]), Integer.parseInt(grid[1]));
        setRequestedOrientation(getResources().getBoolean(R.bool.allow_rotation)
                || prefs.getBoolean("pref_allowRotation", Utilities.getAllowRotationDefaultValue(this))
                ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        if (!IconShapeOverride.getAppliedValue(this).equals(mIconShape)) {
            mIconShape = IconShapeOverride.getAppliedValue(this);
            reloadIcons(this);
        }
        updateCounterApps();
    }

    /**
     * Takes the apps that carry the SMS and missed call counts from the settings, else the dock's
     * apps for SMS and calls; when they change, the counts move to the new apps.
     */
    void updateCounterApps() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String sms = prefs.getString("sms_icon_name", flagOf(dockApp("smsto:")));
        String phone = prefs.getString("phone_icon_name", flagOf(dockApp("tel:")));
        if (!TextUtils.equals(sms, sms_icon_name_default) || !TextUtils.equals(phone, phone_icon_name_default)) {
            setMmsOrPhoneOrGmailNum(sms_icon_name_default, 0);
            setMmsOrPhoneOrGmailNum(phone_icon_name_default, 0);
            sms_icon_name_default = sms;
            phone_icon_name_default = phone;
            if (mUnreadObserver != null) {
                sendCallAndSmsCounts(this, false);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mHasFocus = hasFocus;
    }

    /** Loads the launchable apps, sorted by title, and shows them on the workspace and the dock. */
    void bindAll() {
        mApps.clear();
        for (LauncherActivityInfoCompat info : LauncherAppsCompat.getInstance(this).getActivityList(null, Process.myUserHandle())) {
            if (!info.getComponentName().getPackageName().equals(getPackageName())) {
                mApps.add(new AppInfo(info, mIconCache));
            }
        }
        Collections.sort(mApps, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                return a.title.toString().compareToIgnoreCase(b.title.toString());
            }
        });
        ((LauncherApplication) getApplication()).transform(mApps);
        mWorkspace.removeAllViews();
        Set<String> notOnHome = PreferenceManager.getDefaultSharedPreferences(this).getStringSet(NOT_ON_HOME,
                Collections.<String>emptySet());
        for (AppInfo app : mApps) {
            if (!notOnHome.contains(app.componentName.flattenToString())) {
                mWorkspace.addView(createShortcut(new ShortcutInfo(app)));
            }
        }
        bindDock();
    }

    void bindDock() {
        mDock.removeAllViews();
        Map<String, ShortcutInfo> dockIcons = new HashMap<>();
        for (final String uri : DOCK_URIS) {
            AppInfo app = dockApp(uri);
            BubbleTextView view;
            if (app == null) {
                view = new BubbleTextView(this);
                view.setText("+");
            } else {
                ShortcutInfo info = new ShortcutInfo(app);
                dockIcons.put(uri, info);
                view = createShortcut(info);
            }
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDockPicker(uri);
                    return true;
                }
            });
            mDock.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        BubbleTextView allApps = new BubbleTextView(this);
        allApps.setText(R.string.all_apps);
        Drawable icon = mIconCache.getThemeAllAppsIcon();
        Bitmap bitmap = LauncherIcons.createIconBitmap(icon != null ? icon : getResources().getDrawable(R.drawable.all_apps_button), this);
        allApps.setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(bitmap), null, null);
        allApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllApps();
            }
        });
        mDock.addView(allApps, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ((LauncherApplication) getApplication()).setDockIcons(dockIcons);
        // The new icons get the unread counts held for them.
        for (Map.Entry<String, Integer> count : mUnreadCounts.entrySet()) {
            if (count.getKey().contains(";")) {
                setMmsOrPhoneOrGmailNum(count.getKey(), count.getValue());
            } else {
                setPackageUnreadNum(this, count.getKey(), count.getValue());
            }
        }
    }

    /** All the launchable apps, sorted by title, in a grid; a tap starts one. */
    void showAllApps() {
        GridView grid = new GridView(this);
        grid.setNumColumns(mWorkspace.mColumns);
        grid.setAdapter(new ArrayAdapter<AppInfo>(this, 0, mApps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return createShortcut(new ShortcutInfo(getItem(position)));
            }
        });
        new AlertDialog.Builder(this).setView(grid).show();
    }

    /** The app the dock slot shows: the one picked for it, else the one that opens its URI. */
    AppInfo dockApp(String uri) {
        String pick = ThemeUtil.getCustomDockCnKey(this, uri);
        ComponentName picked = pick == null ? null : ComponentName.unflattenFromString(pick);
        ResolveInfo opener = getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)),
                PackageManager.MATCH_DEFAULT_ONLY);
        for (AppInfo app : mApps) {
            if (picked != null ? app.componentName.equals(picked) : opener != null && opener.activityInfo != null
                    && app.componentName.getPackageName().equals(opener.activityInfo.packageName)) {
                return app;
            }
        }
        return null;
    }

    static String flagOf(AppInfo app) {
        return app == null ? null : app.componentName.getPackageName() + ";" + app.componentName.getClassName();
    }

    void showDockPicker(String uri) {
        CharSequence[] titles = new CharSequence[mApps.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = mApps.get(i).title;
        }
        new AlertDialog.Builder(this).setTitle(R.string.dock_pick_title)
                .setItems(titles, new LauncherDockClickListener(this, mApps, uri))
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        bindDock();
                    }
                }).show();
    }

    BubbleTextView createShortcut(ShortcutInfo info) {
        BubbleTextView view = new BubbleTextView(this);
        view.applyFromShortcutInfo(info);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(((ShortcutInfo) v.getTag()).intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    /** Reloads every icon with the theme now applied, keeping the unread counts on them. */
    static void reloadIcons(Launcher launcher) {
        launcher.mIconCache = new IconCache(launcher, new InvariantDeviceProfile(launcher));
        launcher.bindAll();
    }

    /** Shows the title and icon now held for the component named in the intent. */
    void refreshBubbleTextView(Intent intent) {
        String name = intent.getStringExtra("extra_component_name");
        ComponentName component = name == null ? null : ComponentName.unflattenFromString(name);
        if (component == null) {
            return;
        }
        mIconCache.remove(component, Process.myUserHandle());
        bindAll();
    }

    /** Watches the SMS and call log providers, and sends their unread counts as they change. */
    void registerCallAndSMSObserver() {
        if (mUnreadObserver == null) {
            mUnreadObserver = new ContentObserver(mHandler) {
                @Override
                public void onChange(boolean selfChange) {
                    sendCallAndSmsCounts(Launcher.this, true);
                }
            };
            getContentResolver().registerContentObserver(SMS_URI, true, mUnreadObserver);
            getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, mUnreadObserver);
        }
    }

    /**
     * Reads the unread SMS and missed call counts and sends them (2013, 2014) to the handler;
     * onlyIfChanged skips a count already shown.
     */
    static void sendCallAndSmsCounts(Launcher launcher, boolean onlyIfChanged) {
        int sms = launcher.count(Uri.withAppendedPath(SMS_URI, "inbox"), "read = ?", "0");
        int calls = launcher.count(CallLog.Calls.CONTENT_URI, CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
                String.valueOf(CallLog.Calls.MISSED_TYPE), "1");
        if (sms >= 0 && !(onlyIfChanged && Integer.valueOf(sms).equals(launcher.mUnreadCounts.get(sms_icon_name_default)))) {
            launcher.mHandler.obtainMessage(2013, sms, 0).sendToTarget();
        }
        if (calls >= 0 && !(onlyIfChanged && Integer.valueOf(calls).equals(launcher.mUnreadCounts.get(phone_icon_name_default)))) {
            launcher.mHandler.obtainMessage(2014, calls, 0).sendToTarget();
        }
    }

    /** The rows the query finds, or -1 when the provider can't be read. */
    int count(Uri uri, String selection, String... args) {
        try (Cursor cursor = getContentResolver().query(uri, null, selection, args, null)) {
            return cursor == null ? -1 : cursor.getCount();
        } catch (Exception e) {
            return -1;
        }
    }

    /** Lets the app's notification listener send each package's notification count here. */
    void registerBadgeListener() {
        NotificationBadgeListener.sHandler = mHandler;
    }

    /** Redraws the badge of the component from the count held for it. */
    static void updateBadge(Launcher launcher, String componentName) {
        ComponentName component = componentName == null ? null : ComponentName.unflattenFromString(componentName);
        if (component == null) {
            return;
        }
        String flag = component.getPackageName() + ";" + component.getClassName();
        if (launcher.mUnreadCounts.containsKey(flag)) {
            launcher.setMmsOrPhoneOrGmailNum(flag, launcher.mUnreadCounts.get(flag));
        } else if (launcher.mUnreadCounts.containsKey(component.getPackageName())) {
            setPackageUnreadNum(launcher, component.getPackageName(), launcher.mUnreadCounts.get(component.getPackageName()));
        }
    }

    /** Puts the count on the icons of the app that flag names ("package;class"). */
    void setMmsOrPhoneOrGmailNum(String flag, int count) {
        if (flag != null) {
            mUnreadCounts.put(flag, count);
            mHandler.post(new LauncherIconUpdater(this, flag, mWorkspace, count));
            mHandler.post(new LauncherIconUpdater(this, flag, mDock, count));
        }
    }

    /** Puts the count on every icon of the package. */
    static void setPackageUnreadNum(Launcher launcher, String packageName, int count) {
        launcher.mUnreadCounts.put(packageName, count);
        launcher.mHandler.post(new LauncherPackageIconUpdater(launcher, packageName, launcher.mWorkspace, count));
        launcher.mHandler.post(new LauncherPackageIconUpdater(launcher, packageName, launcher.mDock, count));
    }
}
