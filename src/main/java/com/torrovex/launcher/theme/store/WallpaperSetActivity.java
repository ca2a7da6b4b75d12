/*
 * Shows one chosen picture full screen and lets the user set it as wallpaper or open the cropper.
 * The picture is either a local image from the launching intent's data URI or an online wallpaper
 * described by a serialized bean and downloaded by an AsyncTask. The set button crops, applies and
 * saves on a worker thread, and reports failures through a main-thread Handler that hides the
 * waiting view and shows a toast. The fields uri and dataBean hold the image source and are read
 * by onCreate, the set listener and the edit listener. The slide button's position drives the
 * preview's matrix, and a global layout listener shows or hides a bottom strip once the first
 * layout has run.
 */
package com.torrovex.launcher.theme.store;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.b.a.b;
import com.launcher.oreo.R;
import com.torrovex.launcher.Utilities;
import com.torrovex.launcher.theme.store.beans.WallapaperDataBeans;
import com.torrovex.launcher.theme.store.config.Config;
import com.torrovex.launcher.theme.store.util.IOUtil;
import com.torrovex.launcher.theme.store.util.LogUtil;
import com.torrovex.launcher.theme.store.util.MiPictureHelper;
import com.torrovex.launcher.theme.store.util.WallpaperUtil;
import com.torrovex.launcher.util.MobclickAgentEvent;
import com.torrovex.launcher.util.WallpaperUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/********************************************************************************
 * 功能：显示用户所选图片的界面，用户可以选择设置壁纸或去编辑图片
 ********************************************************************************/

public class WallpaperSetActivity extends Activity implements
        ViewTreeObserver.OnGlobalLayoutListener, SlideButton.OnXChangeListener {
    /**
     * 本地图片uri
     */
    Uri uri;
    /**
     * 壁纸数据beans
     */
    WallapaperDataBeans dataBean;
    /**
     * 设置壁纸按钮
     */
    private Button mWallpaperSet;
    /**
     * 大图
     */
    private Bitmap bm = null;
    /**
     * 显示大图的view
     */
    TransformSetImageView image;

    /**
     * Bottom strip whose height onCreate sets to the navigation bar height; onGlobalLayout shows
     * or hides it.
     */
    private LinearLayout mLayoutBg;

    private WallpaperManager manager;

    private MyProgressBar myProgressBar = null;

    /**
     * Its slideIconStartLeftMax is the divisor that turns the slider position into a fraction in
     * onXChanged.
     */
    private SlideButton mSlideButton = null;

    private FrameLayout mContent;

    /**
     * Set to true by a Runnable posted to the content view in onCreate, so it becomes true only
     * after the first layout pass; until then onGlobalLayout does nothing.
     */
    boolean mLayoutComplete;

    // 进行壁纸设置（online和offline统用）的方法
    private OnClickListener setListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the failure message hides the waiting view again, because a successful run
            // finishes the activity instead.
            findViewById(R.id.watting).setVisibility(View.VISIBLE);
            // Cropping, setting, saving and downloading all run off the UI thread. Each failure
            // branch posts MSG_SET_WALLPAPER_FAIL.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = null;
                        // The target is twice the screen width by one screen height; for a 1080 x
                        // 1920 screen that is 2160 x 1920.
                        PointF szMax = new PointF(Config.widthPixels * 2,
                                Config.heightPixels);
                        PointF szTarget = szMax;
                        // Crops whatever the preview shows at this moment, whether the thumbnail
                        // or the downloaded image. A drawable that is not a BitmapDrawable fails
                        // the cast, and the generic catch below handles it.
                        Bitmap bmpOriginal = ((BitmapDrawable) image
                                .getDrawable()).getBitmap();
                        bitmap = WallpaperUtils.cropWallpaperBitmap(
                                bmpOriginal, szTarget);
                        WallpaperUtils.realSetWallpaper(
                                WallpaperSetActivity.this, bitmap, szTarget);
                        // Stores the suggested wallpaper dimension only after the wallpaper has
                        // been applied.
                        WallpaperUtils
                                .saveSuggestWallpaperDimension(WallpaperSetActivity.this);
                        // A local image is copied into the wallpaper store. An online one is
                        // fetched again through Picasso and written by saveImage, and an
                        // IOException from either of those two calls jumps to the failure branch.
                        if (uri != null) {
                            saveWallpaper(WallpaperSetActivity.this, uri);
                        }
                        if (dataBean != null) {
                            Bitmap iconBitmap = Picasso.with(WallpaperSetActivity.this)
                                    .load(dataBean.WallpaperUri).get();
                            saveImage(iconBitmap, dataBean);
                        }

                        // Returns order=finish to the caller, the same result that
                        // onActivityResult passes up when the cropper returns it.
                        Intent i = new Intent();
                        i.putExtra("order", "finish");
                        LogUtil.showLog("finish");
                        setResult(Activity.RESULT_OK, i);
                        finish();
                    } catch (OutOfMemoryError oom) {
                        // OutOfMemoryError is an Error, not an Exception, so it needs its own
                        // catch to post the failure message.
                        System.gc();
                        oom.printStackTrace();
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(MyHandler.MSG_SET_WALLPAPER_FAIL);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(MyHandler.MSG_SET_WALLPAPER_FAIL);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(MyHandler.MSG_SET_WALLPAPER_FAIL);
                        }
                    }
                    // The analytics event is sent after the try, so it fires on success and on
                    // failure alike.
                    MobclickAgentEvent.onEvent(getApplicationContext(),
                            "KKPlay", "cropWallpaper");
                }
            }).start();
        }
    };

    private OnClickListener backListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private OnClickListener editListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only one image source reaches the cropper. A bean wins because it clears uri first,
            // and a remaining uri clears dataBean, so this activity's own fields switch to that
            // single source as well. The result comes back with request code 1.
            Intent editIntent = new Intent(WallpaperSetActivity.this,
                    WallpaperCropperActivity.class);
            if (dataBean != null) {
                editIntent.putExtra("wallpaper_data", dataBean);
                uri = null;
            }

            if (uri != null) {
                editIntent.setData(uri);
                dataBean = null;
            }
            startActivityForResult(editIntent, 1);
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat and later the window becomes fullscreen with translucent bars, and the decor
        // view is laid out under the status and navigation bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // From Lollipop the translucent flags are cleared again and replaced by transparent bar
        // colours that the window draws itself; the layout-under-bars flags are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.clearFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION));

            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);


            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }

        // One device model gets the translucent flags back after the Lollipop branch cleared them.
        if(TextUtils.equals("HUAWEI TAG-AL00",Build.MODEL)){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        setContentView(R.layout.set_wallpaper_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        manager = WallpaperManager.getInstance(WallpaperSetActivity.this);

        image = (TransformSetImageView) this
                .findViewById(R.id.set_wallpaper_largeImageview);
        ImageView backbtn = (ImageView) this.findViewById(R.id.back);
        ImageView editbtn = (ImageView) this.findViewById(R.id.edit);

        myProgressBar = (MyProgressBar) findViewById(R.id.progressBar1);
        mSlideButton = (SlideButton) findViewById(R.id.slide_button);

        // Created on the main thread, so failure messages that the worker thread posts are handled
        // on the UI thread.
        mHandler = new MyHandler();

        // 获取intent传来的uri或dataBean
        uri = getIntent().getData();
        dataBean = (WallapaperDataBeans) getIntent().getSerializableExtra(
                "wallpaper_data");
        if (uri != null) {
            try {
                // One device brand resolves the file path with its own helper; every other brand
                // uses WallpaperUtil.
                if(TextUtils.equals("Xiaomi", Build.BRAND)){
                    filePath = MiPictureHelper.getPath(this,uri);
                }else{
                    filePath = WallpaperUtil.getFilePathForUri(this,uri);
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath,options);
                int width = options.outWidth;
                int height = options.outHeight;

                // The sample size is the larger integer ratio to the 2 x width by height target.
                // For a 4400 x 2000 image on 1080 x 1920, widthRatio is 4400/2160 = 2 and
                // heightRatio is 2000/1920 = 1, so inSampleSize is 2. Truncation means the decoded
                // image can still be larger than the target.
                int size = 1;
                if (width > 2 * Config.widthPixels || height > Config.heightPixels) {
                    int widthRatio = width/(2 * Config.widthPixels);
                    int heightRatio = height / Config.heightPixels;
                    size = (widthRatio>heightRatio)? widthRatio:heightRatio;
                }
                options.inSampleSize = size;
                options.inJustDecodeBounds = false;

                Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
                image.setImageBitmap(bitmap);

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }

        if (dataBean != null) {
            // The thread-pool executor lets this download run in parallel with other AsyncTasks
            // instead of queueing behind them.
            new LoadOnlineImageTask(WallpaperSetActivity.this,WallpaperSetActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,Uri.parse(dataBean.WallpaperUri));
        }
        mWallpaperSet = (Button) findViewById(R.id.wallpaperset);
        mWallpaperSet.setOnClickListener(setListener);

        mLayoutBg = (LinearLayout) findViewById(R.id.set_wallpager_bg);
        android.view.ViewGroup.LayoutParams params = mLayoutBg.getLayoutParams();
        params.height = Utilities.getNavBarHeight(getResources());
        mLayoutBg.setLayoutParams(params);

        backbtn.setOnClickListener(backListener);
        editbtn.setOnClickListener(editListener);
        mSlideButton.setOnToggleChangeListener(this);

        // The posted Runnable runs after the pending layout and marks it complete. The global
        // layout listener registered here is removed in onDestroy.
        mContent = (FrameLayout) this.findViewById(android.R.id.content);
        mContent.post(new Runnable() {
            @Override
            public void run() {
                mLayoutComplete = true;
            }
        });
        mContent.getViewTreeObserver().addOnGlobalLayoutListener(this);

    }

    MyHandler mHandler = null;

    class MyHandler extends Handler {
        public final static int MSG_SET_WALLPAPER_FAIL = 1001;

        public MyHandler() {
        }

        /**
         * The one failure message hides the waiting view and shows a toast; its case continues
         * into default, which only breaks.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_WALLPAPER_FAIL:
                    findViewById(R.id.watting).setVisibility(View.INVISIBLE);
                    Toast.makeText(getApplicationContext(),
                            R.string.error_set_wallpaper_fail, Toast.LENGTH_SHORT).show();
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    // 从在线获取图片数据的类
    private class LoadOnlineImageTask extends AsyncTask<Uri, Void, Bitmap> {

        /**
         * When created from onCreate, context and activity are the same instance; context serves
         * Picasso and the toast.
         */
        public Context context;

        final WallpaperSetActivity activity;

        public LoadOnlineImageTask(WallpaperSetActivity paramWallpaperSetActivity,
                                   Context ctx) {
            super();
            activity = paramWallpaperSetActivity;

            this.context = ctx;
        }

        @Override
        protected Bitmap doInBackground(Uri... params) {
            Bitmap bitmap = null;
            // An IOException leaves bitmap null, which onPostExecute treats as a timeout. An
            // OutOfMemoryError finishes the activity right away.
            try {
                bitmap = Picasso.with(context).load(params[0]).get();
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                System.gc();
                activity.finish();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;

        }

        /**
         * Runs on the main thread. It shows the full image, or closes the screen with a toast when
         * nothing was loaded, and hides the waiting view in both cases.
         */
        protected final void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                activity.image.setImageBitmap(result);
            } else {
                activity.finish();
                Toast.makeText(context, "Ooops! Time Out,try agian please!",
                        Toast.LENGTH_LONG).show();
            }
            activity.findViewById(R.id.watting).setVisibility(View.GONE);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // 在执行doInbackground之前，先将缩略图放入imageview中， 增强灵敏性，
            if (activity.dataBean.WallpaperThumbPath != null) {
                Bitmap temp = BitmapFactory.decodeFile(activity.dataBean.WallpaperThumbPath);
                activity.image.setImageBitmap(temp);
            }
            activity.findViewById(R.id.watting).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies a local image into the wallpaper store under its original file name and makes a
     * thumbnail named after the base name plus .png. It returns true only when the path resolved
     * and no file of that name was stored yet, so saving the same name again is skipped.
     */
    public static boolean saveWallpaper(Context context, Uri uri) {
        boolean flag = false;
        if (uri != null) {
            String file = null;
            if (TextUtils.equals("Xiaomi", Build.BRAND)) {
                file = MiPictureHelper.getPath(context, uri);
            } else {
                file = WallpaperUtil.getFilePathForUri(context, uri);
            }
            if (file != null) {
                int idx = file.lastIndexOf("/");
                int idex2 = file.lastIndexOf(".");
                // lastIndexOf gives -1 when there is no dot, and a dot inside a directory name
                // lies before the last slash; in both cases the whole remaining name is used.
                if (idex2 < idx) {
                    idex2 = file.length();
                }
                // Both names keep the leading "/". For "/sdcard/DCIM/a.jpg", fileName is "/a" and
                // originalName is "/a.jpg"; a name without an extension is kept whole.
                String fileName = file.substring(idx, idex2);
                String originalName = file.substring(idx);

                if (!WallpaperUtil.exists(originalName)) {

                    Bitmap bitmap = WallpaperUtil.getBitmapThumbForFileName(file);

                    WallpaperUtil.copyWallpaper(context, uri, originalName);
                    WallpaperUtil.createWallpaperThumb(bitmap, fileName + ".png");
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Writes one downloaded bitmap twice at JPEG quality 100: as WallpaperName.jpg in
     * WallpaperUtil.Path and as WallpaperName.png in its thumb folder, creating both folders
     * first. Only FileNotFoundException is rethrown, so failing to open either file makes the set
     * listener report failure; other exceptions are only logged.
     */
    public static void saveImage(Bitmap img, WallapaperDataBeans dataBeans) throws IOException {
        File thumbFile = new File(WallpaperUtil.Path + "thumb/");
        if (!thumbFile.exists()) {
            thumbFile.mkdirs();
        }

        File imgFile = new File(WallpaperUtil.Path);
        if (!imgFile.exists()) {
            imgFile.mkdir();
        }

        String imgName = dataBeans.WallpaperName + ".jpg";
        String thumbName = dataBeans.WallpaperName + ".png";
        File imgPic = new File(imgFile, imgName);
        File thumbPic = new File(thumbFile, thumbName);
        FileOutputStream fos = null;
        FileOutputStream thumbImgFos = null;

        try {
            fos = new FileOutputStream(imgPic);
            thumbImgFos = new FileOutputStream(thumbPic);
            img.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            img.compress(Bitmap.CompressFormat.JPEG, 100, thumbImgFos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed whatever happened; either may still be null if opening
            // failed.
            IOUtil.close(thumbImgFos);
            IOUtil.close(fos);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (data.getStringExtra("order") != null && data.getStringExtra("order").equals("finish")) {
                    Intent i = new Intent();
                    i.putExtra("order", "finish");
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the listener does not outlive the activity.
        mContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
            bm = null;
        }
        System.gc();
    }
    @Override
    public void onGlobalLayout() {
        if (mLayoutComplete) {
            if (mWallpaperSet.getBottom() < Config.heightPixels) {
                mLayoutBg.setVisibility(View.VISIBLE);
            } else {
                mLayoutBg.setVisibility(View.GONE);
            }
        }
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

    private String filePath;

    @Override
    public final void onXChanged(int newX) {
        if (image != null) {
            float alpha = newX * 1.0f / mSlideButton.slideIconStartLeftMax;
            image.updateMatrix(alpha);
        }
    }
}
