package com.torrovex.launcher.appbadge;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.launcher.oreo.R;
import com.torrovex.launcher.Launcher;
import com.torrovex.launcher.compat.LauncherActivityInfoCompat;
import com.torrovex.launcher.compat.LauncherAppsCompat;

import java.util.List;

/**
 * The counters the home screen draws (unread SMS, missed calls), each with the app whose icon
 * carries it; a tap picks another installed app for that counter. It asks for the SMS and call log
 * permissions and leads to Android's notification access screen.
 */
public class DefaultBadgeAppsActivity extends Activity {
    static final String[] KEYS = {"sms_icon_name", "phone_icon_name"};
    ArrayAdapter<String> mAdapter;

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, DefaultBadgeAppsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.pref_counter_title);
        ListView list = new ListView(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < KEYS.length) {
                    pickApp(KEYS[position]);
                } else {
                    startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                }
            }
        });
        setContentView(list);
        bind();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !(Launcher.granted(this, Manifest.permission.READ_SMS)
                && Launcher.granted(this, Manifest.permission.READ_CALL_LOG))) {
            requestPermissions(new String[]{Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG}, 0);
        }
    }

    /** Back from the permission prompt or the notification access screen, the granted counts start. */
    @Override
    protected void onResume() {
        super.onResume();
        Launcher.startUnreadCounts(this);
    }

    /** "package;class" of the app that carries the counter. */
    static String getCounterApp(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key,
                key.equals(KEYS[0]) ? Launcher.sms_icon_name_default : Launcher.phone_icon_name_default);
    }

    void bind() {
        mAdapter.clear();
        int[] names = {R.string.badge_sms, R.string.badge_phone};
        for (int i = 0; i < KEYS.length; i++) {
            String app = getString(R.string.badge_no_app);
            String flag = getCounterApp(this, KEYS[i]);
            if (flag != null && flag.contains(";")) {
                String[] parts = flag.split(";");
                try {
                    PackageManager pm = getPackageManager();
                    app = pm.getActivityInfo(new ComponentName(parts[0], parts[1]), 0).loadLabel(pm).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    // an app no longer installed carries no counter
                }
            }
            mAdapter.add(getString(names[i]) + ": " + app);
        }
        mAdapter.add(getString(R.string.badge_notification_access));
    }

    void pickApp(final String key) {
        final List<LauncherActivityInfoCompat> apps = LauncherAppsCompat.getInstance(this).getActivityList(null, Process.myUserHandle());
        CharSequence[] titles = new CharSequence[apps.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = apps.get(i).getLabel();
        }
        new AlertDialog.Builder(this).setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ComponentName picked = apps.get(which).getComponentName();
                PreferenceManager.getDefaultSharedPreferences(DefaultBadgeAppsActivity.this).edit()
                        .putString(key, picked.getPackageName() + ";" + picked.getClassName()).commit();
                bind();
            }
        }).show();
    }
}
