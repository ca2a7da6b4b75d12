/*
 * Shows a grid of themes that have not been downloaded yet, built from JSON theme config read
 * through ThemeConfigService. onCreate finds the grid, and the first onStart fills mThemeDataList
 * and attaches a ThemeLatestAdapter. update() can start the config service behind a progress
 * dialog with a 10-second timeout, then rebuilds the list and notifies the adapter. onDestroy
 * cancels the pending timeout, dismisses the dialog, empties the list and recycles the adapter.
 * initThemeData picks normal or test parsing, and each parse appends only themes whose file is not
 * already on disk.
 */
package com.torrovex.launcher.theme.store;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.GridView;
import android.widget.Toast;

import com.launcher.oreo.R;
import com.torrovex.launcher.theme.ThemeUtil;
import com.torrovex.launcher.theme.store.beans.ThemeDataBeans;
import com.torrovex.launcher.theme.store.config.ThemeConfigService;
import com.torrovex.launcher.util.AppUtil;
import com.torrovex.launcher.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeLatestView extends TabView{

    public static String ACTION_UNINSTALLED_THEME = "aospaction_uninstalled_theme";
    public static String ACTION_TEST_MODE = "action_test_mode";

    /**
     * Raw test config text. Only addTestDataFromConfig assigns it, so in normal mode it stays
     * null; update() reads null as "nothing loaded" and will not dismiss the dialog itself.
     */
    private String mJsonStr;
    private boolean isFirstShow = true;
    /**
     * Counter given to each kept bean. It is never reset, so numbering carries across reloads: if
     * the first load keeps three themes they get 0 to 2, and the next load starts at 3.
     */
    private int mPosition = 0;
    private ThemeLatestAdapter mThemeLatestAdapter;
    /**
     * Bound to the looper of the thread that builds the view. It carries only the load timeout,
     * which onDestroy removes.
     */
    Handler handler = new Handler();
    Activity mContext;
    private GridView mThemeGridvView;
    /**
     * Created once in update() and never set back to null, so the network-loading branch runs at
     * most once per view; later update() calls only rebuild the list.
     */
    private ProgressDialog mLoadingThemeConfigProgressDialog;

    /**
     * Raw list of ThemeDataBeans, null until initThemeData first runs.
     */
    List mThemeDataList;

    /**
     * All three constructors cast the context to Activity, so they need an Activity context and
     * throw ClassCastException otherwise.
     */
    public ThemeLatestView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        mContext = (Activity)context;
        init();
    }

    public ThemeLatestView(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = (Activity)context;
        init();
    }

    public ThemeLatestView(Context context){
        super(context);
        mContext = (Activity)context;
        init();
    }

    private void init(){
        LayoutInflater.from(mContext).inflate(R.layout.theme_latest_view, this, true);
    }

    @Override
    protected final void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // onStart uses this grid, so onCreate must run first.
        mThemeGridvView = (GridView) findViewById(R.id.grid_view);
    }

    @Override
    protected final void onDestroy (){
        super.onDestroy();
        // Stops a later onStart from building a new adapter for a destroyed view.
        isFirstShow =false;
        // Drops the pending timeout so it cannot dismiss the dialog or show a toast after the view
        // is gone.
        handler.removeCallbacksAndMessages(null);
        loadingFinished();
        if(mThemeDataList!=null){
            mThemeDataList.clear();
        }
        if(mThemeLatestAdapter!=null){
            mThemeLatestAdapter.recycle();
        }
    }

    @Override
    protected final void onStart (){

        super.onStart();
        // Only the first start builds the list and the adapter. Later starts keep the existing
        // grid, and data changes arrive through update().
        if (isFirstShow) {
            initThemeData(false);

            if (mThemeLatestAdapter != null) {
                mThemeLatestAdapter.recycle();
            }
            mThemeLatestAdapter = new ThemeLatestAdapter(mContext, mThemeDataList);
            mThemeLatestAdapter.setSwitchTabTheme();

            mThemeGridvView.setNumColumns(doNumColumns());
            mThemeGridvView.setAdapter(mThemeLatestAdapter);

            isFirstShow = false;
        }
    }

    /**
     * The column count comes from an integer resource, so it can differ by screen configuration.
     */
    private int doNumColumns() {
        Resources r = mContext.getResources();
        int numColumns = r.getInteger(R.integer.theme_grid_columns_online);
        return numColumns;
    }

    /**
     * Can be called any number of times. It dismisses the dialog without clearing the field.
     */
    final void loadingFinished() {
        if (mLoadingThemeConfigProgressDialog != null) {
            mLoadingThemeConfigProgressDialog.dismiss();
        }
    }


    /**
     * Precondition: mThemeDataList must already exist (the first onStart creates it), or size()
     * throws. The loading branch runs only when no dialog was ever made and nothing is loaded. If
     * the network is down it shows a toast and skips loading; otherwise it shows the dialog and
     * starts the service. In every case the list is then rebuilt from whatever config is stored
     * now.
     */
    @Override
    public final void update (boolean isSupportTestTheme){
        if(mLoadingThemeConfigProgressDialog==null){
            if(mJsonStr==null&&mThemeDataList.size()==0){
                if(! ThemeUtil.isNetworkAvailable(mContext)){
                    Toast.makeText(mContext,"Network is not available, please check",Toast.LENGTH_SHORT).show();
                }else {
                    mLoadingThemeConfigProgressDialog = new ProgressDialog(mContext);
                    mLoadingThemeConfigProgressDialog.setMessage("Loading...");
                    mLoadingThemeConfigProgressDialog.show();

                    ThemeConfigService.startServiceIntent(mContext);
                    // Fires 10 s later (10 * 1000 ms). It always dismisses the dialog, but it
                    // shows the timeout toast only if the list is still empty.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingFinished();
                            if(mThemeDataList!=null && mThemeDataList.size()<=0) {
                                Toast.makeText(mContext, "Time out, please check later", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, 10 * 1000);
                }
            }
        }
        initThemeData(isSupportTestTheme);
        if(mThemeLatestAdapter!=null){
            mThemeLatestAdapter.notifyDataSetChanged();
        }
        // Closes the dialog early only when test config text was read. In normal mode the dialog
        // waits for the timeout or onDestroy.
        if(mLoadingThemeConfigProgressDialog!=null && mLoadingThemeConfigProgressDialog.isShowing()){
            if(mJsonStr!=null){
                loadingFinished();
            }
        }
    }

    private void initThemeData(boolean isSupportTestTheme){
        // Keeps the same list object and clears it, so anything holding the reference sees the
        // refill.
        if(mThemeDataList!=null){
            mThemeDataList.clear();
        }else{
            mThemeDataList = new ArrayList();
        }
        if(isSupportTestTheme){
            addTestDataFromConfig();
        }else{
            addNewDataFromConfig();
        }
    }

    private void addNewDataFromConfig() {
        String data= null;
        // A failure from the service is swallowed. data stays null and the list stays empty.
        try {
            data = ThemeConfigService.getThemeConfigDataNew();
        } catch (Exception e) {
        }
        if(data != null) {
            List tempList = new ArrayList();
            try {
                JSONObject dataJson = new JSONObject(data);
                JSONArray themes = dataJson.getJSONArray("themes");
                // getJSONArray throws when "theme_preview" or "category_name" is missing. The
                // catch below then abandons the whole parse, and because beans move into
                // mThemeDataList only after this loop, nothing from that response is shown.
                for(int i = 0; i < themes.length(); ++i) {
                    JSONObject oneTheme = themes.getJSONObject(i);
                    ThemeDataBeans dataBeans = new ThemeDataBeans();
                    dataBeans.mThemeName = oneTheme.optString("theme_name");
                    dataBeans.mImgFilePath = FileUtil.THEME_FILE_PATH;
                    dataBeans.mThemeId = oneTheme.optInt("theme_id");
                    dataBeans.mThemeLike = oneTheme.optInt("theme_like");
                    dataBeans.mThemePreview.clear();
                    JSONArray  themePreviews = oneTheme.getJSONArray("theme_preview");
                    for(int j = 0; j < themePreviews.length(); ++j) {
                        String themePreview = themePreviews.getString(j);
                        themePreview = ThemeUtil.encodeUrl(themePreview);
                        dataBeans.mThemePreview.add(themePreview);
                    }
                    if(!dataBeans.mThemePreview.isEmpty()) {
                        // The first encoded preview URL becomes the grid image.
                        dataBeans.mImgUrl = (String) dataBeans.mThemePreview.get(0);
                    }
                    dataBeans.mCategoryNames.clear();
                    for(int t=0;t<oneTheme.getJSONArray("category_name").length();t++){
                        dataBeans.mCategoryNames.add(oneTheme.getJSONArray("category_name").getString(t));
                    }
                    if(!dataBeans.mCategoryNames.isEmpty()) {
                        // Only the first category is used by the filter below: ["Latest","Hot"] is
                        // kept, ["Hot","Latest"] is dropped.
                        dataBeans.mCategoryName = (String) dataBeans.mCategoryNames.get(0);
                    }
                    dataBeans.mImgZipUrl = oneTheme.optString("zip_url");

                    dataBeans.mIsNewStyleTheme = true;
                    dataBeans.mIsTestTheme = false;
                    dataBeans.mThemePackageName = "com.launcher.theme." + dataBeans.mThemeName;

                    // strip the "com.launcher.theme." prefix
                    String themePackageName = dataBeans.mThemePackageName.substring(19);
                    // Example: theme_name "Blue" gives package "com.launcher.theme.Blue", the cut
                    // gives back "Blue", and the theme is skipped when THEME_FILE_PATH + "Blue"
                    // already exists.
                    if(! (new File(dataBeans.mImgFilePath + themePackageName)).exists()){
                        dataBeans.mPosition = mPosition++;
                        tempList.add(dataBeans);
                    }
                }

                    for (Object tempList1 : tempList) {
                        ThemeDataBeans oneBean = (ThemeDataBeans) tempList1;
                        // Case-insensitive, so "latest" and "LATEST" also match.
                        if ("Latest".equalsIgnoreCase(oneBean.mCategoryName)){
                            mThemeDataList.add(oneBean);
                        }
                    }

                // nextInt(4) == 0 holds one time in four, and then the whole list is reordered.
                if(new Random().nextInt(4) == 0) {
                    Collections.shuffle(mThemeDataList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void addTestDataFromConfig() {

        // Reset before reading, so a failed read leaves null and update() sees no test config.
        mJsonStr = null;
        try {
            mJsonStr = ThemeConfigService.getThemeConfigTestData();
        } catch (Exception e) {
        }
        if(mJsonStr != null) {
            List tempList = new ArrayList();
            try {
                JSONObject dataJson = new JSONObject(mJsonStr);
                JSONArray themes = dataJson.getJSONArray("themes");
                for(int i = 0; i < themes.length(); ++i) {
                    JSONObject oneTheme = themes.getJSONObject(i);
                    ThemeDataBeans dataBeans = new ThemeDataBeans();
                    dataBeans.mThemePackageName = oneTheme.optString("package_name");
                    dataBeans.mThemeName = AppUtil.isChineseLang() ? oneTheme.optString("theme_name_cn") : oneTheme.optString("theme_name_en");
                    dataBeans.mImgFilePath = FileUtil.THEME_FILE_PATH;
                    // Used as-is, without the encodeUrl step of the normal path.
                    dataBeans.mImgUrl = oneTheme.optString("theme_preview");
                    dataBeans.mNewHotType = oneTheme.optInt("new_hot_tag");
                    dataBeans.mImgZipUrl = oneTheme.optString("apk_url");

                    dataBeans.mIsNewStyleTheme = true;
                    dataBeans.mIsTestTheme = true;
                    // strip the "com.launcher.theme." prefix
                    String themePackageName = dataBeans.mThemePackageName.substring(19);
                    // package_name comes from the JSON. A name shorter than 19 characters makes
                    // substring throw, and the catch below then drops every test theme from this
                    // response.
                    if(! (new File(dataBeans.mImgFilePath + themePackageName)).exists()) {
                        dataBeans.mPosition = mPosition++;
                        tempList.add(dataBeans);
                    }

                }

                // Test mode keeps every theme not on disk, with no category filter and no shuffle.
                for (Object aTempList : tempList) {
                    ThemeDataBeans oneBean = (ThemeDataBeans) aTempList;
                    mThemeDataList.add(oneBean);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
