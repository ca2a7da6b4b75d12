/*
 * Screen that loads a picture, lets the user crop it and applies it as the wallpaper. onCreate
 * decodes a local image from the intent's Uri, and starts LoadOnlineImageTask when a serialized
 * WallapaperDataBeans extra is present, so both can run. The listener classes in this package
 * reach back into the package-private fields image, group, manager, uri, bm, mHandler and
 * dataBean, which onCreate must assign before any click arrives. The static helpers scale the
 * result and copy it into the wallpaper store.
 */
package com.torrovex.launcher.theme.store;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.b;
import com.launcher.oreo.R;
import com.torrovex.cropper.CropImageView;
import com.torrovex.launcher.theme.store.beans.WallapaperDataBeans;
import com.torrovex.launcher.theme.store.config.Config;
import com.torrovex.launcher.theme.store.util.IOUtil;
import com.torrovex.launcher.theme.store.util.MiPictureHelper;
import com.torrovex.launcher.theme.store.util.WallpaperUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WallpaperCropperActivity extends Activity {
    CropImageView image;
    RadioGroup group;
    WallpaperManager manager;
    Uri uri;
    private String filePath;
    Bitmap bm = null;
    MyHandler mHandler;
    WallapaperDataBeans dataBean;
    /**
     * The listeners are built during construction, but they only read activity fields when an
     * event fires, after onCreate has set them.
     */
    private RadioGroup.OnCheckedChangeListener listener =new CropTypeListener(this);
    private View.OnClickListener setWallpaperListener = new SetWallpaperClickListener(this);
    private View.OnClickListener backListener = new BackClickListener(this);
    private View.OnClickListener freshListener = new FreshClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_wallpaper_cropper_activity);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor("#2198f3"));
		}
		manager = WallpaperManager.getInstance(this);
		image = (CropImageView) findViewById(R.id.CropImageView);
		ImageView backView = (ImageView) findViewById(R.id.back);
		ImageView freshView = (ImageView) findViewById(R.id.fresh);
		TextView backTextView = (TextView) findViewById(R.id.tv_set_wallpager_back);
		// Created here on the main thread, so messages from the save thread are handled on the UI
		// thread.
		mHandler =new MyHandler(this);
		uri = getIntent().getData();
        dataBean = (WallapaperDataBeans) getIntent().getSerializableExtra("wallpaper_data");
		// A failure inside this block calls finish(), but onCreate does not return early, so the
		// remaining setup still runs.
		if (null != uri ) {
			try {
                if (TextUtils.equals("Xiaomi", Build.BRAND)) {
                    // Xiaomi devices resolve the Uri through their own helper; all other brands
                    // use the generic resolver.
                    filePath = MiPictureHelper.getPath(this, uri);
                } else {
                    filePath = WallpaperUtil.getFilePathForUri(this, uri);
                }
				// On low-memory devices, downsample the image to roughly the screen size
				if (Config.memory < 1000 * 1000) {
					BitmapFactory.Options option = new BitmapFactory.Options();
					option.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(filePath, option);
					int originWidth = option.outWidth;
					int originHeight = option.outHeight;
					int sample = 1;
					// Only images larger than the screen in some dimension are downsampled. For
					// example, 4000x3000 on a 1080x1920 screen gives max(3, 1) = 3, which
					// BitmapFactory rounds down to a power of two, 2.
					if (!(originWidth <= Config.widthPixels && originHeight <= Config.heightPixels)) {
						int widthSample = originWidth / Config.widthPixels;
						int heightSample = originHeight / Config.heightPixels;
						sample = Math.max(widthSample, heightSample);
					}
					option.inSampleSize = sample;
					option.inJustDecodeBounds = false;
					bm = BitmapFactory.decodeFile(filePath, option);
				} else {
					bm = BitmapFactory.decodeFile(filePath);
				}
			} catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                this.finish();
            } catch (Exception e) {
                e.printStackTrace();
                this.finish();
            }
			// A failed decode shows a toast, but image.a is still called with the null bitmap.
			if(bm ==null) {
				Toast.makeText(getApplicationContext(),
						R.string.error_can_t_load_photo,
						Toast.LENGTH_SHORT).show();
            }
			image.a(bm);
        }
        if (null != dataBean) {
            // Uses the thread pool rather than the default serial executor, so this download is
            // not queued behind other AsyncTasks.
            new LoadOnlineImageTask(this,this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Uri.parse(dataBean.WallpaperUri));
        }

        image.b();
        // Starts with the same size the scroll_type branch of CropTypeListener passes, because the
        // group's listener is attached only after this call.
        image.a(Config.widthPixels * 2, Config.heightPixels);
        image.c();

        group = (RadioGroup) findViewById(R.id.croppertype);
		group.setOnCheckedChangeListener(listener);
		Button btn =(Button) findViewById(R.id.wallpaperset);
		btn.setOnClickListener(setWallpaperListener);
		backView.setOnClickListener(backListener);
        backTextView.setOnClickListener(backListener);
        freshView.setOnClickListener(freshListener);
    }
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setDisplayShowHomeEnabled(false);
		}
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the bitmap decoded from the Uri is recycled here; the save thread recycles its own
		// scaled copy.
		if (null != bm && !bm.isRecycled()) {
			bm.recycle();
			bm = null;
		}

        System.gc();
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up button behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
	/**
	 * Scales proportionally so the height equals Config.heightPixels, e.g. 2000x1000 on a
	 * 1920-pixel-high screen gives scale 0.52 and 3840x1920; a null bitmap returns null.
	 */
	public static Bitmap adjust(Bitmap bitmap) {
		if (null == bitmap) {
			return null;
		}
		float scale = bitmap.getHeight() * 1f / Config.heightPixels;
		Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap,
				(int) (bitmap.getWidth() / scale),
				(int) (bitmap.getHeight() / scale), false);
		return newBitmap;
	}

    // Writes the bitmap as the wallpaper file and as its thumbnail in the thumb folder
    public static void saveImage(Bitmap bm, WallapaperDataBeans dataBean) throws IOException{
        FileOutputStream wallpaperStream = null;
        FileOutputStream thumbStream = null;
        File thumbDir = new File(WallpaperUtil.Path+"thumb/");
        if (!thumbDir.exists()) {
            thumbDir.mkdirs();
        }
        File dir = new File(WallpaperUtil.Path);
        if (!dir.exists()) {
            dir.mkdir();
        }
        String fileNameWallpaper= dataBean.WallpaperName+".jpg";
        String fileNameThumb= dataBean.WallpaperName+".png";
        File fWallpaper = new File(dir, fileNameWallpaper);
        File fThumb = new File(thumbDir, fileNameThumb);
        // Names that resolve outside either folder, such as ones containing "../", are rejected
        // before any file is opened.
        if (!isInsideDir(dir, fWallpaper) || !isInsideDir(thumbDir, fThumb)) {
            throw new IOException("Invalid wallpaper name: " + dataBean.WallpaperName);
        }

        try {
            wallpaperStream = new FileOutputStream(fWallpaper);
            thumbStream =  new FileOutputStream(fThumb);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, wallpaperStream);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, thumbStream);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Both streams are closed whether writing succeeded or not; either may still be null
            // if opening failed.
            IOUtil.close(thumbStream);
            IOUtil.close(wallpaperStream);
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links, and the trailing separator keeps a sibling
     * such as "wallpaper2" from passing as inside "wallpaper".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

	/**
	 * Returns true only when a new file was copied; a null Uri, an unresolved path or an already
	 * stored name all return false.
	 */
	public static boolean saveWallpaper(Context context,Uri uri) {
		if (null != uri) {
			String path;
			if(TextUtils.equals("Xiaomi",Build.BRAND)){
				path = MiPictureHelper.getPath(context, uri);

			}else {
				path = WallpaperUtil.getFilePathForUri(context, uri);
			}
			if(path != null) {
				int index = path.lastIndexOf("/");
				int point = path.lastIndexOf(".");
				// This also covers a dot in a directory name, such as "/x.y/photo", where the last
				// dot comes before the last slash.
				if (point < index) {
					// No extension: the whole name is kept.
					point = path.length();
				}
				// Both substrings keep the leading slash, so "/sdcard/DCIM/a.jpg" gives name "/a"
				// and fileName "/a.jpg".
				String name = path.substring(index, point);
				String fileName = path.substring(index);
				if (!WallpaperUtil.exists(fileName)) {
					// The thumbnail is decoded from the original path before the copy, then
					// written as name plus ".png".
					Bitmap bm = WallpaperUtil.getBitmapThumbForFileName(path);
					WallpaperUtil.copyWallpaper(context, uri, fileName);
					WallpaperUtil.createWallpaperThumb(bm,name + ".png");
					return true;
				}
			}
		}
		return false;
	}
	@Override
	protected void onPause() {
		super.onPause();
		b.a( this );
	}

	@Override
	protected void onResume() {
		super.onResume();
		b.b( this );
	}

}
