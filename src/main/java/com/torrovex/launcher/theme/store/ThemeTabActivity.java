/*
 * Hosts the theme store: a ViewPager with two TabView pages (latest and categories) and a ThemeTab
 * strip kept in step with it. Tab taps and page swipes both go through gotoTab, which syncs the
 * pager, the strip and the page's onStart. One BroadcastReceiver refreshes both pages at once,
 * marks them for refresh in the next onStart, or switches them to test data. The activity also
 * flags small screens in a static field and starts ThemeConfigService.
 */
package com.torrovex.launcher.theme.store;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.b.a.b;
import com.launcher.oreo.R;
import com.torrovex.launcher.theme.ThemeUtil;
import com.torrovex.launcher.theme.store.config.ThemeConfigService;
import com.torrovex.launcher.util.AppUtil;
import com.torrovex.launcher.util.MobclickAgentEvent;

import java.util.ArrayList;

public class ThemeTabActivity extends AppCompatActivity implements OnPageChangeListener {

    private ThemeTab mThemeTab;
    private ViewPager mViewPager;
    private int mCurTabIndex;
    /**
     * Pages in tab order: index 0 is the latest view and index 1 the categories view, matching the
     * ids given to addTab.
     */
    private ArrayList list = new ArrayList();

    private BroadcastReceiver mReceiver;

    /**
     * Set by the receiver for matching package events; onStart consumes it by updating both pages
     * and clearing it.
     */
    boolean isNeedUpdate;
    /**
     * Static, so it is shared across the process and stays true once set until the process ends.
     */
    public static boolean isSmallPhone = false;

    TabView mThemeLatestView;
    TabView mThemeCategroiesView;

    /**
     * Static flag set after test data has been loaded; nothing in this class clears it.
     */
    public static boolean isTestMode = false;

    /**
     * Only a change of tab moves the pager and the strip, but the chosen page's onStart runs on
     * every call, including repeat taps on the current tab.
     */
    protected final void gotoTab(int id) {
        if (mCurTabIndex != id && (mViewPager != null)) {
            mCurTabIndex = id;
            mViewPager.setCurrentItem(mCurTabIndex);
            mThemeTab.setCurrentTab(mCurTabIndex);
        }
        if (id == 0 && mThemeLatestView != null) {
            mThemeLatestView.onStart();
        }
        if (id == 1 && mThemeCategroiesView != null) {
            mThemeCategroiesView.onStart();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_tab_activity);

        // On Android 6.0 and above, when storage read access is missing and the system would not
        // show a rationale, a dialog explains the need and its button sends a broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.request_permission_toast)
                            .setPositiveButton(R.string.got_it,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            Intent intent = new Intent("aosp.REQUEST_STORAGE_INTENT");
                                            sendBroadcast(intent);
                                        }
                                    }).show();
                }
            }
        }
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Diagonal pixels divided by densityDpi gives inches. A 480x800 screen at 240 dpi gives
        // about 932.96 / 240 = 3.89, under 4.1, so it is small. A 720x1280 screen at 320 dpi gives
        // about 4.59, so it is not.
        double x = Math.pow(display.getWidth(), 2);
        double y = Math.pow(display.getHeight(), 2);
        double screenSize = (float) Math.sqrt(x + y) / dm.densityDpi;
        if(screenSize < 4.1) {
            isSmallPhone = true;
        }
        String applyThemePackageName = ThemeUtil.getThemePackageName(this);
        mThemeLatestView = new ThemeLatestView(this);
        mThemeLatestView.onCreate(savedInstanceState);
        mThemeCategroiesView = new ThemeCategoryView(this);
        // The applied theme package is passed to the categories view before its onCreate runs.
        mThemeCategroiesView.setApply(applyThemePackageName);
        mThemeCategroiesView.onCreate(savedInstanceState);

        mThemeTab = (ThemeTab) findViewById(R.id.indicator_layout);
        mViewPager = (ViewPager) findViewById(R.id.viewpage);

        list.add(mThemeLatestView);
        mThemeTab.addTab(0, getString(R.string.theme_latest_tab_name), new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                gotoTab(0);
            }
        });

        list.add(mThemeCategroiesView);
        mThemeTab.addTab(1, getString(R.string.theme_categories_tab_name), new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                gotoTab(1);
            }
        });

        // Pager, strip and mCurTabIndex all start on tab 0, so gotoTab's change check begins from
        // a consistent state.
        mCurTabIndex = 0;
        mViewPager.setAdapter(new PagerViewAdapter(list));
        mViewPager.setCurrentItem(mCurTabIndex);
        mThemeTab.setCurrentTab(mCurTabIndex);
        mViewPager.setOnPageChangeListener(this);
        mReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {

                final String action = intent.getAction();
                String packageNamePrefix = intent.getDataString();
                // Order matters here. Install or uninstall actions refresh both pages now.
                // Otherwise, a package event with a matching data prefix, or any intent at all
                // while AppUtil.isIntentAvailable returns true, only marks an update for onStart.
                // The test-mode action is reached only when both earlier checks fail.
                if(TextUtils.equals(action, ThemeOnlineView.ACTION_UNINSTALLED_THEME)
                        || TextUtils.equals(action, ThemeInstalledView.ACTION_INSTALLED_THEME)) {
                    isNeedUpdate = true;
                    mThemeLatestView.update(false);
                    mThemeCategroiesView.update(false);
                    isNeedUpdate = false;
                } else if((packageNamePrefix != null
                            && packageNamePrefix.startsWith("package:com.kk.launcher.theme"))
                        || AppUtil.isIntentAvailable(context, "com.oplus.launcher.themes")) {
                    isNeedUpdate = true;
                } else if(TextUtils.equals(action, ThemeOnlineView.ACTION_TEST_MODE)) {
                    mThemeLatestView.update(true);
                    mThemeCategroiesView.update(true);
                    isTestMode = true;
                }

            }
        };

        // One receiver is registered with four filters; package events match only with the package
        // data scheme, while the custom actions carry no data.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(mReceiver, filter);
        registerReceiver(mReceiver, new IntentFilter(ThemeOnlineView.ACTION_UNINSTALLED_THEME));
        registerReceiver(mReceiver, new IntentFilter(ThemeInstalledView.ACTION_INSTALLED_THEME));
        registerReceiver(mReceiver, new IntentFilter(ThemeOnlineView.ACTION_TEST_MODE));

        ThemeConfigService.startServiceIntent(this);
        MobclickAgentEvent.onEvent(getApplicationContext(), "ThemeStore", "themeStoreOnCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mThemeCategroiesView != null) {
            mThemeCategroiesView.onDestroy();
        }
        if (mThemeLatestView != null) {
            mThemeLatestView.onDestroy();
        }
        // The receiver is unregistered and both pages destroyed before the process is killed, and
        // the kill also resets the static flags for the next launch.
        unregisterReceiver(mReceiver);
        Process.killProcess(Process.myPid());
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        gotoTab(position);
    }

    @Override
    protected void onPause() {
        super.onPause();
        b.a(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        b.b(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(mThemeCategroiesView != null) {
            mThemeCategroiesView.onStart();
        }

        if(mThemeLatestView != null) {
            mThemeLatestView.onStart();
        }

        // Pages get onStart first; then any pending update reloads normal data into both and
        // clears the flag.
        if (isNeedUpdate) {
            mThemeLatestView.update(false);
            mThemeCategroiesView.update(false);
            isNeedUpdate = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
