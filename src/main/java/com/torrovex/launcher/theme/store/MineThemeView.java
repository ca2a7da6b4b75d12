/*
 * Builds and shows a grid of themes the user can apply. The grid holds a fixed set of built-in
 * entries, third-party theme or icon-pack apps found through several launcher intent queries, and
 * downloaded themes read from a JSON config whose folders exist on disk. initThemeData fills
 * mThemeDataList and mApplyMap (package name to list index) together, and onStart hands that list
 * to the adapter, so later reloads only need a notify. Tapping an item opens a menu whose apply
 * option calls applyTheme, which switches the mIsApply flags through mApplyMap, broadcasts an
 * apply intent, may set a wallpaper, and ends in applyFinished. onCreate must run before onStart
 * and applyTheme because it finds the grid and creates mHandler.
 */
package com.torrovex.launcher.theme.store;

import android.app.ProgressDialog;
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
import android.widget.Toast;

import com.launcher.oreo.R;
import com.torrovex.launcher.Utilities;
import com.torrovex.launcher.theme.ThemeUtil;
import com.torrovex.launcher.theme.store.beans.ThemeDataBeans;
import com.torrovex.launcher.theme.store.config.ThemeConfigService;
import com.torrovex.launcher.theme.store.util.LogUtil;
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

/**
 * Implements OnItemClickListener so the grid reports taps to onItemClick, which builds the
 * per-theme menu.
 */
public class MineThemeView extends TabView implements AdapterView.OnItemClickListener {
    public static String ACTION_INSTALLED_THEME = "aospaction_installed_theme";

    /**
     * Created in onStart from mThemeDataList, and recycled both when it is replaced and in
     * onDestroy.
     */
    private MineThemeAdapter mMineThemeAdapter;
    /**
     * 主题列表
     */
    List mThemeDataList;
    /**
     * 主题包名到列表位置的映射
     */
    HashMap mApplyMap;
    /**
     * 当前应用的主题的包名
     */
    String mApplyThemePkg;
    /**
     * 主题列表
     */
    private GridView mThemeGridvView;
    /**
     * Created anew on each applyTheme call for a theme that is not already applied, and dismissed
     * in applyFinished; while it is null, applyFinished skips both the dismissal and the toast.
     */
    private ProgressDialog mApplyThemeProgressDialog;
    /**
     * True until the first onStart loads data and builds the adapter; onStart and onDestroy both
     * set it false, so later onStart calls load nothing and reloads come only through update.
     */
    private boolean isFirstShow = true;

    Context mContext;

    /**
     * All three constructors store the context and inflate the layout; the grid, handler and data
     * are still unset until onCreate and onStart run.
     */
    public MineThemeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public MineThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public MineThemeView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        // Attaches the layout to this view itself, and onCreate later looks up R.id.grid_view
        // inside it.
        LayoutInflater.from(mContext).inflate(R.layout.mine_theme_view, this, true);
    }

    /**
     * Adds one entry per resolved activity and skips any package already in mThemeDataList, so an
     * app that answers several of the queried intents, or appears twice in one result, is listed
     * once, in query order.
     */
    private void addDataByInfos(PackageManager pm, List<ResolveInfo> applist) {
        for (int i = 0; i < applist.size(); i++) {

            ResolveInfo ra = applist.get(i);
            ThemeDataBeans dataBeans = new ThemeDataBeans();
            dataBeans.mThemePackageName = ra.activityInfo.packageName;
            dataBeans.mThemeName = ra.activityInfo.loadLabel(pm).toString();
            dataBeans.mIsApply = checkIsApply(dataBeans.mThemePackageName);

            // The position is the index the entry takes when it is added below.
            dataBeans.mPosition = mThemeDataList.size();
            // Becomes true if any existing entry has the same package; the scan does not stop
            // early, so it always checks the whole list.
            boolean flag = false;
            for (Iterator iterator = mThemeDataList.iterator(); iterator.hasNext(); ) {
                ThemeDataBeans temp = (ThemeDataBeans) iterator.next();
                if (TextUtils.equals(temp.mThemePackageName, dataBeans.mThemePackageName)) {
                    flag = true;
                }
            }

            if (!flag) {
                mThemeDataList.add(dataBeans);
                // Registered only when the entry is actually added, so a skipped duplicate leaves
                // the first entry's index in place; with the three built-in entries present, the
                // first app found maps to 3.
                mApplyMap.put(dataBeans.mThemePackageName, dataBeans.mPosition);
            }
        }
    }

    private boolean checkIsApply(String currPackageName) {
        // TextUtils.equals treats two nulls as equal, so before setApply has set a package, no
        // entry with a non-null package is marked applied.
        return android.text.TextUtils.equals(currPackageName, mApplyThemePkg);
    }

    /**
     * Rebuilds the list and the index map in a fixed order: built-in entries, then apps from each
     * intent query, then downloaded themes sorted by folder time. An existing list is cleared
     * rather than replaced, which keeps the same list object that onStart handed to the adapter.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void initThemeData(boolean isTestTheme) {
        // 添加主题列表数据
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

        // The build flag picks which pair of built-in themes leads the list; either way the pair
        // takes indices 0 and 1, and the native theme below takes 2.
        if (Utilities.IS_GS8_LAUNCHER) {
            ThemeDataBeans unitTheme = new ThemeDataBeans();
            unitTheme.mThemeName = mContext.getString(R.string.android_o_s8_unity_theme);
            unitTheme.mThemePackageName = "com.oro.launcher.o.s8";
            unitTheme.mIsApply = checkIsApply(unitTheme.mThemePackageName);
            unitTheme.mIsNewStyleTheme = true;
            unitTheme.mPosition = mThemeDataList.size();
            mApplyMap.put(unitTheme.mThemePackageName, mThemeDataList.size());
            mThemeDataList.add(unitTheme);

            ThemeDataBeans noneUnitTheme = new ThemeDataBeans();
            noneUnitTheme.mThemeName = mContext.getString(R.string.android_o_s8_theme);
            noneUnitTheme.mThemePackageName = "com.oro.launcher.o.s8_no_unity";
            noneUnitTheme.mIsApply = checkIsApply(noneUnitTheme.mThemePackageName);
            noneUnitTheme.mIsNewStyleTheme = true;
            noneUnitTheme.mPosition = mThemeDataList.size();
            mApplyMap.put(noneUnitTheme.mThemePackageName, mThemeDataList.size());
            mThemeDataList.add(noneUnitTheme);
        } else {
            ThemeDataBeans dataBeans1 = new ThemeDataBeans();
            dataBeans1.mThemeName = mContext.getString(R.string.android_o_theme);
            dataBeans1.mThemePackageName = "com.oro.launcher.o";
            dataBeans1.mIsApply = checkIsApply(dataBeans1.mThemePackageName);
            dataBeans1.mIsNewStyleTheme = true;
            dataBeans1.mPosition = mThemeDataList.size();
            mApplyMap.put(dataBeans1.mThemePackageName, mThemeDataList.size());
            mThemeDataList.add(dataBeans1);

            ThemeDataBeans dataBeans2 = new ThemeDataBeans();
            dataBeans2.mThemeName = mContext.getString(R.string.android_o_round_theme);
            dataBeans2.mThemePackageName = "com.oro.launcher.o.round";
            dataBeans2.mIsApply = checkIsApply(dataBeans2.mThemePackageName);
            dataBeans2.mIsNewStyleTheme = true;
            dataBeans2.mPosition = mThemeDataList.size();
            mApplyMap.put(dataBeans2.mThemePackageName, mThemeDataList.size());
            mThemeDataList.add(dataBeans2);
        }

        ThemeDataBeans dataBeans3 = new ThemeDataBeans();
        dataBeans3.mThemeName = mContext.getString(R.string.native_theme);
        dataBeans3.mThemePackageName = "com.oro.launcher.Native";
        dataBeans3.mIsApply = checkIsApply(dataBeans3.mThemePackageName);
        dataBeans3.mIsNewStyleTheme = true;
        dataBeans3.mPosition = mThemeDataList.size();
        mApplyMap.put(dataBeans3.mThemePackageName, mThemeDataList.size());
        mThemeDataList.add(dataBeans3);

        // The five queries share one try block, so an exception or out-of-memory error in one
        // skips the rest of them; the failure is reported only as an analytics event.
        try {
            // 查询已安装的第三方主题/图标包
            PackageManager pm = mContext.getPackageManager();
            List<ResolveInfo> list;
            Intent intent;
            list = pm.queryIntentActivities(new Intent("com.gau.go.launcherex.theme"), 0);
            addDataByInfos(pm, list);
            list = pm.queryIntentActivities(new Intent("org.adw.launcher.THEMES"), 0);
            addDataByInfos(pm, list);
            list = pm.queryIntentActivities(new Intent("com.oplus.launcher.themes"), 0);
            addDataByInfos(pm, list);

            intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("com.fede.launcher.THEME_ICONPACK");
            list = pm.queryIntentActivities(intent, 0);
            addDataByInfos(pm, list);

            intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("com.anddoes.launcher.THEME");
            list = pm.queryIntentActivities(intent, 0);
            addDataByInfos(pm, list);

        } catch (Exception e) {
            MobclickAgentEvent.onEvent(mContext, "ThemeStore", "ex_initThemeData");
        } catch (OutOfMemoryError e) {
            MobclickAgentEvent.onEvent(mContext, "ThemeStore", "oom_initThemeData");
        }


        //加载自定义主题
        String data = null;
        // Any failure while reading the config text is ignored and leaves data null, so no
        // downloaded themes are added.
        try {
            if (isTestTheme) {
                data = ThemeConfigService.getThemeConfigTestData();
            } else {
                data = ThemeConfigService.getThemeConfigDataNew();
            }
        } catch (Exception e) {
        }
        if (data != null) {
            List<ThemeDataBeans> beansList = new ArrayList<ThemeDataBeans>();
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONArray jsonArray = jsonObject.getJSONArray("themes");
                // getJSONArray throws when theme_preview or category_name is missing. The outer
                // catch then drops every downloaded theme, because beansList is appended to the
                // main list only after this loop ends.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);

                    ThemeDataBeans beans = new ThemeDataBeans();
                    beans.mThemeName = object.optString("theme_name");
                    beans.mImgFilePath = FileUtil.THEME_FILE_PATH;
                    beans.mThemeId = object.optInt("theme_id");
                    beans.mThemeLike = object.optInt("theme_like");

                    beans.mThemePreview.clear();
                    JSONArray arrays = object.getJSONArray("theme_preview");
                    for (int j = 0; j < arrays.length(); j++) {
                        String previewUrl = arrays.getString(j);
                        // Preview URLs are stored after ThemeUtil.encodeUrl, and the first one
                        // becomes the grid image URL.
                        previewUrl = ThemeUtil.encodeUrl(previewUrl);
                        beans.mThemePreview.add(previewUrl);
                    }
                    if (beans.mThemePreview != null && !beans.mThemePreview.isEmpty()) {
                        beans.mImgUrl = beans.mThemePreview.get(0);
                    }
                    beans.mCategoryNames.clear();
                    arrays = object.getJSONArray("category_name");
                    for (int j = 0; j < arrays.length(); j++) {
                        beans.mCategoryNames.add(arrays.getString(j));
                    }
                    if (beans.mCategoryNames != null && !beans.mCategoryNames.isEmpty()) {
                        beans.mCategoryName = beans.mCategoryNames.get(0);
                    }

                    beans.mImgZipUrl = object.optString("zip_url");
                    beans.mIsNewStyleTheme = true;
                    beans.mIsTestTheme = isTestTheme;

                    // Downloaded themes get a package name built from a fixed prefix plus the
                    // theme name, which is how mApplyMap and checkIsApply recognise them.
                    beans.mThemePackageName = "com.launcher.theme." + beans.mThemeName;
                    beans.mIsApply = checkIsApply(beans.mThemePackageName);
                    // The prefix "com.launcher.theme." is 19 characters long, so substring(19)
                    // recovers the theme name; for example "com.launcher.theme.Blue" gives "Blue".
                    // The theme is listed only if that name exists under THEME_FILE_PATH.
                    String targetThemeName = beans.mThemePackageName.substring(19);
                    File themeFile = new File(beans.mImgFilePath + targetThemeName);
                    if (themeFile.exists()) {
                        beans.mThemeFileLastModified = themeFile.lastModified();
                        beansList.add(beans);
                    }
                }

                // 排序
                Collections.sort(beansList, new Comparator() {
                    // Orders by modification time ascending, so the oldest download comes first
                    // and the newest last; Collections.sort is stable, so equal times keep their
                    // JSON order.
                    public int compare(Object o1, Object o2) {
                        ThemeDataBeans beans1 = (ThemeDataBeans) o1;
                        ThemeDataBeans beans2 = (ThemeDataBeans) o2;
                        return beans1.mThemeFileLastModified > beans2.mThemeFileLastModified ? 1
                                : (beans1.mThemeFileLastModified == beans2.mThemeFileLastModified ? 0
                                : -1);
                    }
                });

                for (int j = 0; j < beansList.size(); j++) {
                    // Indices continue after the built-in and app entries and are taken before
                    // each add, so they match the entry's list position.
                    mApplyMap.put(beansList.get(j).mThemePackageName, mThemeDataList.size());
                    ThemeDataBeans tempBeans = beansList.get(j);
                    mThemeDataList.add(tempBeans);
                }

                beansList.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing before onStart has created the adapter.
     */
    private void updateListView() {
        if (mMineThemeAdapter != null) {
            mMineThemeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The grid comes from the layout inflated in the constructor, so this lookup relies on
        // init having run.
        mThemeGridvView = (GridView) findViewById(R.id.grid_view);
        mThemeGridvView.setOnItemClickListener(this);

        // Gives mApplyMap a value before any data loads; initThemeData later clears it or creates
        // it as needed.
        mApplyMap = new HashMap();

        // Used only for postDelayed and cleared in onDestroy; handleMessage adds nothing to the
        // default behaviour.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    /**
     * 应用指定位置的主题：通过广播通知主题应用
     */
    public final void applyTheme(final int position) {
        // Positions past the last entry return without effect; for example, position 5 on a
        // five-entry list.
        if (mThemeDataList.size() - 1 < position) {
            return;
        }
        final ThemeDataBeans dataBeans = (ThemeDataBeans) mThemeDataList.get(position);
        // Choosing the theme that is already applied does nothing, and no dialog is shown.
        if (!dataBeans.mIsApply) {
            mApplyThemeProgressDialog = new ProgressDialog(mContext);
            mApplyThemeProgressDialog.setMessage(mContext.getString(R.string.applying_theme));
            mApplyThemeProgressDialog.show();

            // New-style entries (built-in and downloaded themes) are applied at once; app-based
            // themes go through the delayed path below, which may switch the wallpaper first.
            if (dataBeans.mIsNewStyleTheme) {
                //先刷新原来应用的主题列表状态
                int prePosition = ((Integer) (mApplyMap.get(mApplyThemePkg) == null ? 1
                        : mApplyMap.get(mApplyThemePkg))).intValue();
                ((ThemeDataBeans) mThemeDataList.get(prePosition)).mIsApply = false;
                // 保存最后应用的主题
                mApplyThemePkg = ((ThemeDataBeans) mThemeDataList.get(position)).mThemePackageName;
                // The previous entry's flag was cleared through mApplyMap, falling back to index 1
                // when the applied package is not in the map.
                dataBeans.mIsApply = true;
                String name = dataBeans.mThemeName;
                // The broadcast carries the theme name twice, as file name and as display name,
                // along with the package.
                Intent intent = new Intent("aosp.ACTION_APPLY_THEME");
                intent.putExtra("EXTRA_THEME_FILE_NAME", name);
                intent.putExtra("EXTRA_THEME_PKG", dataBeans.mThemePackageName);
                intent.putExtra("EXTRA_THEME_NAME", dataBeans.mThemeName);
                mContext.sendBroadcast(intent);
                // 设置壁纸
                String wall = FileUtil.THEME_FILE_PATH + name + "/wallpaper.jpg";
                if (FileUtil.isExistsFile(wall)) {
                    new FileType2345WallPaperAsync().executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, wall);
                } else {
                    applyFinished();
                }
            } else {
                // Runs after 100 ms through mHandler and reads the entry again by position at that
                // time.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ThemeDataBeans data = (ThemeDataBeans) mThemeDataList.get(position);

                        //判断是否需要切换为主题自带的壁纸
                        if (needApplyWallpaper(data.mThemePackageName)) {
                            wallpaperLock = true;
                            mHandler.postDelayed(this, 500);
                        } else {
                            wallpaperLock = false;
                            try {
                                // When mApplyThemePkg is null, only the analytics event is sent
                                // and no broadcast or flag change happens, but the dialog is still
                                // closed below.
                                if (mApplyThemePkg == null) {
                                    MobclickAgentEvent.onEvent(mContext, "ThemeStore", "applyTheme_mApplyThemePkg_is_null");
                                }
                                //发广播更换主题
                                if(mApplyThemePkg != null) { // 此变量可能为null
                                    // The broadcast is skipped when the target already matches the
                                    // recorded package, but the flags are still updated.
                                    if (!mApplyThemePkg.equals(data.mThemePackageName)) {
                                        Intent intent = new Intent("aosp.ACTION_APPLY_THEME");
                                        intent.putExtra("EXTRA_THEME_PKG", data.mThemePackageName);
                                        intent.putExtra("EXTRA_THEME_NAME", data.mThemeName);
                                        mContext.sendBroadcast(intent);
                                    }
                                    //先刷新原来应用的主题列表状态
                                    int prePosition = ((Integer) (mApplyMap.get(mApplyThemePkg) == null ? 1
                                            : mApplyMap.get(mApplyThemePkg))).intValue();
                                    ((ThemeDataBeans) mThemeDataList.get(prePosition)).mIsApply = false;
                                    // 保存最后应用的主题
                                    mApplyThemePkg = ((ThemeDataBeans) mThemeDataList.get(position)).mThemePackageName;
                                    data.mIsApply = true;
                                }
                            } catch (Exception e) {
                                MobclickAgentEvent.onEvent(mContext, "ThemeStore", "applyTheme_run_ex");
                            }
                            // Reached after both success and a caught exception, so the progress
                            // dialog is closed in either case.
                            applyFinished();
                        }
                    }
                }, 100);
            }
        }
    }

    /**
     * Created in onCreate; the app-theme path of applyTheme and onDestroy both use it, so both
     * need onCreate to have run.
     */
    Handler mHandler;

    /**
     * 主题应用完毕
     */
    final void applyFinished() {
        // The dismissal and the toast happen only if applyTheme has created a dialog; the grid
        // refresh happens regardless.
        if (mApplyThemeProgressDialog != null) {
            mApplyThemeProgressDialog.dismiss();
            Toast.makeText(mContext, "Theme applied, go back to desktop to use", Toast.LENGTH_SHORT).show();
        }
        // 设置刷新主题列表
        updateListView();
    }

    /**
     * Set by the delayed runnable after it switches the wallpaper, so the next pass through
     * needApplyWallpaper does not set it again; cleared once that pass proceeds.
     */
    boolean wallpaperLock = false;

    /**
     * @param packageName 主题包名-用来判断是否需要更换壁纸
     * @return boolean
     */
    protected final boolean needApplyWallpaper(String packageName) {
        // Looks up a string resource named theme_wallpaper in the theme package, treats its value
        // as the name of a drawable in that package, and sets that drawable as the wallpaper. It
        // returns true only when it actually set the wallpaper; an unknown package, a missing
        // resource or a set wallpaperLock all give false.
        try {
            Resources th_resource = mContext.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY).getResources();
            //获得主题string中theme_wallpaper的id
            int theme_wallpaper_id = th_resource.getIdentifier("theme_wallpaper", "string", packageName);
            //如果主题string中theme_wallpaper的id存在
            if (theme_wallpaper_id > 0) {
                //获得theme_wallpaper的值
                String theme_wallpaper_anme = th_resource.getString(theme_wallpaper_id);
                //通过主题的theme_wallpaper获得壁纸的ID
                int theme_wallpaper_value_id = th_resource.getIdentifier(theme_wallpaper_anme, "drawable", packageName);
                if (theme_wallpaper_value_id > 0 && !wallpaperLock) {
                    //更换壁纸
                    AppUtil.setWallpaperByResId(mContext, th_resource, theme_wallpaper_value_id);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        isFirstShow = false;
        // Drops pending apply runnables, so none of them runs after destruction.
        mHandler.removeCallbacksAndMessages(null);
        mMineThemeAdapter.recycle();
        // The list and map are left empty, and because isFirstShow is now false, a later onStart
        // does not reload them; only update does.
        mThemeDataList.clear();
        mApplyMap.clear();
    }

    @Override
    protected final void onStart() {
        super.onStart();
        if (isFirstShow) {
            initThemeData(false);
            if (mMineThemeAdapter != null) {
                mMineThemeAdapter.recycle();
            }
            // Any previous adapter was recycled first; the new adapter gets mThemeDataList, which
            // later reloads clear and refill in place.
            mMineThemeAdapter = new MineThemeAdapter(mContext, mThemeDataList);
            for (int i = 0; i < mThemeDataList.size(); i++) {
                ThemeDataBeans data = (ThemeDataBeans) mThemeDataList.get(i);
            }
            mThemeGridvView.setAdapter(mMineThemeAdapter);

            isFirstShow = false;
        }
    }

    @SuppressWarnings({"rawtypes"})
    @Override
    public void onItemClick(AdapterView parent, View view, final int position,
                            long id) {
        // Positions past the list end show no menu, but the click is still counted by the
        // analytics call at the end.
        if (mThemeDataList.size() - 1 >= position) {
            // 主题操作菜单
            final CustomAlertDialog menuDlg = new CustomAlertDialog(mContext);

            final String name = ((ThemeDataBeans) mThemeDataList.get(position)).mThemeName;
            final String pkg = ((ThemeDataBeans) mThemeDataList.get(position)).mThemePackageName;

            ListView lv = new ListView(mContext);
            List<String> list = new ArrayList<String>();
            list.add(mContext.getString(R.string.theme_apply));
            list.add(mContext.getString(R.string.theme_share));
            list.add(mContext.getString(R.string.theme_rate));
            // The uninstall option is hidden for an entry whose package equals the host app's own
            // package name, which setApply uses as the default applied theme.
            if (!TextUtils.equals(mContext.getPackageName(), pkg)) {
                list.add(mContext.getString(R.string.theme_uninstall));
            }
            lv.setAdapter(new DialogListAdapter(mContext, list));
            menuDlg.setView(lv);
            lv.getLayoutParams().width = (int) getResources().getDimension(R.dimen.theme_install_choose_list_wigth);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int pos, long id) {
                    // The clicked row is identified by comparing its tag text with each option
                    // label, ignoring case, instead of by pos; the labels are read from resources
                    // again on each click.
                    String title = view.getTag().toString();
                    if (title.equalsIgnoreCase(mContext
                            .getString(R.string.theme_apply))) {
                        applyTheme(position);
                        MobclickAgentEvent.onEvent(mContext, "ThemeStore", "applyTheme");
                    }
                    if (title.equalsIgnoreCase(mContext
                            .getString(R.string.theme_share))) {
                        AppUtil.shareThemeApp(mContext, name, pkg);
                        MobclickAgentEvent.onEvent(mContext, "ThemeStore", "share");
                    }
                    if (title.equalsIgnoreCase(mContext
                            .getString(R.string.theme_rate))) {
                        AppUtil.gotoGooglePlay(mContext, pkg);
                        MobclickAgentEvent.onEvent(mContext, "ThemeStore", "rate");
                    }
                    if (title.equalsIgnoreCase(mContext
                            .getString(R.string.theme_uninstall))) {
                        // When the theme being removed is the applied one, the entry at index 1 is
                        // applied first, before the removal checks below.
                        if (TextUtils.equals(mApplyThemePkg, pkg)) {
                            applyTheme(1);
                        }
                        // Installed packages go to the system uninstall screen; anything else is
                        // treated as either a built-in entry or a downloaded theme.
                        if (AppUtil.isInstalledPackage(mContext, pkg)) {
                            // 调出系统卸载界面卸载
                            AppUtil.uninstalledApp(mContext, pkg);
                        } else {
                            String curPackageName = ((ThemeDataBeans) mThemeDataList.get(position)).mThemePackageName;
                            // Names in this list are never removed; the list also holds names that
                            // initThemeData does not add here.
                            if (TextUtils.equals("com.oro.launcher.Native", curPackageName)
                                    || TextUtils.equals("com.oro.launcher.o", curPackageName)
                                    || TextUtils.equals("com.oro.launcher.o.round", curPackageName)
                                    || TextUtils.equals("com.oro.launcher.o.teardrop", curPackageName)
                                    || TextUtils.equals("com.oro.launcher.o.s8", curPackageName)
                                    || TextUtils.equals("com.oro.launcher.o.s8_no_unity", curPackageName)
                                    || TextUtils.equals("com.oro.launcher.o.ios", curPackageName)
                                    || TextUtils.equals("com.oro.launcher.o.square", curPackageName)
                                    || TextUtils.equals("com.oro.launcher.color_theme", curPackageName)) {
                                //这里当点击卸载系统的主题时，忽略掉
                            } else {
                                // 删除下载的主题文件
                                String appPkg = ((ThemeDataBeans) mThemeDataList.get(position)).mThemePackageName;
                                // Only package names longer than the 19-character download prefix
                                // are considered. The folder deleted is mImgFilePath plus the
                                // theme name, the same path initThemeData checked for existence.
                                if (appPkg.length() > 19) {
                                    File uninstallFile = new File(((ThemeDataBeans) mThemeDataList.get(position)).mImgFilePath + name);
                                    if (uninstallFile.exists()) {
                                        FileUtil.deleteFolder(uninstallFile.getPath());
                                        // 刷新列表
                                        update(false);

                                        // 发送广播通知刷新在线列表
                                        Intent intent = new Intent();
                                        intent.setAction(ThemeOnlineView.ACTION_UNINSTALLED_THEME);
                                        mContext.sendBroadcast(intent);
                                    }
                                }
                            }
                        }
                        MobclickAgentEvent.onEvent(mContext, "ThemeStore", "uninstall");
                    }
                    // The menu closes after any option, including a row whose tag matched no
                    // label.
                    menuDlg.dismiss();
                }
            });

            menuDlg.show();
        }

        MobclickAgentEvent.onEvent(mContext, "ThemeStore", "installedTab_clickPosition: " + position);
    }

    @Override
    public final void update(boolean isTestTheme) {
        // Reloads from the test or live config and then notifies the adapter; the applied flags
        // are computed from mApplyThemePkg as it stands when this runs.
        initThemeData(isTestTheme);
        updateListView();
    }

    @Override
    public final void setApply(String mApplyThemePkg) {
        // A null package falls back to this app's own package name, so checkIsApply compares
        // against that name after this call.
        this.mApplyThemePkg = mApplyThemePkg;

        if (this.mApplyThemePkg == null) {
            this.mApplyThemePkg = mContext.getPackageName();
        }

        LogUtil.showLog(this.mApplyThemePkg);
        super.setApply(mApplyThemePkg);
    }

    protected class FileType2345WallPaperAsync extends
            AsyncTask<Object, Integer, Void> {
        @Override
        protected Void doInBackground(Object... params) {
            // The single parameter is the wallpaper file path passed by applyTheme; a file that
            // fails to decode leaves the wallpaper unchanged, but applyFinished still runs.
            String pictureName = (String) params[0];
            Bitmap bitmap = BitmapUtil.getBitmap(pictureName);
            if (bitmap != null) {
                // The bitmap is cropped to the suggested wallpaper size from the window manager
                // before it is set, and that size is then saved.
                PointF theSize = WallpaperUtils.getWallpaperSuggest(
                        (WindowManager) (mContext
                                .getSystemService(Context.WINDOW_SERVICE)));
                bitmap = WallpaperUtils.cropWallpaperBitmap(bitmap, theSize);
                WallpaperUtils.realSetWallpaper(mContext, bitmap, theSize);
                WallpaperUtils.saveSuggestWallpaperDimension(mContext);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread once the background work ends, closing the dialog opened in
            // applyTheme and refreshing the grid.
            applyFinished();
            super.onPostExecute(result);
        }

    }

}
