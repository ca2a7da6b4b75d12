/*
 * Hosts two wallpaper pages, latest and categories, in a ViewPager under a ThemeTab header, and
 * keeps pager and header on the same index through gotoTab whether the user taps a tab or swipes.
 * Both page views get the activity's onCreate, onStart and onDestroy calls and every activity
 * result. A receiver registered in onCreate refreshes both views on the online-wallpaper
 * broadcast, and the config service is started at the end of onCreate. Destroying the activity
 * also ends its process.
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
import android.view.View;
import android.view.View.OnClickListener;

import com.b.a.b;
import com.launcher.oreo.R;
import com.torrovex.launcher.theme.store.config.WpaperConfigService;
import com.torrovex.launcher.theme.store.util.WallpaperUtil;

import java.util.ArrayList;

public class WallpaperTabActivity extends Activity implements OnPageChangeListener {

    private ThemeTab mThemeTab;
    private ViewPager mViewPager;
    private int mCurTabIndex;
    private TabView mWallpaperLatestView;
    private TabView mWallpaperCategoriesView;
    private boolean isNeedUpdate;
    private BroadcastReceiver mReceiver;

    protected final void gotoTab(int index) {
        // The index check stops a loop. A tab tap calls setCurrentItem, which fires onPageSelected
        // and calls gotoTab again with the index already stored, so that call returns. A swipe
        // enters here through onPageSelected and only moves the header.
        if (mCurTabIndex != index && mViewPager != null) {
            mCurTabIndex = index;
            mViewPager.setCurrentItem(mCurTabIndex);
            mThemeTab.setCurrentTab(mCurTabIndex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to both views whatever the requestCode, and super is not called.
        mWallpaperLatestView.onActivityResult(requestCode, resultCode, data);
        mWallpaperCategoriesView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Page order in this list matches the tab indices 0 and 1 given to addTab.
     */
    private ArrayList list = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Wallpaper directories are prepared before anything else in onCreate, even before super.
        WallpaperUtil.initDir();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_wallpaper_activity);
        mWallpaperLatestView = new WallpaperLatestView(this);
        mWallpaperLatestView.onCreate(savedInstanceState);

        mWallpaperCategoriesView = new WallpaperCategoryView(this);
        mWallpaperCategoriesView.onCreate(savedInstanceState);

        mThemeTab = (ThemeTab) findViewById(R.id.indicator_layout);
        mViewPager = (ViewPager) findViewById(R.id.viewpage);

        list.add(mWallpaperLatestView);
        mThemeTab.addTab(0, getString(R.string.play_wallpaper_tab_latest), new OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoTab(0);
            }
        });
        list.add(mWallpaperCategoriesView);
        mThemeTab.addTab(1, getString(R.string.play_wallpaper_tab_categories), new OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoTab(1);
            }
        });

        mCurTabIndex = 0;
        mViewPager.setAdapter(new PagerViewAdapter(list));
        mViewPager.setCurrentItem(mCurTabIndex);
        mThemeTab.setCurrentTab(mCurTabIndex);
        mViewPager.setOnPageChangeListener(this);

        // The config service's broadcast brings the wallpapers it fetched to both views.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mWallpaperLatestView.update(false);
                mWallpaperCategoriesView.update(false);
            }
        };
        // Unregistered in onDestroy; the action string has to match the one the config service
        // broadcasts.
        registerReceiver(mReceiver, new IntentFilter("aosp_WALLPAPER_ONLINE_ACTION"));

        WpaperConfigService.startServiceIntent(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        if (mWallpaperCategoriesView != null) {
            mWallpaperCategoriesView.onDestroy();
        }
        if (mWallpaperLatestView != null) {
            mWallpaperLatestView.onDestroy();
        }
        // myPid returns this process's id, so killProcess ends the whole process after the views
        // have been destroyed.
        int tid = android.os.Process.myPid();
        android.os.Process.killProcess(tid);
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
        if (mWallpaperCategoriesView != null) {
            mWallpaperCategoriesView.onStart();
        }
        if (mWallpaperLatestView != null) {
            mWallpaperLatestView.onStart();
        }
        // A pending refresh runs once on start, and clearing the flag keeps later starts from
        // repeating it.
        if (isNeedUpdate) {
            mWallpaperLatestView.update(false);
            mWallpaperCategoriesView.update(false);
            isNeedUpdate = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
