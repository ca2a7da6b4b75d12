/*
 * Shows two pages, a theme list and a wallpaper list, in a ViewPager driven by a tab strip, and
 * gotoTab keeps the pager, the strip and mCurTabIndex in step. onCreate builds both page views,
 * hands them the saved state, and registers one receiver for package add/remove broadcasts and
 * three app actions. That receiver either refreshes the theme page at once or sets isNeedUpdate,
 * which onStart consumes by refreshing both pages. Lifecycle calls and activity results are
 * forwarded to both page views, and onDestroy unregisters the receiver and ends the process.
 */
package com.torrovex.launcher.theme.store;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;

import com.b.a.b;
import com.launcher.oreo.R;
import com.torrovex.launcher.theme.ThemeUtil;
import com.torrovex.launcher.theme.store.config.WpaperConfigService;
import com.torrovex.launcher.theme.store.util.WallpaperUtil;
import com.torrovex.launcher.util.AppUtil;

import java.util.ArrayList;

public class MineTabActivity extends Activity implements OnPageChangeListener {
    /**
     * One receiver object registered under four filters in onCreate and unregistered once in
     * onDestroy.
     */
    private BroadcastReceiver mReceiver;
    TabView mMineThemeView;
    private TabView mMineWallpaperView;
    private ThemeTab mThemeTab;
    private ViewPager mViewPager;
    /**
     * Pages in tab order: index 0 is the theme view and index 1 the wallpaper view, matching the
     * addTab indices, because gotoTab uses the same index for the pager and the tab strip.
     */
    private ArrayList list = new ArrayList();
    /**
     * Set by the receiver when a refresh can wait; onStart refreshes both pages and clears it.
     */
    boolean isNeedUpdate;
    /**
     * Static, so it outlives a single activity instance within the process; once a test-mode
     * broadcast arrives it is passed to the theme refreshes caused by install and uninstall
     * broadcasts.
     */
    public static boolean isTestMode = false;

    /**
     * gotoTab compares against this to skip redundant moves; because it is updated before
     * setCurrentItem, a re-entrant onPageSelected call for the same index stops at that check.
     */
    private int mCurTabIndex;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Every result goes to both pages, whatever the requestCode.
        mMineThemeView.onActivityResult(requestCode, resultCode, data);
        mMineWallpaperView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        // Runs before super.onCreate and before either page view is built.
        WallpaperUtil.initDir();
        super.onCreate(bundle);
        this.setContentView(R.layout.mine_tab_activity);
        String s = ThemeUtil.getThemePackageName(this);
        this.mMineThemeView = new MineThemeView(this);
        // The package name of the current theme, read through ThemeUtil, reaches the theme page
        // before its onCreate runs.
        this.mMineThemeView.setApply(s);
        this.mMineThemeView.onCreate(bundle);
        this.mMineWallpaperView = new MineWallpaperView(this);
        this.mMineWallpaperView.onCreate(bundle);
        this.mThemeTab = (ThemeTab) this.findViewById(R.id.indicator_layout);
        this.mViewPager = (ViewPager) this.findViewById(R.id.viewpage);
        this.list.add(this.mMineThemeView);
        // Tab clicks go through gotoTab so the pager and the strip move together.
        this.mThemeTab.addTab(0, this.getString(R.string.play_wallpaper_tab_theme), new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                gotoTab(0);
            }
        });
        this.list.add(this.mMineWallpaperView);
        this.mThemeTab.addTab(1, this.getString(R.string.play_wallpaper_tab_wallpaper), new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                gotoTab(1);
            }
        });
        // Set directly rather than through gotoTab, which would do nothing here because the index
        // is already 0.
        this.mCurTabIndex = 0;
        this.mViewPager.setAdapter(new PagerViewAdapter(this.list));
        this.mViewPager.setCurrentItem(this.mCurTabIndex);
        this.mThemeTab.setCurrentTab(this.mCurTabIndex);
        // Swipes arrive in onPageSelected, which calls gotoTab so the tab strip follows the pager.
        this.mViewPager.setOnPageChangeListener(this);
        // Refreshes the lists when theme packages change or a theme is installed/uninstalled
        this.mReceiver = new BroadcastReceiver() {
            public final void onReceive(final Context context, final Intent intent) {
                final String dataString = intent.getDataString();
                String action = intent.getAction();
                // Install and uninstall actions refresh the theme page at once with the stored
                // test-mode flag; the test-mode action refreshes in test mode and records the
                // flag; any other broadcast, i.e. package add or remove, only defers a refresh.
                if (!TextUtils.equals(action, ThemeOnlineView.ACTION_UNINSTALLED_THEME) && !TextUtils.equals(action, ThemeInstalledView.ACTION_INSTALLED_THEME)) {
                    if (TextUtils.equals(action, ThemeOnlineView.ACTION_TEST_MODE)) {
                        mMineThemeView.update(true);
                        isTestMode = true;
                    } else if (dataString != null && dataString.startsWith("package:com.kk.launcher.theme") || AppUtil.isIntentAvailable(context, "com.oplus.launcher.themes")) {
                        MineTabActivity.this.isNeedUpdate = true;
                    }
                } else {
                    // The flag is raised and lowered around the immediate update, so it ends false
                    // and onStart does not refresh again for this event.
                    MineTabActivity.this.isNeedUpdate = true;
                    mMineThemeView.update(isTestMode);
                    MineTabActivity.this.isNeedUpdate = false;
                }
            }
        };
        // Package broadcasts carry a package: data URI, so this filter needs the "package" scheme
        // to match them; the app actions get their own filters without a scheme, since a filter
        // with a scheme does not match intents that carry no data.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        intentFilter.addDataScheme("package");
        this.registerReceiver(this.mReceiver, intentFilter);
        this.registerReceiver(this.mReceiver, new IntentFilter(ThemeOnlineView.ACTION_UNINSTALLED_THEME));
        this.registerReceiver(this.mReceiver, new IntentFilter(ThemeInstalledView.ACTION_INSTALLED_THEME));
        this.registerReceiver(this.mReceiver, new IntentFilter(ThemeOnlineView.ACTION_TEST_MODE));
        // Started after all receivers are registered.
        WpaperConfigService.startServiceIntent(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.mMineThemeView != null) {
            this.mMineThemeView.onDestroy();
        }
        if (this.mMineWallpaperView != null) {
            this.mMineWallpaperView.onDestroy();
        }
        this.unregisterReceiver(this.mReceiver);
        // Ends this app's process once the pages and receiver are torn down, so static state such
        // as isTestMode starts fresh on the next launch.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int position) {
        this.gotoTab(position);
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
        if (this.mMineThemeView != null) {
            this.mMineThemeView.onStart();
        }
        if (this.mMineWallpaperView != null) {
            this.mMineWallpaperView.onStart();
        }
        // A deferred refresh always passes false for test mode, unlike the receiver's immediate
        // path, which passes isTestMode.
        if (this.isNeedUpdate) {
            this.mMineThemeView.update(false);
            this.mMineWallpaperView.update(false);
            this.isNeedUpdate = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected final void gotoTab(final int mCurTabIndex) {
        // The null check also makes calls before onCreate has found the pager do nothing.
        if (this.mCurTabIndex != mCurTabIndex && this.mViewPager != null) {
            this.mCurTabIndex = mCurTabIndex;
            this.mViewPager.setCurrentItem(this.mCurTabIndex);
            this.mThemeTab.setCurrentTab(this.mCurTabIndex);
        }
    }
}
