/*
 * Shows a grid of downloadable themes parsed from the JSON that ThemeConfigService returns, and
 * lets the user download a theme or open its store page. The host must call onCreate first,
 * because it finds the grid that onStart needs. On the first showing, onStart fills mThemeDataList
 * and attaches a ThemeListAdapter over it. Later, update clears and refills that same list object
 * and notifies the adapter. mThemeDataList, mPosition and isFirstShow are shared by these calls,
 * and onDestroy empties the list and recycles the adapter.
 */
package com.torrovex.launcher.theme.store;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.launcher.oreo.R;
import com.torrovex.launcher.theme.store.beans.ThemeDataBeans;
import com.torrovex.launcher.theme.store.config.ThemeConfigService;
import com.torrovex.launcher.theme.store.util.DownLoaderTaskUtil;
import com.torrovex.launcher.util.AppUtil;
import com.torrovex.launcher.util.FileUtil;
import com.torrovex.launcher.util.MobclickAgentEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class ThemeOnlineView extends TabView implements AdapterView.OnItemClickListener {

    /**
     * Broadcast action that ThemeTabActivity's receiver treats as a signal to reload both of its
     * tab pages with normal data at once.
     */
    public static String ACTION_UNINSTALLED_THEME = "aospaction_uninstalled_theme";
    /**
     * Broadcast action that makes ThemeTabActivity reload its pages from the test config and set
     * its static test-mode flag.
     */
    public static String ACTION_TEST_MODE = "action_test_mode";

    // data
    private List mThemeDataList;
    private ThemeListAdapter mThemeListAdapter;

    // view
    private GridView mThemeGridvView;
    private Context mContext;

    /**
     * Stays true until the first onStart builds the adapter; onDestroy also clears it, so a later
     * onStart does not rebuild.
     */
    private boolean isFirstShow = true;

    /**
     * Running index stamped on each accepted theme; initThemeData never resets it, so numbering
     * continues across reloads, e.g. 0 to 4 on the first load and 5 to 9 on the next.
     */
    private int mPosition = 0;

    /**
     * Parses the normal config into beans and appends them to mThemeDataList; a failed or null
     * fetch leaves the list unchanged.
     */
    private void addNewDataFromConfig() {
        String themeData = null;
        try {
            themeData = ThemeConfigService.getThemeConfigDataNew();
        } catch (Exception e) {
            //nothing
        }
        if (themeData != null) {
            // Beans are gathered here and appended only after the whole array parses, so an
            // exception partway through adds none of this batch.
            ArrayList<ThemeDataBeans> themeDataList = new ArrayList<ThemeDataBeans>();
            try {
                JSONObject object = new JSONObject(themeData);
                JSONArray jsonArray = object.getJSONArray("themes");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject tempObject = jsonArray.getJSONObject(i);
                    ThemeDataBeans themeDataBean = new ThemeDataBeans();
                    themeDataBean.mThemePackageName = tempObject.optString("package_name");
                    // Missing keys give empty strings from optString and 0 from optInt instead of
                    // throwing.
                    themeDataBean.mThemeName = AppUtil.isChineseLang() ? tempObject.optString("theme_name_cn") : tempObject.optString("theme_name_en");
                    themeDataBean.mImgFilePath = FileUtil.THEME_FILE_PATH;
                    themeDataBean.mImgUrl = tempObject.optString("theme_preview");
                    themeDataBean.mNewHotType = tempObject.optInt("new_hot_tag");
                    themeDataBean.mImgZipUrl = tempObject.optString("apk_url");
                    themeDataBean.mIsNewStyleTheme = true;
                    themeDataBean.mIsTestTheme = false;
                    // A package name shorter than 19 characters throws here, and the outer catch
                    // then drops the whole batch.
                    String name = themeDataBean.mThemePackageName.substring(19);
                    File file = new File(themeDataBean.mImgFilePath + name);
                    // Themes whose file already exists under THEME_FILE_PATH are left out, and
                    // only kept themes consume a position number.
                    if (!file.exists()) {
                        themeDataBean.mPosition = mPosition++;
                        themeDataList.add(themeDataBean);
                    }
                }
                for (ThemeDataBeans themeDataBeans: themeDataList) {
                    mThemeDataList.add(themeDataBeans);
                }
                Random ra =new Random();
                // nextInt(4) yields 0 to 3, so about one load in four shuffles the full list;
                // mPosition keeps parse order, not shown order.
                if(ra.nextInt(4)==0){
                    Collections.shuffle(mThemeDataList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Same parsing as addNewDataFromConfig but from the test config; each bean is marked as a test
     * theme and the list is never shuffled.
     */
    private void addTestDataFromConfig() {
        String themeData = null;
        try {
            themeData = ThemeConfigService.getThemeConfigTestData();
        } catch (Exception e) {
            //nothing
        }
        if (themeData != null) {
            ArrayList<ThemeDataBeans> themeDataList = new ArrayList<ThemeDataBeans>();
            try {
                JSONObject object = new JSONObject(themeData);
                JSONArray jsonArray = object.getJSONArray("themes");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject tempObject = jsonArray.getJSONObject(i);
                    ThemeDataBeans themeDataBean = new ThemeDataBeans();
                    themeDataBean.mThemePackageName = tempObject.optString("package_name");
                    themeDataBean.mThemeName = AppUtil.isChineseLang() ? tempObject.optString("theme_name_cn") : tempObject.optString("theme_name_en");
                    themeDataBean.mImgFilePath = FileUtil.THEME_FILE_PATH;
                    themeDataBean.mImgUrl = tempObject.optString("theme_preview");
                    themeDataBean.mNewHotType = tempObject.optInt("new_hot_tag");
                    themeDataBean.mImgZipUrl = tempObject.optString("apk_url");
                    themeDataBean.mIsNewStyleTheme = true;
                    themeDataBean.mIsTestTheme = true;
                    String name = themeDataBean.mThemePackageName.substring(19);
                    File file = new File(themeDataBean.mImgFilePath + name);
                    if (!file.exists()) {
                        themeDataBean.mPosition = mPosition++;
                        themeDataList.add(themeDataBean);
                    }
                }
                for (ThemeDataBeans themeDataBeans: themeDataList) {
                    mThemeDataList.add(themeDataBeans);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public ThemeOnlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ThemeOnlineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.theme_list_view, this, true);
    }

    /**
     * Empties the existing list in place, or creates it on first use, then fills it from one of
     * the two sources; reusing the instance keeps the object the adapter was built with.
     */
    private void initThemeData(boolean testMode) {

        if (mThemeDataList != null) {
            mThemeDataList.clear();
        } else {
            mThemeDataList = new ArrayList<ThemeDataBeans>();
        }

        if(testMode) {
            addTestDataFromConfig();
        } else {
            addNewDataFromConfig();
        }

    }

    /**
     * Runs the download on the shared thread pool so several downloads can run at once rather than
     * queuing behind other AsyncTasks.
     */
    protected final void downLoadAndUnzip(String urlPath, String outFilePath) {
        DownLoaderTaskUtil downloader = new DownLoaderTaskUtil(urlPath, outFilePath, mContext);
        downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The grid must be found here before onStart, which sets its column count and adapter.
        mThemeGridvView = (GridView) findViewById(R.id.grid_view);
        mThemeGridvView.setOnItemClickListener(this);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // Clearing isFirstShow stops a later onStart from loading data and building an adapter
        // after destruction.
        isFirstShow = false;
        if (mThemeDataList != null) {
            mThemeDataList.clear();
        }
        if (mThemeListAdapter != null) {
            mThemeListAdapter.recycle();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position is used directly as an index into mThemeDataList in its current,
        // possibly shuffled, order.
        ThemeDataBeans curThemeData = (ThemeDataBeans) mThemeDataList.get(position);
        // New-style themes ask for confirmation and then download mImgZipUrl into mImgFilePath;
        // other themes open their package's store page.
        if (curThemeData.mIsNewStyleTheme) {
            final String imageZipUrl = curThemeData.mImgZipUrl;
            final String imageFilePath = curThemeData.mImgFilePath;
            new AlertDialog.Builder(mContext)
                    .setMessage(R.string.download_theme_dialog_message)
                    .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            downLoadAndUnzip(imageZipUrl, imageFilePath);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null).show();
        } else {
            String packageName = curThemeData.mThemePackageName;
            AppUtil.gotoGooglePlay(mContext, packageName);
        }
        // Both events are sent on either branch, right after the dialog is shown and before the
        // user answers it.
        MobclickAgentEvent.onEvent(mContext, "ThemeStore", "goToPlayStore");
        MobclickAgentEvent.onEvent(mContext, "ThemeStore", "onLineTab_position: " + position);
    }


    @Override
    protected final void onStart() {
        super.onStart();
        // Only the first onStart loads data and builds the adapter; later calls do nothing, and
        // reloads go through update.
        if (isFirstShow) {
            initThemeData(false);
            if (mThemeListAdapter != null) {
                mThemeListAdapter.recycle();
            }
            mThemeListAdapter = new ThemeListAdapter(mContext, mThemeDataList);
            mThemeListAdapter.setSwitchTabTheme();
            // The column count is read from resources, so it can differ by device configuration.
            mThemeGridvView.setNumColumns(mContext.getResources().getInteger(R.integer.theme_grid_columns_online));
            mThemeGridvView.setAdapter(mThemeListAdapter);
            isFirstShow = false;
        }
    }

    /**
     * @param testMode: 是否运行test theme
     */
    @Override
    public final void update(boolean testMode) {
        // Reloads from the chosen source and refreshes the adapter if one exists; if this runs
        // before the first onStart, that onStart clears the list and reloads normal data.
        initThemeData(testMode);
        if (mThemeListAdapter != null) {
            mThemeListAdapter.notifyDataSetChanged();
        }
    }

}
