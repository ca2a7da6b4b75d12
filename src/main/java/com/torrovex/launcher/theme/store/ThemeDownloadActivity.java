/*
 * Shows one store theme's details, downloads its zip and applies it. onCreate binds the views and
 * calls initDate, which reads the theme bean from the launching intent, fills in the name and like
 * count, wires the like toggle, and starts LoadOnlineImageTask to fetch up to three preview
 * bitmaps into a horizontal strip. The download button reports a state: 0 starts a
 * DownLoaderTaskUtil, which streams the zip to disk, moves the button through states 1 and then 2
 * or 0, and hands a complete file to ZipExtractorTaskUtil; 2 broadcasts an apply request and sets
 * the bundled wallpaper if one exists. A loading dialog and a ten-second handler timeout cover the
 * preview fetch.
 */
package com.torrovex.launcher.theme.store;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.launcher.oreo.R;
import com.launcher.sidebar.utils.k;
import com.torrovex.launcher.Utilities;
import com.torrovex.launcher.theme.ThemeUtil;
import com.torrovex.launcher.theme.store.beans.ThemeDataBeans;
import com.torrovex.launcher.theme.store.config.Config;
import com.torrovex.launcher.theme.store.util.IOUtil;
import com.torrovex.launcher.theme.store.util.LogUtil;
import com.torrovex.launcher.theme.store.util.WallpaperUtil;
import com.torrovex.launcher.theme.store.util.ZipExtractorTaskUtil;
import com.torrovex.launcher.util.AppUtil;
import com.torrovex.launcher.util.BitmapUtil;
import com.torrovex.launcher.util.FileUtil;
import com.torrovex.launcher.util.MobclickAgentEvent;
import com.torrovex.launcher.util.WallpaperUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * Listens to the back icon through onClick(View), to list rows through onItemClick, and to the
 * download button through onClick(int); the two onClick overloads are told apart by parameter
 * type.
 */
public class ThemeDownloadActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DownLoadButton.OnDownLoadButtonClickListener {

    private LinearLayout mBackIcon;
    private ImageView mTitleIcon;
    private TextView mTitleText;
    LinearLayout         mThemePicContainer;
    private HorizontalScrollView mHorizontalScrollView;
    private TextView mThemeName;
    ImageView    mLikeIcon;
    TextView mThemeLikeNum;
    DownLoadButton mButton;
    LinearLayout mLikeLinearLayout;
    private ProgressDialog mApplyThemeProgressDialog;
    /**
     * Preview URLs taken from entries 1 to 3 of the bean's preview list; slots with no URL stay
     * null and are skipped by LoadOnlineImageTask.
     */
    private String[]                       mImgPath;
    ThemeDataBeans mDataBean;
    /**
     * Preview picture size in pixels, set in initDate before the preview task starts so that its
     * onPostExecute can size each picture.
     */
    int mWidthSize;
    int                                    mHeightSize;
    ProgressDialog mLoadingProgressDialog;
    private int    mPosition        = 0;

    private int downLoadedPrecent = 0;
    /**
     * Main-thread handler that runs the loading timeout; onDestroy clears its queue.
     */
    Handler handler = new Handler();
    /**
     * Like count shown on screen, reread from ThemeUtil on each like tap.
     */
    int mNum;
    boolean mIsLike;


    /**
     * Runs on the main thread at the end of applying, either directly or from the wallpaper task's
     * onPostExecute. The toast appears only when an apply dialog exists, and that dialog is
     * created only in button state 2.
     */
    final void applyFinished() {

        if (mApplyThemeProgressDialog != null) {
            mApplyThemeProgressDialog.dismiss();
            Toast.makeText(this, "Theme applied, go back to desktop to use", Toast.LENGTH_SHORT).show();
        }
        if (mThemeEachCategoryAdapter != null) {
            mThemeEachCategoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requires the views from onCreate to be bound already and a theme_data extra on the intent,
     * since it writes to the text views and like icon directly.
     */
    private void initDate() {
        mDataBean = (ThemeDataBeans) getIntent().getSerializableExtra("theme_data");
        mTitleText.setText(mDataBean.mThemeName);
        mThemeName.setText(mDataBean.mThemeName);

        mImgPath = new String[3];
        // Copies entry i+1 for i up to 2, so entry 0 of the preview list is never used. Example: a
        // list of size 3 allows i of 0 and 1, so slots 0 and 1 get entries 1 and 2 and slot 2
        // stays null; a list of size 1 or less copies nothing.
        for (int i = 0; i < 3 && i < mDataBean.mThemePreview.size()-1; i++) {
            if (!TextUtils.isEmpty(mDataBean.mThemePreview.get(i + 1))) {
                mImgPath[i] = mDataBean.mThemePreview.get(i + 1);
            }
        }

        // The stored count is read with the bean's server count passed as the fallback argument.
        mNum = ThemeUtil.getThemeLikeNum(this, mDataBean.mThemeName, mDataBean.mThemeLike);
        mIsLike = ThemeUtil.getThemeIsLike(this, mDataBean.mThemeName);



        // A stored count may exceed the server count by at most one, the user's own like. Example:
        // server 10 and stored 11 is kept; stored 12 or 9 is reset to 10 and saved back.
        if (mNum - mDataBean.mThemeLike > 1 ||mNum - mDataBean.mThemeLike < 0 ) {
            mNum = mDataBean.mThemeLike;
            ThemeUtil.setThemeLikeNum(this, mDataBean.mThemeName, mNum);
        }
        mThemeLikeNum.setText(mNum+"");


        mDataBean.mIsLike = mIsLike;
        if (mIsLike) {
            mLikeIcon.setImageResource(R.drawable.ic_love_selected);
        } else {
            mLikeIcon.setImageResource(R.drawable.ic_love);
        }

        // Each tap rereads the stored count and flag, so the toggle works from persisted state
        // rather than the fields, then adds or removes one and writes the count, the flag and the
        // bean together. Example: stored 10 and not liked gives 11 and liked; a second tap gives
        // 10 again.
        mLikeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNum = ThemeUtil.getThemeLikeNum(ThemeDownloadActivity.this, mDataBean.mThemeName, mDataBean.mThemeLike);
                mIsLike = ThemeUtil.getThemeIsLike(ThemeDownloadActivity.this, mDataBean.mThemeName);
                if (!mIsLike) {
                    ThemeUtil.setLikeNumAdd(ThemeDownloadActivity.this, mDataBean);
                    mThemeLikeNum.setText((mNum+1)+"");
                    ThemeUtil.setThemeLikeNum(ThemeDownloadActivity.this, mDataBean.mThemeName, mNum+1);
                    mDataBean.mThemeLike = mNum+1;
                    mLikeIcon.setImageResource(R.drawable.ic_love_selected);
                    ThemeUtil.setThemeIsLike(ThemeDownloadActivity.this, mDataBean.mThemeName, true);
                    mDataBean.mIsLike = true;

                }else{
                    ThemeUtil.setLikeNumMin(ThemeDownloadActivity.this, mDataBean);
                    mThemeLikeNum.setText((mNum-1)+"");
                    ThemeUtil.setThemeLikeNum(ThemeDownloadActivity.this, mDataBean.mThemeName, mNum-1);
                    mDataBean.mThemeLike = mNum-1;
                    mLikeIcon.setImageResource(R.drawable.ic_love);
                    ThemeUtil.setThemeIsLike(ThemeDownloadActivity.this, mDataBean.mThemeName, false);
                    mDataBean.mIsLike = false;
                }
            }
        });
        // Preview height is the screen height less the navigation bar, the status bar and two k.a
        // amounts; the width is 0.56 of that. Example: a height of 1000 gives a width of 560.
        mHeightSize = (int) (Config.heightPixels - Utilities.getNavBarHeight(getResources()) - Utilities.getStatusBarHeight(this) - k.a(this , 74) - k.a(this , 48));
        mWidthSize = (int) (0.56*mHeightSize);

        // The path array is wrapped in an outer array because the task's varargs parameter type is
        // String[]; doInBackground reads params[0].
        new LoadOnlineImageTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{mImgPath});
    }

    @Override
    public void onClick(View v) {

        // Only the back icon registers this listener, so other ids fall through.
        switch (v.getId()) {

            case R.id.finish_icon:
                finish();
                break;
        }

    }

    @Override
    public final void onClick(int state) {
        // State 0 is idle, 1 is downloading, 2 is downloaded; the download task itself moves the
        // button between them. State 1 does nothing, so no second download is started from the
        // button while one runs.
        switch (state) {
            case 0:
                // The zip goes into the bean's image file path; extraction follows in the task's
                // onPostExecute.
                DownLoaderTaskUtil downLoaderTask = new DownLoaderTaskUtil(mDataBean.mImgZipUrl ,
                        mDataBean.mImgFilePath , this);
                downLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case 1:

                break;
            case 2: // theme is downloaded and can be applied

                // Kept in a field so applyFinished can dismiss it later.
                mApplyThemeProgressDialog = new ProgressDialog(this);
                mApplyThemeProgressDialog.setMessage(getString(R.string.applying_theme));
                mApplyThemeProgressDialog.show();


                // Broadcasts the apply request carrying the theme name as both file name and
                // display name, plus the package name; whichever receiver handles it performs the
                // theme switch.
                Intent intent = new Intent("aosp.ACTION_APPLY_THEME");
                intent.putExtra("EXTRA_THEME_FILE_NAME", mDataBean.mThemeName);
                intent.putExtra("EXTRA_THEME_PKG", mDataBean.mThemePackageName);
                intent.putExtra("EXTRA_THEME_NAME", mDataBean.mThemeName);
                sendBroadcast(intent);

                // Looks for a wallpaper inside the extracted theme folder named after the theme.
                String wallpaperPath = FileUtil.THEME_FILE_PATH + mDataBean.mThemeName + "/wallpaper.jpg";

                if (FileUtil.isExistsFile(wallpaperPath)) {
                    // Decoding and setting the wallpaper run off the main thread; if decoding
                    // returns null nothing is set, yet applyFinished still runs.
                    new AsyncTask<String, Void, Void>() {

                        @Override
                        protected Void doInBackground(String... params) {

                            Bitmap bmp = BitmapUtil.getBitmap(params[0]);
                            if (bmp != null) {

                                // The bitmap is cropped to the suggested wallpaper size for this
                                // display before being set, and that dimension is saved
                                // afterwards.
                                PointF suggainSize = WallpaperUtils.getWallpaperSuggest((WindowManager)getSystemService(Context.WINDOW_SERVICE));
                                Bitmap finalBitmap = WallpaperUtils.cropWallpaperBitmap(bmp ,suggainSize);
                                WallpaperUtils.realSetWallpaper(ThemeDownloadActivity.this, finalBitmap, suggainSize);
                                WallpaperUtils.saveSuggestWallpaperDimension(ThemeDownloadActivity.this);

                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            applyFinished();
                            super.onPostExecute(aVoid);
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wallpaperPath);
                } else {

                    // With no wallpaper file the apply finishes right after the broadcast.
                    applyFinished();
                }

        }

    }

    private ThemeEachCategoryAdapter mThemeEachCategoryAdapter;
    private List                     mThemeDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Theme directories are prepared before the activity itself is created.
        WallpaperUtil.initDir();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_download_activity);

        // On Lollipop and later the status bar draws its own solid background instead of being
        // translucent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#2198f3"));
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The loading dialog stays until the first preview picture is added in LoadOnlineImageTask
        // or the timeout below fires, whichever comes first.
        mLoadingProgressDialog = new ProgressDialog(this);
        mLoadingProgressDialog.setMessage("Loading");
        mLoadingProgressDialog.show();

        // After ten seconds the dialog is closed anyway, and a toast follows if no picture made it
        // into the container.
        handler.postDelayed(new Runnable(){
            public void run() {
                if (mLoadingProgressDialog != null) {
                    mLoadingProgressDialog.dismiss();
                }

                if (mThemePicContainer != null && mThemePicContainer.getChildCount() <= 0) {
                    Toast.makeText(ThemeDownloadActivity.this, "Time out, please check later", Toast.LENGTH_SHORT).show();
                }
            }
        }, 10 * 1000);

        // Views must be bound before initDate, which writes to them and starts the preview task.
        mTitleIcon = (ImageView) findViewById(R.id.wallpaper_each_category_title_icon);
        mTitleText = (TextView) findViewById(R.id.wallpaper_each_category_title_text);
        mThemePicContainer = (LinearLayout) findViewById(R.id.theme_pic_container);
        mThemeName = (TextView) findViewById(R.id.theme_name);
        mLikeIcon = (ImageView) findViewById(R.id.ic_love);
        mThemeLikeNum = (TextView) findViewById(R.id.theme_like_num);
        mButton = (DownLoadButton) findViewById(R.id.theme_download_button);
        mBackIcon = (LinearLayout) findViewById(R.id.finish_icon);
        mLikeLinearLayout = (LinearLayout) findViewById(R.id.theme_like);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
        initDate();
        mBackIcon.setOnClickListener(this );
        mButton.setOnDownLoadButtonClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued callbacks stops the timeout runnable from touching a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        mLoadingProgressDialog.dismiss();

        // The list and adapter are released only when they were set.
        if (mThemeDataList != null) {
            mThemeDataList.clear();
        }
        if (mThemeEachCategoryAdapter != null) {
            mThemeEachCategoryAdapter.recycle();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Reads the tapped row from mThemeDataList by position.
        ThemeDataBeans currentData = (ThemeDataBeans) mThemeDataList.get(position);
        String imgZipUrl = "";
        String imageFilePath = "";
        // New-style themes download their zip after the user confirms in a dialog; others open the
        // store page for their package.
        if (currentData.mIsNewStyleTheme) {
            imgZipUrl = currentData.mImgZipUrl;
            imageFilePath = currentData.mImgFilePath;

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);

            // Final copies so the dialog listener can capture them.
            final String finalImgZipUrl = imgZipUrl;
            final String finalImageFilePath = imageFilePath;
            dialog.setMessage(R.string.download_theme_dialog_message).setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DownLoaderTaskUtil downLoaderTask = new DownLoaderTaskUtil(
                            finalImgZipUrl, finalImageFilePath, ThemeDownloadActivity.this);
                    downLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }).setNegativeButton(android.R.string.cancel, null).show();

        } else {
            AppUtil.gotoGooglePlay(this, currentData.mThemePackageName);
        }

        // Both events are logged for every tap, whichever branch ran.
        MobclickAgentEvent.onEvent(this, "ThemeStore", "goToPlayStore");
        MobclickAgentEvent.onEvent(this, "ThemeStore", "onLineTab_position: " + position);
    }


    /**
     * Fetches up to three preview bitmaps on a pool thread and adds each one as a sized picture to
     * the strip on the main thread.
     */
    final class LoadOnlineImageTask extends AsyncTask<String[], Void, Bitmap[]> {

        public Context context;

        public LoadOnlineImageTask(Context context) {

            this.context = context;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected Bitmap[] doInBackground(String[]... params) {

            String[] imgPath = params[0];
            // Fixed at three slots, matching mImgPath; an empty or failed slot stays null.
            Bitmap[] result = new Bitmap[3];
            for (int i = 0; i < imgPath.length; i++) {

                if (!TextUtils.isEmpty(imgPath[i])) {

                    try {

                        // Picasso's synchronous get blocks this worker thread until the image has
                        // loaded.
                        result[i] = Picasso.with(context).load(imgPath[i]).get();

                    } catch (OutOfMemoryError e) {
                        // Running out of memory finishes the activity, though the loop still goes
                        // on to the remaining paths.
                        LogUtil.showLog(e);
                        e.printStackTrace();
                        System.gc();
                        ThemeDownloadActivity.this.finish();
                    } catch (IOException e) {
                        LogUtil.showLog(e);
                        e.printStackTrace();
                    }
                }
            }


            return result;
        }

        @Override
        protected void onPostExecute(Bitmap[] result) {

            super.onPostExecute(result);

            if (isCancelled()) {
                return;
            }
            if (result != null) {
                for (int i = 0; i < result.length; i++) {
                    // Null slots are skipped, as is every slot once the activity is finishing, so
                    // the strip holds only pictures that loaded.
                    if (result[i] != null && !ThemeDownloadActivity.this.isFinishing()) {
                        try {


                            View view = View.inflate(ThemeDownloadActivity.this, R.layout.theme_download_theme_pic_item, null);
                            ImageView image = (ImageView) view.findViewById(R.id.theme_pic);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
                            params.width = mWidthSize;
                            params.height = mHeightSize;

                            // A lone first picture is centered by giving it equal side margins.
                            // Example: a screen width of 1080 and a picture width of 560 give 260
                            // on each side.
                            if (i == 0 && i+1 < result.length && result[i+1] == null && i+2 < result.length && result[i+2] == null) {
                                params.leftMargin = (Config.widthPixels - mWidthSize)/2;
                                params.rightMargin = (Config.widthPixels - mWidthSize)/2;
                            } else {
                                // Otherwise each picture gets the k.a value for 24 on its left,
                                // and on its right 24 when it is the last slot or the next slot is
                                // empty, else 42.
                                params.leftMargin = k.a(ThemeDownloadActivity.this, 24);
                                if (i == result.length - 1 || (i+1 < result.length && result[i+1] == null)) {
                                    params.rightMargin = k.a(ThemeDownloadActivity.this, 24);
                                } else {
                                    params.rightMargin = k.a(ThemeDownloadActivity.this, 42);
                                }
                            }

                            image.setLayoutParams(params);

                            image.setImageBitmap(result[i]);
                            mThemePicContainer.addView(view);
                            // The first added picture closes the loading dialog.
                            if (mLoadingProgressDialog != null) {
                                mLoadingProgressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                ThemeDownloadActivity.this.finish();
                Toast.makeText(context, "Ooops! Time Out,try agian please!", Toast.LENGTH_LONG).show();
            }


        }
    }

    /**
     * Downloads one zip to a file, drives the download button through its states, shows bytes
     * written, and starts extraction once the copy is complete.
     */
    final class DownLoaderTaskUtil extends AsyncTask<Void, Integer, Long> {

        private final String                           TAG                  = "DownLoaderTaskUtil";
        private       URL                              mUrl;
        private       File                             mFile                = null;
        private       int                              mLength;
        private       Context                          mContext;
        private       ProgressReportingOutputStream    mOutputStream;
        /**
         * Bytes written so far, raised in the output stream's write and published from there.
         */
        int                                            mProgress            = 0;

        public DownLoaderTaskUtil(String url, String out, Context context) {

            // A null context leaves mContext null, and that is what is later passed on to the
            // extractor.
            if (context != null) {
                mContext = context;
            }
            // The out directory is created only when the theme root directory is missing; mkdir
            // makes just the last path level.
            File file = new File(FileUtil.THEME_FILE_PATH);
            if (!file.exists()) {
                File outRoot = new File(out);
                outRoot.mkdir();
            }
            try {

                // The file name is the last segment of the URL path, for example a path ending in
                // /t/blue.zip gives blue.zip. A malformed URL leaves mUrl and mFile null, and
                // downLoad then returns 0 from its catch block.
                mUrl = new URL(url);
                String name = new File(mUrl.getFile()).getName();
                mFile = new File(out, name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Every write adds its byte count to mProgress and publishes it, so progress comes from
         * the stream rather than from the copy loop.
         */
        final class ProgressReportingOutputStream extends FileOutputStream {

            ProgressReportingOutputStream(File file) throws FileNotFoundException {

                super(file);
            }

            @Override
            public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {

                super.write(buffer, byteOffset, byteCount);
                mProgress = mProgress + byteCount;
                publishProgress(mProgress);
            }
        }


        /**
         * Copies in 8 KB chunks and returns the bytes read. Any exception ends the copy with the
         * count so far, which downLoad then compares with the content length. Both streams are
         * closed before returning.
         */
        private int copy(InputStream input, OutputStream output) {

            int      result  = 0;
            byte[]   buffer  = new byte[1024 * 8];
            BufferedInputStream  in    = new BufferedInputStream(input, 1024 * 8);
            BufferedOutputStream out   = new BufferedOutputStream(output, 1024 * 8);
            try {
                int n;
                while ((n = in.read(buffer, 0, buffer.length)) != -1) {
                    out.write(buffer, 0, n);
                    result += n;
                }
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    out.close();
                    in.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            return result;
        }


        /**
         * Returns the byte count on success, and 0 when the connection or file is missing, the
         * copy is short, or an exception is thrown.
         */
        private Long downLoad() {

            long result = 0;
            try {
                URLConnection connection = mUrl.openConnection();
                if (connection == null || mFile == null) {
                    return result;
                }

                // getContentLength gives -1 when the server sends no length.
                mLength = connection.getContentLength();
                // An existing file whose size equals the content length counts as already
                // downloaded and is returned without fetching again.
                if (mFile.exists()) {
                    FileInputStream fis = new FileInputStream(mFile);
                    long fileLength = fis.available();
                    fis.close();
                    if (fileLength == mLength) {
                        return fileLength;
                    }
                }
                mOutputStream = new ProgressReportingOutputStream(mFile);
                publishProgress(0, (int) (mLength / 1024));
                result = copy(connection.getInputStream(), mOutputStream);

                // A short copy is treated as a failure unless the length is unknown. Example: a
                // length of 5000 with 3000 bytes copied gives 0, so the button returns to state 0
                // and nothing is extracted.
                if (result != mLength && mLength != -1) {
                    Log.e(TAG, "Download incomplete bytesCopied=" + result + ", length" + mLength);
                    result = 0;
                }
                mOutputStream.close();
                return result;
            } catch (Exception e) {

                e.printStackTrace();
                // On failure the stream is closed quietly and 0 is returned.
                IOUtil.close(mOutputStream);
            }
            return result;
        }


        @Override
        protected void onPreExecute() {

            // State 1 marks the download as running before the background work starts.
            if (mButton != null) {
                mButton.setState(1);
            }
        }

        @Override
        protected Long doInBackground(Void... params) {

            return downLoad();
        }

        @Override
        protected void onPostExecute(Long result) {
            // A failed or cut-off download leaves the button ready to download again.
            mButton.setState(result > 0 ? 2 : 0);
            // Extraction starts only for a non-zero result; the target folder comes from the zip's
            // name.
            if (!isCancelled() && result > 0) {
                ZipExtractorTaskUtil zipExtractorTask = new ZipExtractorTaskUtil(mFile.getPath(), getZipDecompressFilePath(mFile.getName()), mContext);
                zipExtractorTask.execute();
            }

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Single-value updates carry bytes written and are shown in KB, for example 81920
            // bytes shows as 80.
            if (mButton != null) {
                if (progress.length > 1) {
                    int progressPrecent = progress[1];
                    if (progressPrecent != -1) {
                    }
                } else
                    mButton.setDownLoadProgress(progress[0] / 1024);
            }
        }

        /**
         * Builds the theme folder from the part of the file name before its first dot. Example:
         * blue.zip gives THEME_FILE_PATH plus blue/, and a name with no dot uses the whole name.
         * The apply step looks for wallpaper.jpg under the theme name, so the two match only when
         * the zip's base name equals the theme name.
         */
        private String getZipDecompressFilePath(String name) {

            String directory = null;
            String[] pathNames = name.split("\\.");
            if (pathNames[0] != null) {
                directory = FileUtil.THEME_FILE_PATH + pathNames[0] + "/";
            }

            return directory;
        }
    }

}
