/*
 * Hosts the store's tab screen. startStoreActivity launches it in a new task with a show-dialog
 * flag, which onCreate copies into a static field before it starts UpdateDataTask to build the
 * tabs. On Lollipop and later, a broadcast receiver is registered in onCreate and unregistered in
 * onDestroy; on each broadcast it asks for storage read permission. The permission result is then
 * forwarded as a ThemeOnlineView.ACTION_UNINSTALLED_THEME broadcast.
 */
package com.torrovex.launcher.theme.store;

import android.Manifest;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.b.a.b;
import com.launcher.oreo.R;
import com.torrovex.launcher.Utilities;
import com.torrovex.launcher.theme.store.config.Config;

public class KKStoreTabHostActivity extends TabActivity {
    /**
     * Static, so it keeps the value from the most recent launch across instances; it is false when
     * the extra is absent.
     */
    public static boolean isShowIconPackDialog = false;
    Toolbar toolbar;
    TabHost mTabHost;
    String mTabStr;
    RadioGroup mRadioGroup;
    float iconScale;
    private UpdateDataTask mUpdateDataTask;
    private final int REQUEST_CODE_STORAGE_PERMISSIONS = 123;
    private BroadcastReceiver mRequestReceiver;


    public static void startStoreActivity(Context context, boolean showDialog) {
        Intent intent = new Intent(context, KKStoreTabHostActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity, such as the application,
        // start this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("show_dialog_key", showDialog);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Config.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_main_activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Colored status bar
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#2198f3"));
        }

        if (getIntent() != null) {
            isShowIconPackDialog = getIntent().getBooleanExtra("show_dialog_key", false);
        }

        mUpdateDataTask = new UpdateDataTask(this);
        // The task's onPostExecute looks up views and builds the tabs, so it relies on
        // setContentView having run above.
        mUpdateDataTask.execute();

        mRequestReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every broadcast received starts a new permission request with the same request
                // code.
                requestPermissions(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE_PERMISSIONS);
            }
        };
        if (Utilities.ATLEAST_LOLLIPOP) {
            try {
                // Registration failures are ignored, and onDestroy also ignores unregister
                // failures, so a missed registration does not crash teardown.
                registerReceiver(mRequestReceiver, new IntentFilter("aosp.REQUEST_STORAGE_INTENT"));
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mUpdateDataTask != null) {
            // Cancelling keeps onPostExecute from running on a destroyed activity; AsyncTask calls
            // onCancelled instead.
            mUpdateDataTask.cancel(true);
            mUpdateDataTask = null;
        }
        if (Utilities.ATLEAST_LOLLIPOP) {
            try {
                unregisterReceiver(mRequestReceiver);
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        b.a(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_STORAGE_PERMISSIONS:
                // The broadcast is sent whatever grantResults holds, whether the permission was
                // granted or denied.
                sendBroadcast(new Intent(ThemeOnlineView.ACTION_UNINSTALLED_THEME));
                break;
            default:
                // Any other request code shows a toast instead.
                Toast.makeText(getApplicationContext(), "It's a pity!", Toast.LENGTH_LONG).show();
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        b.b(this);
    }
}
