/*
 * Builds the store's three tabs for KKStoreTabHostActivity. doInBackground does no work and
 * returns false, so all setup runs in onPostExecute on the main thread. That setup writes the
 * toolbar, tab host, radio group, icon scale and tab string into the activity's fields. The radio
 * group drives tab switching, and the first tab shown comes from the activity intent's
 * EXTRA_TAB_STRING.
 */
package com.torrovex.launcher.theme.store;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.launcher.oreo.R;

final class UpdateDataTask extends AsyncTask{
    /**
     * Held as a direct reference; the activity cancels this task in onDestroy.
     */
    KKStoreTabHostActivity activity;

    UpdateDataTask(KKStoreTabHostActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return false;
    }

    @Override
    protected final void onPostExecute(Object o) {
        // The cast succeeds because doInBackground returns a Boolean.
        super.onPostExecute((Boolean) o);
        activity.toolbar = (Toolbar) activity.findViewById(R.id.toolbar);

        activity.mTabHost = activity.getTabHost();
        activity.mTabHost.getTabWidget().setStripEnabled(false);
        // The tags THEME, WALLPAPER and MINE must match the strings passed to setCurrentTabByTag
        // below; each tab hosts its own activity, started from the given Intent.
        activity.mTabHost.addTab(activity.mTabHost.newTabSpec("THEME").setIndicator("THEME")
                .setContent(new Intent(activity, ThemeTabActivity.class)));
        activity.mTabHost.addTab(
                activity.mTabHost.newTabSpec("WALLPAPER").setIndicator("WALLPAPER")
                        .setContent(new Intent(activity, WallpaperTabActivity.class)));
        activity.mTabHost.addTab(activity.mTabHost.newTabSpec("MINE").setIndicator("MINE")
                .setContent(new Intent(activity, MineTabActivity.class)));
        activity.mRadioGroup = (RadioGroup) activity.findViewById(R.id.radio_group);
        // The listener is registered before the check calls below, so a check that changes the
        // selection also switches the tab host.
        activity.mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.theme_tab:
                        activity.toolbar.setTitle(R.string.play_theme_tab_title);
                        activity.mTabHost.setCurrentTabByTag("THEME");
                        break;
                    case R.id.wallpaper_tab:
                        activity.toolbar.setTitle(R.string.play_wallpaper_tab_title);
                        activity.mTabHost.setCurrentTabByTag("WALLPAPER");
                        break;
                    case R.id.mine_tab:
                        // Choosing MINE leaves the toolbar title as it was.
                        activity.mTabHost.setCurrentTabByTag("MINE");
                        break;
                }
            }
        });

        // Scale the tab icons by the ratio of the normal to the large app icon size
        Resources res = activity.getResources();
        // The scale is the normal icon size over the large one: 48 over 64 gives 0.75, so a
        // selector with a minimum width of 96 px is bounded to 72 px.
        activity.iconScale = res.getDimension(R.dimen.app_icon_size) / res.getDimension(R.dimen.app_icon_size_large);
        Drawable icon1 = res.getDrawable(R.drawable.theme_theme_tab_selector);
        icon1.setBounds(0, 0, (int) (icon1.getMinimumWidth() * activity.iconScale), (int) (icon1.getMinimumHeight() * activity.iconScale));
        ((RadioButton) activity.findViewById(R.id.theme_tab)).setCompoundDrawables(null, icon1, null, null);
        Drawable icon2 = res.getDrawable(R.drawable.theme_wallpaper_tab_selector);
        icon2.setBounds(0, 0, (int) (icon2.getMinimumWidth() * activity.iconScale), (int) (icon2.getMinimumHeight() * activity.iconScale));
        ((RadioButton) activity.findViewById(R.id.wallpaper_tab)).setCompoundDrawables(null, icon2, null, null);
        Drawable icon3 = res.getDrawable(R.drawable.theme_mine_tab_selector);
        icon3.setBounds(0, 0, (int) (icon3.getMinimumWidth() * activity.iconScale), (int) (icon3.getMinimumHeight() * activity.iconScale));
        ((RadioButton) activity.findViewById(R.id.mine_tab)).setCompoundDrawables(null, icon3, null, null);

        // A null intent and a missing extra both leave mTabStr null, which falls through to the
        // THEME default below.
        activity.mTabStr = activity.getIntent() != null ? activity.getIntent().getStringExtra("EXTRA_TAB_STRING") : null;
        if (activity.mTabStr != null) {
            if (TextUtils.equals(activity.mTabStr, "WALLPAPER")) {
                activity.mRadioGroup.check(R.id.wallpaper_tab);
                activity.toolbar.setTitle(R.string.play_wallpaper_tab_title);
            } else if (TextUtils.equals(activity.mTabStr, "THEME")) {
                activity.mRadioGroup.check(R.id.theme_tab);
                activity.toolbar.setTitle(R.string.play_theme_tab_title);
            } else {
                // Any other non-null string, not only MINE, selects the mine tab.
                activity.mRadioGroup.check(R.id.mine_tab);
            }
            return;
        }
        activity.mRadioGroup.check(R.id.theme_tab);
        activity.toolbar.setTitle(R.string.play_theme_tab_title);
    }
}
