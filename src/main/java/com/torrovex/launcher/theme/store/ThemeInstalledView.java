/*
 * Shows the installed-themes tab as a grid of ThemeDataBeans entries and applies, shares, rates or
 * uninstalls the theme the user taps. initThemeData fills mThemeDataList in a fixed order:
 * built-in entries, theme apps found through several PackageManager intent queries, then
 * downloaded config themes whose folder exists on disk. mApplyMap maps each package name to its
 * list index, and together with mApplyThemePkg it keeps exactly one entry's mIsApply flag set as
 * the applied theme changes. Applying takes one of two paths, a broadcast plus an optional
 * background wallpaper task, or a delayed handler runnable, and both paths end in applyFinished.
 * onCreate must run before onStart, which builds the data and adapter only on first show; update
 * rebuilds the list later.
 */
package com.torrovex.launcher.theme.store;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.launcher.oreo.R;
import com.torrovex.launcher.Utilities;
import com.torrovex.launcher.theme.store.beans.ThemeDataBeans;
import com.torrovex.launcher.theme.store.config.ThemeConfigService;
import com.torrovex.launcher.util.AppUtil;
import com.torrovex.launcher.util.BitmapUtil;
import com.torrovex.launcher.util.FileUtil;
import com.torrovex.launcher.util.MobclickAgentEvent;
import com.torrovex.launcher.util.WallpaperUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeInstalledView extends TabView
        implements AdapterView.OnItemClickListener
{
    /**
     * Maps a theme package name to its index in mThemeDataList, with Integer values. It is used to
     * find the entry whose mIsApply flag must be cleared when another theme is applied.
     */
    HashMap mApplyMap;
    /**
     * Package of the currently applied theme. setApply sets it, and applyTheme updates it;
     * checkIsApply compares against it while the list is being built.
     */
    String mApplyThemePkg;
    private ProgressDialog mApplyThemeProgressDialog;
    private GridView mThemeGridvView;
    Handler mHandler;
    List mThemeDataList;
    private ThemeListAdapter mThemeListAdapter;
    /**
     * True from construction until the first onStart builds the data. onDestroy also sets it to
     * false.
     */
    private boolean isFirstShow;
    /**
     * Set while the apply runnable waits after setting a package's wallpaper, so that
     * needApplyWallpaper skips setting it a second time on the re-post.
     */
    boolean wallpaperLock;
    public static String ACTION_INSTALLED_THEME = "aospaction_installed_theme"; 
	Context mContext;

    public ThemeInstalledView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        isFirstShow = true;
        wallpaperLock = false;
        mContext = context;
        // Inflates theme_list_view with this view as the parent. Child views such as the grid are
        // looked up later, in onCreate.
        init();
    }

    public ThemeInstalledView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        isFirstShow = true;
        wallpaperLock = false;
        mContext = context;
        init();
    }

    /**
     * Appends one entry per resolved activity, labelled with the activity's label. It skips any
     * package already in the list, whether built-in or from an earlier query, so the first
     * occurrence wins.
     */
    private void addDataByInfos(PackageManager pm, List resolveInfos) {
        for (int i = 0; i < resolveInfos.size(); i++) {
            ResolveInfo resolveInfo = (ResolveInfo) resolveInfos.get(i);
            ThemeDataBeans themeDataBeans = new ThemeDataBeans();
            themeDataBeans.mThemePackageName = resolveInfo.activityInfo.packageName;
            themeDataBeans.mThemeName = resolveInfo.activityInfo.loadLabel(pm).toString();
            themeDataBeans.mIsApply = checkIsApply(themeDataBeans.mThemePackageName);
            // The size is taken before the add, so it equals the entry's index if the entry is
            // kept.
            themeDataBeans.mPosition = mThemeDataList.size();
            boolean found = false;
            Iterator it = mThemeDataList.iterator();
            while (it.hasNext()) {
                if (TextUtils.equals(((ThemeDataBeans) it.next()).mThemePackageName, themeDataBeans.mThemePackageName)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                mThemeDataList.add(themeDataBeans);
                mApplyMap.put(themeDataBeans.mThemePackageName, themeDataBeans.mPosition);
            }
        }
    }

    /**
     * Runs on the main thread at the end of both apply paths. It closes the "applying" dialog and
     * redraws the grid, so the changed mIsApply flags become visible.
     */
    final void applyFinished() {
        if (mApplyThemeProgressDialog != null) {
            mApplyThemeProgressDialog.dismiss();
        }
        updateListView();
    }

    private boolean checkIsApply(String packageName) {
        return TextUtils.equals(packageName, mApplyThemePkg);
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.theme_list_view, this, true);
    }

    /**
     * Rebuilds the entry list and the package-to-index map from scratch. When isTestTheme is true,
     * the config themes come from the test config data instead of the normal config.
     */
    private void initThemeData(boolean isTestTheme) {
        // Clears the existing list object instead of replacing it. onStart passed this list to
        // ThemeListAdapter, and update refreshes the grid with notifyDataSetChanged rather than a
        // new adapter.
        if (mThemeDataList != null) {
            mThemeDataList.clear();
        } else {
            mThemeDataList = new ArrayList();
        }
        if (mApplyMap == null) {
            mApplyMap = new HashMap();
        } else {
            mApplyMap.clear();
        }
        ThemeDataBeans themeDataBeans;
        // The built-in entries decide the first indices. In GS8 mode "o.s8" is index 0,
        // "o.s8_no_unity" is 1 and Native is 2. Otherwise "o" is 0, "o.round" is 1 and Native is
        // 2. Index 1 is the fallback that applyTheme and uninstall use.
        if (Utilities.IS_GS8_LAUNCHER) {
            themeDataBeans = new ThemeDataBeans();
            themeDataBeans.mThemeName = this.mContext.getString(R.string.android_o_s8_unity_theme);
            themeDataBeans.mThemePackageName = "com.oro.launcher.o.s8";
            themeDataBeans.mIsApply = checkIsApply(themeDataBeans.mThemePackageName);
            themeDataBeans.mPosition = this.mThemeDataList.size();
            // The map entry is stored before the add, so the current size is the index the entry
            // is about to take.
            this.mApplyMap.put(themeDataBeans.mThemePackageName, this.mThemeDataList.size());
            this.mThemeDataList.add(themeDataBeans);
            ThemeDataBeans themeDataBeans1 = new ThemeDataBeans();
            themeDataBeans1.mThemeName = this.mContext.getString(R.string.android_o_s8_theme);
            themeDataBeans1.mThemePackageName = "com.oro.launcher.o.s8_no_unity";
            themeDataBeans1.mIsApply = checkIsApply(themeDataBeans1.mThemePackageName);
            themeDataBeans1.mPosition = this.mThemeDataList.size();
            this.mApplyMap.put(themeDataBeans1.mThemePackageName, this.mThemeDataList.size());
            this.mThemeDataList.add(themeDataBeans1);
        } else {
            themeDataBeans = new ThemeDataBeans();
            themeDataBeans.mThemeName = this.mContext.getString(R.string.android_o_theme);
            themeDataBeans.mThemePackageName = "com.oro.launcher.o";
            themeDataBeans.mIsApply = checkIsApply(themeDataBeans.mThemePackageName);
            themeDataBeans.mPosition = this.mThemeDataList.size();
            this.mApplyMap.put(themeDataBeans.mThemePackageName, this.mThemeDataList.size());
            this.mThemeDataList.add(themeDataBeans);

            // Round theme.
            ThemeDataBeans themeDataNew = new ThemeDataBeans();
            themeDataNew.mThemeName = this.mContext.getString(R.string.android_o_round_theme);
            themeDataNew.mThemePackageName = "com.oro.launcher.o.round";
            themeDataNew.mIsApply = checkIsApply(themeDataNew.mThemePackageName);
            themeDataNew.mPosition = this.mThemeDataList.size();
            this.mApplyMap.put(themeDataNew.mThemePackageName, this.mThemeDataList.size());
            this.mThemeDataList.add(themeDataNew);
        }

        // Native theme.
        themeDataBeans = new ThemeDataBeans();
        themeDataBeans.mThemeName = this.mContext.getString(R.string.native_theme);
        themeDataBeans.mThemePackageName = "com.oro.launcher.Native";
        themeDataBeans.mIsApply = checkIsApply(themeDataBeans.mThemePackageName);
        themeDataBeans.mPosition = this.mThemeDataList.size();
        this.mApplyMap.put(themeDataBeans.mThemePackageName, this.mThemeDataList.size());
        this.mThemeDataList.add(themeDataBeans);

        // Queries run in this order, and each result is deduplicated against everything added so
        // far. If one query throws, only an analytics event is sent, and entries added by earlier
        // queries stay in the list.
        try {
            PackageManager pm = this.mContext.getPackageManager();
            addDataByInfos(pm, pm.queryIntentActivities(new Intent("com.gau.go.launcherex.theme"), 0));
            addDataByInfos(pm, pm.queryIntentActivities(new Intent("org.adw.launcher.THEMES"), 0));
            addDataByInfos(pm, pm.queryIntentActivities(new Intent("com.oplus.launcher.themes"), 0));
            Intent launchMain = new Intent(Intent.ACTION_MAIN);
            launchMain.addCategory("com.fede.launcher.THEME_ICONPACK");
            addDataByInfos(pm, pm.queryIntentActivities(launchMain, 0));
            launchMain = new Intent(Intent.ACTION_MAIN);
            launchMain.addCategory("com.anddoes.launcher.THEME");
            addDataByInfos(pm, pm.queryIntentActivities(launchMain, 0));
        } catch (Exception e) {
            MobclickAgentEvent.onEvent(this.mContext, "ThemeStore", "ex_initThemeData");
        } catch (OutOfMemoryError e) {
            MobclickAgentEvent.onEvent(this.mContext, "ThemeStore", "oom_initThemeData");
        }
        // If fetching the config throws, themeListJSON stays null and no config themes are listed.
        String themeListJSON = null;
        try {
            if (isTestTheme) {
                themeListJSON = ThemeConfigService.getThemeConfigTestData();
            } else {
                themeListJSON = ThemeConfigService.getThemeConfigDataNew();
            }
        } catch (Exception e) {
        }
        if (themeListJSON != null) {
            List themeDataCfgs = new ArrayList();
            try {
                JSONArray array = new JSONObject(themeListJSON).getJSONArray("themes");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    ThemeDataBeans themeDataBeansCfg = new ThemeDataBeans();
                    themeDataBeansCfg.mThemePackageName = obj.optString("package_name");
                    // The display name depends on the device language, and that name is also the
                    // folder name looked up below. The same theme can therefore match a folder in
                    // one language and not in another.
                    themeDataBeansCfg.mThemeName = AppUtil.isChineseLang() ? obj.optString("theme_name_cn") : obj.optString("theme_name_en");
                    themeDataBeansCfg.mImgFilePath = FileUtil.THEME_FILE_PATH;
                    themeDataBeansCfg.mImgUrl = obj.optString("theme_preview");
                    themeDataBeansCfg.mNewHotType = obj.optInt("new_hot_tag");
                    themeDataBeansCfg.mImgZipUrl = obj.optString("apk_url");
                    themeDataBeansCfg.mIsNewStyleTheme = true;
                    themeDataBeansCfg.mIsTestTheme = isTestTheme;
                    themeDataBeansCfg.mIsApply = checkIsApply(themeDataBeansCfg.mThemePackageName);
                    // Only config themes whose folder THEME_FILE_PATH + name exists are kept;
                    // these are the downloaded ones. The folder's modification time is stored for
                    // sorting.
                    File file = new File(themeDataBeansCfg.mImgFilePath + themeDataBeansCfg.mThemeName);
                    if (file.exists()) {
                        themeDataBeansCfg.mThemeFileLastModified = file.lastModified();
                        themeDataCfgs.add(themeDataBeansCfg);
                    }
                }
                // Sorts the kept themes by folder modification time, oldest first. For example,
                // times 300, 100 and 200 end up in the order 100, 200, 300.
                Collections.sort(themeDataCfgs, new Comparator() {
                    public int compare(ThemeDataBeans themeDataBeansOne,
                            ThemeDataBeans themeDataBeansTwo) {
                        if (themeDataBeansOne.mThemeFileLastModified > themeDataBeansTwo.mThemeFileLastModified) {
                            return 1;
                        }
                        if (themeDataBeansOne.mThemeFileLastModified == themeDataBeansTwo.mThemeFileLastModified) {
                            return 0;
                        }
                        return -1;
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compare((ThemeDataBeans) first,
                                (ThemeDataBeans) second);
                    }
                });
                // Config themes are appended after all built-in and package entries. Each map
                // entry is stored before the add, so it records that theme's index.
                for (int i = 0; i < themeDataCfgs.size(); i++) {
                    this.mApplyMap.put(((ThemeDataBeans) themeDataCfgs.get(i)).mThemePackageName, this.mThemeDataList.size());
                    ThemeDataBeans themeDataObj = (ThemeDataBeans) themeDataCfgs.get(i);
                    this.mThemeDataList.add(themeDataObj);
                }
                themeDataCfgs.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updateListView() {
        if (mThemeListAdapter != null) {
            mThemeListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies the theme at list index i. It shows a progress dialog that applyFinished closes.
     */
    public final void applyTheme(final int i) {
        // Out-of-range indices and an entry that is already applied do nothing, and no dialog is
        // shown.
        if (mThemeDataList.size() - 1 >= i) {
            final ThemeDataBeans themeDataBeans = (ThemeDataBeans) mThemeDataList.get(i);
            if (!themeDataBeans.mIsApply) {
                mApplyThemeProgressDialog = new ProgressDialog(mContext);
                mApplyThemeProgressDialog.setMessage(mContext.getString(R.string.applying_theme));
                mApplyThemeProgressDialog.show();
                if (themeDataBeans.mIsNewStyleTheme) {
                    // If the previously applied package is not in the map, the flag at index 1,
                    // the second built-in entry, is cleared instead.
                    int position = mApplyMap.get(mApplyThemePkg) == null ? 1 : ((Integer) mApplyMap.get(mApplyThemePkg)).intValue();
                    ((ThemeDataBeans) mThemeDataList.get(position)).mIsApply = false;
                    mApplyThemePkg = themeDataBeans.mThemePackageName;
                    themeDataBeans.mIsApply = true;
                    String nTheme = themeDataBeans.mThemeName;
                    // The theme name is sent both as the file name and as the display name,
                    // because downloaded themes are stored in folders named after the theme.
                    Intent intent = new Intent("aosp.ACTION_APPLY_THEME");
                    intent.putExtra("EXTRA_THEME_FILE_NAME", nTheme);
                    intent.putExtra("EXTRA_THEME_PKG", themeDataBeans.mThemePackageName);
                    intent.putExtra("EXTRA_THEME_NAME", themeDataBeans.mThemeName);
                    mContext.sendBroadcast(intent);
                    // The wallpaper is in the theme's folder, named after the theme, e.g.
                    // "Dark Blue" looks for THEME_FILE_PATH + "Dark Blue/wallpaper.jpg".
                    final String wallpaperPath = FileUtil.THEME_FILE_PATH + nTheme + "/wallpaper.jpg";
                    if (FileUtil.isExistsFile(wallpaperPath)) {
                        new AsyncTask() {
                            // Runs off the main thread. It loads the JPEG, crops it to the
                            // suggested wallpaper size for the window, sets it as wallpaper and
                            // saves that size. If the bitmap is null, nothing is set.
                            protected final Object doInBackground(Object[] paramArray) {
                                Bitmap bitmap = BitmapUtil.getBitmap(((String[])paramArray)[0]);
                                if (bitmap != null) {
                                    WallpaperManager.getInstance(mContext);
                                    mContext.getResources();
                                    PointF pointF = WallpaperUtils.getWallpaperSuggest((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE));
                                    Bitmap croppedBitmap = WallpaperUtils.cropWallpaperBitmap(bitmap, pointF);
                                    WallpaperUtils.realSetWallpaper(mContext, croppedBitmap, pointF);
                                    WallpaperUtils.saveSuggestWallpaperDimension(mContext);
                                }
                                return null;
                            }

                            // Runs on the main thread after the background work, and calls
                            // applyFinished whether or not a wallpaper was set.
                            protected final void onPostExecute(Object obj) {
                                obj = (Void)obj;
                                applyFinished();
                                super.onPostExecute(obj);
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{wallpaperPath});
                    } else {
                        applyFinished();
                    }
                } else {
                    // Package themes are applied from a handler runnable posted after 100 ms. If
                    // the package has a wallpaper drawable, the first run sets it, sets
                    // wallpaperLock and re-posts itself after 500 ms. On the second run the lock
                    // makes needApplyWallpaper return false, so the theme is broadcast. A package
                    // without a wallpaper goes straight to the broadcast on the first run.
                    mHandler.postDelayed(new Runnable() {
                        public final void run() {
                            boolean flag = true;
                            // The entry is read again from index i each time the runnable runs,
                            // not captured when it was posted.
                            ThemeDataBeans themeDataBeans = (ThemeDataBeans) mThemeDataList.get(i);
                            if (needApplyWallpaper(themeDataBeans.mThemePackageName)) {
                                wallpaperLock = true;
                                mHandler.postDelayed(this, 500);
                                return;
                            }
                            wallpaperLock = false;
                            // When no applied package is known, only the analytics event is sent.
                            // Nothing is broadcast and no flags change, but applyFinished still
                            // runs.
                            if (mApplyThemePkg == null) {
                                MobclickAgentEvent.onEvent(mContext, "ThemeStore", "applyTheme_mApplyThemePkg_is_null");
                            }
                            if (mApplyThemePkg != null) {
                                Intent intent;
                                try {
                                    // If the package is already the applied one, the broadcast is
                                    // skipped, but the flags below are still updated.
                                    if (!mApplyThemePkg.equals(themeDataBeans.mThemePackageName)) {
                                    } else {
                                        flag = false;
                                    }
                                    if (flag) {
                                        intent = new Intent("aosp.ACTION_APPLY_THEME");
                                        intent.putExtra("EXTRA_THEME_PKG", themeDataBeans.mThemePackageName);
                                        intent.putExtra("EXTRA_THEME_NAME", themeDataBeans.mThemeName);
                                        mContext.sendBroadcast(intent);
                                    }
                                    // Uses the same index-1 fallback as the downloaded-theme path
                                    // when the previous package has no map entry.
                                    int position = mApplyMap.get(mApplyThemePkg) != null ? ((Integer) mApplyMap.get(mApplyThemePkg)).intValue() : 1;
                                    ((ThemeDataBeans) mThemeDataList.get(position)).mIsApply = false;
                                    mApplyThemePkg = themeDataBeans.mThemePackageName;
                                    themeDataBeans.mIsApply = true;
                                } catch (Exception e) {
                                    MobclickAgentEvent.onEvent(mContext, "ThemeStore", "applyTheme_run_ex");
                                }
                            }
                            applyFinished();
                        }
                    }, 100);
                }
            }
        }
    }

    /**
     * Returns true only when the theme package declares a "theme_wallpaper" string naming a
     * drawable, and the wallpaper was set during this call. While wallpaperLock is set it never
     * sets the wallpaper and returns false. Any failure
     * to load the package or its resources is printed and treated as "no wallpaper".
     */
    protected final boolean needApplyWallpaper(String themePkgName) {
        // Loads the theme app's resources through a package context. The "theme_wallpaper" string
        // resource holds the name of a drawable in the same package.
        try {
            Context themeContext = mContext.createPackageContext(themePkgName, Context.CONTEXT_IGNORE_SECURITY);
            Resources resources = themeContext.getResources();
            int identifier = resources.getIdentifier("theme_wallpaper", "string", themePkgName);
            if (identifier > 0)
            {
                identifier = resources.getIdentifier(resources.getString(identifier), "drawable", themePkgName);
                if (identifier > 0 && !wallpaperLock)
                {
                    AppUtil.setWallpaperByResId(mContext, resources, identifier);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Wires the grid's item clicks to this view and creates the map and handler. It must run
     * before onStart, which uses mThemeGridvView.
     */
    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mThemeGridvView = (GridView)findViewById(R.id.grid_view);
        mThemeGridvView.setOnItemClickListener(this);
        mApplyMap = new HashMap();
        // The handler is only used to post delayed apply runnables on the thread that created it;
        // its message handling adds nothing.
        mHandler = new Handler() {
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
            }

        };
    }

    /**
     * Assumes onStart has created the adapter and list, since both are used here without a null
     * check.
     */
    protected final void onDestroy() {
        super.onDestroy();
        isFirstShow = false;
        // Removes pending apply runnables, so none runs against the list that is cleared below.
        mHandler.removeCallbacksAndMessages(null);
        mThemeListAdapter.recycle();
        mThemeDataList.clear();
        mApplyMap.clear();
    }

    /**
     * Opens a dialog of actions for the tapped entry. Each action acts on the entry's package and
     * name, which are captured when the dialog opens.
     */
    @Override
    public void onItemClick(final AdapterView parent, final View view,
            final int position, long id) {
        if (mThemeDataList.size() - 1 >= position) {
            final CustomAlertDialog customAlertDialog = new CustomAlertDialog(mContext);
            final String mThemePackageName = ((ThemeDataBeans)mThemeDataList.get(position)).mThemePackageName;
            final String mThemeName = ((ThemeDataBeans)mThemeDataList.get(position)).mThemeName;
            final ListView listView = new ListView(mContext);
            List itemList = new ArrayList();
            itemList.add(mContext.getString(R.string.theme_apply));
            itemList.add(mContext.getString(R.string.theme_share));
            itemList.add(mContext.getString(R.string.theme_rate));
            // The uninstall choice is only offered when the entry's package differs from this
            // app's own package name.
            if (!TextUtils.equals(mContext.getPackageName(), mThemePackageName)) {
                itemList.add(mContext.getString(R.string.theme_uninstall));
            }
            listView.setAdapter(new DialogListAdapter(mContext, itemList));
            customAlertDialog.setView(listView);
            listView.getLayoutParams().width = (int)this.getResources().getDimension(R.dimen.theme_install_choose_list_wigth);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public final void onItemClick(AdapterView itemParent, View itemView,
                        int itemPosition, long itemId) {
                    // Picks the action by comparing the row's tag with each label, ignoring case;
                    // separate if blocks let any matching label run.
                    String tag = itemView.getTag().toString();
                    if (tag.equalsIgnoreCase(mContext.getString(R.string.theme_apply))) {
                        applyTheme(position);
                        MobclickAgentEvent.onEvent(mContext, "ThemeStore", "applyTheme");
                    }
                    if (tag.equalsIgnoreCase(mContext.getString(R.string.theme_share))) {
                        AppUtil.shareThemeApp(mContext, mThemeName, mThemePackageName);
                        MobclickAgentEvent.onEvent(mContext, "ThemeStore", "share");
                    }
                    if (tag.equalsIgnoreCase(mContext.getString(R.string.theme_rate))) {
                        AppUtil.gotoGooglePlay(mContext, mThemePackageName);
                        MobclickAgentEvent.onEvent(mContext, "ThemeStore", "rate");
                    }
                    if (tag.equalsIgnoreCase(mContext.getString(R.string.theme_uninstall))) {
                        // Uninstalling the applied theme first applies the entry at index 1, the
                        // second built-in entry.
                        if (TextUtils.equals(mApplyThemePkg, mThemePackageName))
                        {
                            applyTheme(1);
                        }
                        // An installed theme app is uninstalled as a package. Otherwise the entry
                        // is treated as a downloaded theme folder.
                        if (AppUtil.isInstalledPackage(mContext, mThemePackageName))
                        {
                            AppUtil.uninstalledApp(mContext, mThemePackageName);
                        }
                        else
                        {
                            String themePkg = ((ThemeDataBeans)mThemeDataList.get(position)).mThemePackageName;
                            // The folder is only deleted when the package is not one of the listed
                            // built-in names and is longer than 19 characters.
                            if (!TextUtils.equals("com.oro.launcher.Native", themePkg) &&
                                !TextUtils.equals("com.oro.launcher.o", themePkg) &&
                                !TextUtils.equals("com.oro.launcher.o.round", themePkg) &&
                                !TextUtils.equals("com.oro.launcher.o.teardrop", themePkg) &&
                                !TextUtils.equals("com.oro.launcher.o.s8", themePkg) &&
                                !TextUtils.equals("com.oro.launcher.o.s8_no_unity", themePkg) &&
                                !TextUtils.equals("com.oro.launcher.o.ios", themePkg) &&
                                !TextUtils.equals("com.oro.launcher.o.square", themePkg) &&
                                !TextUtils.equals("com.oro.launcher.color_theme", themePkg) &&
                                themePkg.length() > 19)
                            {
                                File file = new File(((ThemeDataBeans)mThemeDataList.get(position)).mImgFilePath + mThemeName);
                                if (file.exists()) {
                                    FileUtil.deleteFolder(file.getPath());
                                    // After deleting the folder, the list is rebuilt with the
                                    // normal config, and the online tab is told through
                                    // ACTION_UNINSTALLED_THEME.
                                    update(false);
                                    Intent intent = new Intent();
                                    intent.setAction(ThemeOnlineView.ACTION_UNINSTALLED_THEME);
                                    mContext.sendBroadcast(intent);
                                }
                            }
                        }
                        MobclickAgentEvent.onEvent(mContext, "ThemeStore", "uninstall");
                    }
                    // The dialog closes after any row is tapped.
                    customAlertDialog.dismiss();
                }

            });
            customAlertDialog.show();
        }
        // Logged for every click, including positions outside the list, which open no dialog.
        MobclickAgentEvent.onEvent(mContext, "ThemeStore", "installedTab_clickPosition: " + position);
    }

    /**
     * Builds the data and a fresh adapter only on the first show; later starts keep the existing
     * list. Any earlier adapter is recycled before it is replaced.
     */
    protected final void onStart() {
        super.onStart();
        if (isFirstShow) {
            initThemeData(false);
            if (mThemeListAdapter != null) {
                mThemeListAdapter.recycle();
            }
            mThemeListAdapter = new ThemeListAdapter(mContext, mThemeDataList);
            mThemeGridvView.setAdapter(mThemeListAdapter);
            isFirstShow = false;
        }
    }

    /**
     * Records the applied package, using this app's own package name when the argument is null.
     */
    public final void setApply(String themePackageName) {
        mApplyThemePkg = themePackageName;
        if (mApplyThemePkg == null) {
            mApplyThemePkg = mContext.getPackageName();
        }
        // The superclass receives the original argument, which may be null, not the replaced
        // value.
        super.setApply(themePackageName);
    }

    /**
     * Rebuilds the entries, using test config data when the flag is true, and refreshes the grid
     * if an adapter exists.
     */
    public final void update(boolean isTestTheme) {
        initThemeData(isTestTheme);
        updateListView();
    }

}
