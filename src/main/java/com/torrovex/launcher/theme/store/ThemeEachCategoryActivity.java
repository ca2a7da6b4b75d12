/*
 * Shows a grid of online themes that belong to one category, whose name arrives in the
 * "wallpaper_data" intent extra. onCreate fills mThemeDataList through initThemeData and
 * addNewDataFromConfig, which parse the theme config JSON from ThemeConfigService, then hands that
 * same list to ThemeEachCategoryAdapter so later refills show up after notifyDataSetChanged. A
 * receiver registered in onCreate and unregistered in onDestroy calls update when a theme is
 * installed or uninstalled. update may show a progress dialog, start the config service and post a
 * ten-second timeout on the shared handler, which onDestroy clears.
 */
package com.torrovex.launcher.theme.store;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.launcher.oreo.R;
import com.torrovex.launcher.theme.ThemeUtil;
import com.torrovex.launcher.theme.store.beans.ThemeDataBeans;
import com.torrovex.launcher.theme.store.config.ThemeConfigService;
import com.torrovex.launcher.theme.store.util.WallpaperUtil;
import com.torrovex.launcher.util.AppUtil;
import com.torrovex.launcher.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeEachCategoryActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Running index given to each listed theme; it is never reset, so positions keep rising across
     * reloads.
     */
    private int mPosition = 0;
    private LinearLayout mBackIcon;
    private TextView mTitleText;
    private GridView mPhotoGrid;
    private String mJsonStr;
    /**theme preview grid adapter*/
    private ThemeEachCategoryAdapter mThemeEachCategoryAdapter;
    /**
     * Same instance the adapter holds, so it is cleared and refilled in place rather than
     * replaced.
     */
    List mThemeDataList;
    private BroadcastReceiver mReceiver;
    private ProgressDialog mLoadingThemeConfigProgressDialog;
    Handler handler = new Handler();
    boolean mIsNeedUpdate;
    private String mNameStr;

    /**
     * Adds matches only after the whole array parses, because configDataList is copied into
     * mThemeDataList after the loop; any exception mid-array, such as a missing "theme_preview" or
     * "category_name" array, drops every theme from this call.
     */
    private void addNewDataFromConfig() {

        // Reset so update can tell whether this load found any config; a failed fetch leaves it
        // null and adds nothing.
        mJsonStr = null;
        try {
            mJsonStr = ThemeConfigService.getThemeConfigDataNew();
        } catch (Exception e) {
        }
        if (mJsonStr != null) {
            JSONObject jsobj;
            ArrayList<ThemeDataBeans> configDataList = new ArrayList<ThemeDataBeans>();
            try {
                jsobj = new JSONObject(mJsonStr);
                JSONArray jOnlineThemes = jsobj.getJSONArray("themes");
                for (int i = 0; i < jOnlineThemes.length(); i++) {

                    JSONObject jthemeObj = jOnlineThemes.getJSONObject(i);
                    ThemeDataBeans themeDataBeans = new ThemeDataBeans();

                    themeDataBeans.mThemeName = jthemeObj.optString("theme_name");
                    themeDataBeans.mImgFilePath = FileUtil.THEME_FILE_PATH;
                    themeDataBeans.mThemeId = jthemeObj.optInt("theme_id");
                    themeDataBeans.mThemeLike = jthemeObj.optInt("theme_like");
                    themeDataBeans.mThemePreview.clear();
                    JSONArray jOnlineThemesPreview = jthemeObj.getJSONArray("theme_preview");
                    for (int j = 0; j < jOnlineThemesPreview.length(); j++) {
                        String mThemePreviewUrl = ThemeUtil.encodeUrl(jOnlineThemesPreview.getString(j));
                        themeDataBeans.mThemePreview.add(mThemePreviewUrl);
                    }
                    if(!themeDataBeans.mThemePreview.isEmpty()) {
                        // The first preview URL becomes the grid thumbnail; with no previews
                        // mImgUrl keeps its default.
                        themeDataBeans.mImgUrl = (String) themeDataBeans.mThemePreview.get(0);
                    }
                    themeDataBeans.mCategoryNames.clear();
                    JSONArray mCategoryNameJsonArray = jthemeObj.getJSONArray("category_name");
                    for(int j = 0; j < mCategoryNameJsonArray.length(); j++){
                        themeDataBeans.mCategoryNames.add( mCategoryNameJsonArray.getString(j));
                    }
                    if(!themeDataBeans.mCategoryNames.isEmpty()){
                        // Only this first category is used by the filter below, so a theme listed
                        // under several categories appears only under its first.
                        themeDataBeans.mCategoryName = (String) themeDataBeans.mCategoryNames.get(0);
                    }
                    themeDataBeans.mNewHotType = jthemeObj.optInt("new_hot_tag");
                    themeDataBeans.mImgZipUrl = jthemeObj.optString("zip_url");
                    themeDataBeans.mIsNewStyleTheme = true;
                    themeDataBeans.mIsTestTheme = false;
                    themeDataBeans.mThemePackageName = "com.launcher.theme." + themeDataBeans.mThemeName;
                    // The prefix is 19 characters long, so this returns the theme name again:
                    // "Blue" gives "com.launcher.theme.Blue" and then "Blue".
                    String packageName = themeDataBeans.mThemePackageName.substring(19);
                    File imgFile = new File(themeDataBeans.mImgFilePath + packageName);
                    // Themes that already have a file or directory of that name under
                    // THEME_FILE_PATH are left out of the list.
                    if (!imgFile.exists()) {
                        // Post-increment, so the first theme added on a fresh activity gets 0, the
                        // next 1.
                        themeDataBeans.mPosition = (mPosition++);
                        configDataList.add(themeDataBeans);
                    }
                }
                for(ThemeDataBeans themeDataBean : configDataList){
                    // Trims only the requested name and ignores case. A missing extra makes trim
                    // throw, which the catch below absorbs, leaving the list empty.
                    if(mNameStr.trim().equalsIgnoreCase(themeDataBean.mCategoryName)) {mThemeDataList.add(themeDataBean);}
                }
                // Roughly one load in four shuffles the filtered list; otherwise config order is
                // kept.
                if (new Random().nextInt(4) == 0) {
                    Collections.shuffle(mThemeDataList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears instead of reallocating once the list exists, keeping the adapter's reference valid.
     */
    private void initThemeData() {
        if (mThemeDataList != null) {
            mThemeDataList.clear();
        }else {
            mThemeDataList = new ArrayList();
        }
        addNewDataFromConfig();
    }

    // hides the progress dialog shown while loading the theme configuration
    final void loadingFinished() {
        if (mLoadingThemeConfigProgressDialog != null) {
            mLoadingThemeConfigProgressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.finish_icon) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WallpaperUtil.initDir();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_each_category_activity);
        // Setting the status bar colour needs API 21, so older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#2198f3"));
        }

        mBackIcon = (LinearLayout) findViewById(R.id.finish_icon);
        mTitleText = (TextView) findViewById(R.id.wallpaper_each_category_title_text);
        mPhotoGrid = (GridView) findViewById(R.id.photo_grid);
        // The category name is both the title and the filter key used by addNewDataFromConfig.
        mNameStr = (String)getIntent().getSerializableExtra("wallpaper_data");
        mTitleText.setText(mNameStr);
        initThemeData();
        mBackIcon.setOnClickListener(this);
        if (mThemeEachCategoryAdapter != null) {
            mThemeEachCategoryAdapter.recycle();
        }
        mThemeEachCategoryAdapter = new ThemeEachCategoryAdapter(this, mThemeDataList);
        mThemeEachCategoryAdapter.setSwitchTabTheme();
        mPhotoGrid.setNumColumns(getResources().getInteger(
                R.integer.theme_grid_columns_online));
        mPhotoGrid.setAdapter(mThemeEachCategoryAdapter);
        // refreshes the list when a theme is installed or uninstalled
        mReceiver = new BroadcastReceiver() {

            @Override
            public final void onReceive(Context context, Intent intent) {

                String dataString = intent.getDataString();
                String action = intent.getAction();
                // The theme install and uninstall actions refresh at once, and mIsNeedUpdate is
                // true only during that call.
                if (TextUtils.equals(action, ThemeOnlineView.ACTION_UNINSTALLED_THEME) ||
                        TextUtils.equals(action, ThemeInstalledView.ACTION_INSTALLED_THEME)) {
                    mIsNeedUpdate = true;
                    update();
                    mIsNeedUpdate = false;
                } else if ((dataString != null && dataString.startsWith("package:com.kk.launcher.theme")) ||
                        AppUtil.isIntentAvailable(context, "com.oplus.launcher.themes")) {
                    mIsNeedUpdate = true;
                } else if (TextUtils.equals(action, ThemeOnlineView.ACTION_TEST_MODE)) {
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package add and remove broadcasts carry a package: URI, so the filter needs this scheme
        // to match them.
        filter.addDataScheme("package");
        registerReceiver(mReceiver, filter);
        // The one receiver is registered under four filters; the single unregisterReceiver in
        // onDestroy removes all of them.
        IntentFilter testModeFilter = new IntentFilter(ThemeOnlineView.ACTION_TEST_MODE);
        registerReceiver(mReceiver, new IntentFilter(ThemeOnlineView.ACTION_UNINSTALLED_THEME));
        registerReceiver(mReceiver, new IntentFilter(ThemeInstalledView.ACTION_INSTALLED_THEME));
        registerReceiver(mReceiver, testModeFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending timeout so it cannot dismiss or toast after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        loadingFinished();
        if (mThemeDataList != null) {
            mThemeDataList.clear();
        }
        if (mThemeEachCategoryAdapter != null) {
            mThemeEachCategoryAdapter.recycle();
        }
        unregisterReceiver(mReceiver);
    }

    public final void update() {
        // Fetching starts only when no dialog was ever created, the last parse found no config and
        // the list is empty. loadingFinished dismisses but never nulls the dialog, so this branch
        // runs at most once per activity.
        if (mLoadingThemeConfigProgressDialog == null && mJsonStr == null && mThemeDataList.size() == 0) {
            if (!ThemeUtil.isNetworkAvailable(this)) {
                Toast.makeText(this, "Network is not available, please check", Toast.LENGTH_SHORT).show();
            } else {
                mLoadingThemeConfigProgressDialog = new ProgressDialog(this);
                mLoadingThemeConfigProgressDialog.setMessage("Loading...");
                mLoadingThemeConfigProgressDialog.show();
                ThemeConfigService.startServiceIntent(this);
                // 10 × 1000 ms = 10000 ms. When it fires, the dialog is dismissed, and a toast
                // appears if the list is still empty.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingFinished();
                        if (mThemeDataList != null) {
                            if (mThemeDataList.size() <= 0) {
                                Toast.makeText(ThemeEachCategoryActivity.this, "Time out, please check later", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, 10 * DateUtils.SECOND_IN_MILLIS);
            }
        }
        // Re-parses right away, so if the service has not yet written the config, mJsonStr stays
        // null and the dialog remains until the timeout or a later update.
        initThemeData();
        /**refresh*/
        if (mThemeEachCategoryAdapter != null) {
            mThemeEachCategoryAdapter.notifyDataSetChanged();
        }
        // once the configuration has loaded, hide the dialog
        if (mLoadingThemeConfigProgressDialog != null) {
            if (mLoadingThemeConfigProgressDialog.isShowing()) {
                // Dismisses the dialog only when this reload actually found config data.
                if (mJsonStr != null) {
                    loadingFinished();
                }
            }
        }


    }
}
