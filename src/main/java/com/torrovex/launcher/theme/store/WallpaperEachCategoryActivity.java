/*
 * Shows the online wallpapers of one category in a grid and opens the wallpaper setting screen for
 * the tapped cell. onCreate reads the category name from the launching intent, fills
 * mWallpaperDataList through initWallpaperData, and hands that same list instance to
 * WallpaperEachCategoryAdapter, so later in-place refills appear after notifyDataSetChanged. A
 * broadcast receiver registered in onCreate and removed in onDestroy calls update when a theme is
 * installed or removed. update starts the config service behind a progress dialog with a 10-second
 * timeout when nothing is loaded yet, then reloads the list. A "finish" order returned by the
 * setting screen is passed up to this screen's caller and closes this screen too.
 */
package com.torrovex.launcher.theme.store;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.b;
import com.launcher.oreo.R;
import com.torrovex.launcher.theme.ThemeUtil;
import com.torrovex.launcher.theme.store.beans.WallapaperDataBeans;
import com.torrovex.launcher.theme.store.config.ThemeConfigService;
import com.torrovex.launcher.theme.store.util.WallpaperUtil;
import com.torrovex.launcher.util.AppUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WallpaperEachCategoryActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Runs the load timeout posted by update; onDestroy empties its queue so the timeout cannot
     * fire after the screen is gone.
     */
    Handler handler = new Handler();

    private ImageView mTitleIcon;

    private LinearLayout mBackIcon;

    private TextView mTitleText;

    private GridView mPhotoGrid;

    private String mNameStr; //name of Category

    /**
     * Raw config text from the last addDataFromConfig call; update treats null here, with an empty
     * list and no dialog yet, as the sign that a fetch must be started.
     */
    private String mJsonStr;

    private BroadcastReceiver mReceiver;
    
    boolean mIsNeedUpdate;

    /**
     * Holds the same instance the adapter displays; initWallpaperData clears and refills it rather
     * than replacing it, so the adapter keeps seeing current contents.
     */
    List mWallpaperDataList;

    WallpaperEachCategoryAdapter mWallpaperEachCategoryAdapter;

    private ProgressDialog mLoadingThemeConfigProgressDialog; // Wallpaper
                                                              // config
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.finish_icon) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WallpaperUtil.initDir();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_each_category_activity);

        // setStatusBarColor exists only from API 21, and takes effect only with translucent status
        // cleared and system bar backgrounds drawn, hence the two flag changes first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#cccccc"));
        }
        
        mTitleIcon = (ImageView) findViewById(R.id.wallpaper_each_category_title_icon);
        mBackIcon = (LinearLayout) findViewById(R.id.finish_icon);
        mTitleText = (TextView) findViewById(R.id.wallpaper_each_category_title_text);
        mPhotoGrid = (GridView) findViewById(R.id.photo_grid);
        // Under this key the launching intent carries the category name as a string; the same key
        // carries a wallpaper bean when onItemClick starts the setting screen.
        mNameStr = (String) getIntent().getSerializableExtra("wallpaper_data");
        mTitleText.setText(mNameStr);
        // Must run before the adapter is built so the list instance already exists when it is
        // handed over.
        initWallpaperData();
        mPhotoGrid.setOnItemClickListener(this);
        mBackIcon.setOnClickListener(this);
        // Frees any earlier adapter's beans and cached bitmaps before a new adapter replaces it.
        if (mWallpaperEachCategoryAdapter != null) {
            mWallpaperEachCategoryAdapter.recycle();
        }
        mWallpaperEachCategoryAdapter = new WallpaperEachCategoryAdapter(this,
                this.mWallpaperDataList);
        mPhotoGrid.setAdapter(mWallpaperEachCategoryAdapter);
        mReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                // For package broadcasts this is "package:" followed by the package name.
                String dataString = intent.getDataString();
                String action = intent.getAction();
                if (TextUtils.equals(action, ThemeOnlineView.ACTION_UNINSTALLED_THEME)
                        || TextUtils.equals(action, ThemeInstalledView.ACTION_INSTALLED_THEME)) {
                    // A theme was installed or removed: reload the list right away.
                    mIsNeedUpdate = true;
                    // Reloads from the cached config and, if nothing is loaded yet, also starts a
                    // network fetch.
                    update();
                    mIsNeedUpdate = false;
                } else if ((dataString != null
                        && dataString.startsWith("package:com.kk.launcher.theme"))
                        || AppUtil.isIntentAvailable(context, "com.oplus.launcher.themes")) {
                    // Only records that a refresh is wanted; nothing is reloaded in this branch.
                    mIsNeedUpdate = true;
                } else if (TextUtils.equals(action,
                        ThemeOnlineView.ACTION_TEST_MODE)) {
                }
            }
        };
        // Package added and removed broadcasts carry a package: URI, so the filter matches them
        // only with the "package" data scheme.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(mReceiver, filter);
        // Registered again with an action-only filter because a filter with a data scheme does not
        // match intents that carry no data.
        IntentFilter filters = new IntentFilter("aosp_WALLPAPER_ONLINE_ACTION");
        registerReceiver(mReceiver, filters);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // Dismisses an open progress dialog so its window does not outlive the activity.
        loadingFinished();
        mWallpaperDataList.clear();
        // recycle also empties the shared list and evicts every cached thumbnail.
        mWallpaperEachCategoryAdapter.recycle();
        // The receiver was registered under two filters; one unregister call removes both.
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Intent it = new Intent(WallpaperEachCategoryActivity.this, WallpaperSetActivity.class);
        // The cell's tag is the bean set in the adapter's getView, so the tapped wallpaper's data
        // goes to the setting screen.
        it.putExtra("wallpaper_data", (Serializable) view.getTag());
        // The result comes back to onActivityResult, where a "finish" order closes this screen.
        startActivityForResult(it, 1);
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
    protected void onStop() {
        super.onStop();
    }
    
    /**
     * Appends every wallpaper from the cached online config, then removes those of other
     * categories; the list must be empty first, which initWallpaperData ensures, or entries would
     * repeat.
     */
    private void addDataFromConfig() {
        mJsonStr = null;
        mJsonStr = WallpaperUtil.getOnLineWallpaperConfig();
        if (mJsonStr != null && mJsonStr.length() != 0) {
            mWallpaperDataList.addAll(WallpaperUtil.getOnLineWallpaperUri(mJsonStr));
            // Iterator.remove is used because removing through the list while iterating would
            // throw ConcurrentModificationException.
            Iterator<WallapaperDataBeans> it = mWallpaperDataList.iterator();
            while (it.hasNext()) {
                WallapaperDataBeans obj = it.next();
                // Only the category name is trimmed: with mNameStr " Nature ", a bean whose
                // CategoryName is "NATURE" stays and one with "Nature " is removed.
                if (!obj.CategoryName.equalsIgnoreCase(mNameStr.trim())) {
                    it.remove();
                }
            }
        }
    }
    
    /**
     * A fetch starts only when no dialog exists, no config text was read and the list is empty;
     * the dialog field is not reset after dismissal, so that branch can start a fetch at most once
     * for this screen.
     */
    public final void update() {
        if (mLoadingThemeConfigProgressDialog == null && mJsonStr == null
                && mWallpaperDataList.size() == 0) {
            // Without a connection only a toast appears; the reload below still runs on whatever
            // config is cached.
            if (!ThemeUtil.isNetworkAvailable(this)) {
                Toast.makeText(this,
                        "Network is not available, please check",
                        Toast.LENGTH_SHORT).show();
            } else {
                mLoadingThemeConfigProgressDialog = new ProgressDialog(this);
                mLoadingThemeConfigProgressDialog.setMessage("Loading...");
                mLoadingThemeConfigProgressDialog.show();
                // The config arrives later through the service; the list is refilled on the next
                // update call, such as one from the receiver.
                ThemeConfigService.startServiceIntent(this);
                // After 10 seconds the dialog closes whatever the state, with a time-out toast if
                // the list is still empty.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingFinished();
                        if (mWallpaperDataList != null) {
                            if (mWallpaperDataList.size() <= 0) {
                                Toast.makeText(WallpaperEachCategoryActivity.this, "Time out, please check later", Toast.LENGTH_SHORT).show();
                            } 
                        }
                    }
                }, 10000);
            }
        }
        // Runs on every call, including right after a fetch starts, when the list is likely still
        // empty.
        initWallpaperData();
        if (mWallpaperEachCategoryAdapter != null) {
            mWallpaperEachCategoryAdapter.notifyDataSetChanged();
        }

        // Once config text has been read, a still-showing dialog is closed without waiting for the
        // timeout.
        if (mLoadingThemeConfigProgressDialog != null
                && mLoadingThemeConfigProgressDialog.isShowing() && mJsonStr != null) {
            loadingFinished();
        }
    }

    /**
     * Does nothing when no dialog was created; dismissing an already dismissed dialog is allowed,
     * so callers may repeat it.
     */
    final void loadingFinished() {
        if (mLoadingThemeConfigProgressDialog != null) {
            mLoadingThemeConfigProgressDialog.dismiss();
        }
    }
    
    /**
     * Creates the list only on the first call; later calls clear the existing instance so the
     * adapter's reference stays valid.
     */
    private void initWallpaperData() {
        if (mWallpaperDataList != null) {
            mWallpaperDataList.clear();
        } else {
            mWallpaperDataList = new ArrayList<WallapaperDataBeans>();
        }
        addDataFromConfig();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result carrying order "finish" closes this screen, passing the same order to
        // its caller so a chain of screens can close together; every other result goes to the
        // default handling.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                if (data.getStringExtra("order") != null
                        && data.getStringExtra("order").equals("finish")) {
                    Intent intent = new Intent();
                    intent.putExtra("order", "finish");
                    this.setResult(RESULT_OK, intent);
                    finish();
                }
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
