/*
 * Supplies the cells of the latest-wallpapers grid, each showing the item's thumbnail with a
 * placeholder until it is ready. A thumbnail comes from an in-memory LruCache keyed by thumbnail
 * URI, else from the thumbnail file on disk, else from a download by LoadImageAsyncTask, which the
 * cell's ImageView holds as its tag so a reused cell cancels a stale download. Each cell gets its
 * own click listener that opens WallpaperSetActivity for its bean through the hosting Activity, so
 * the context passed in must be an Activity. Cell height derives from screen width, column count
 * and density.
 */
package com.torrovex.launcher.theme.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.launcher.oreo.R;
import com.torrovex.launcher.theme.store.beans.WallapaperDataBeans;
import com.torrovex.launcher.theme.store.config.Config;
import com.torrovex.launcher.theme.store.config.WpaperConfigService;
import com.torrovex.launcher.theme.store.util.LogUtil;
import com.torrovex.launcher.theme.store.util.WallpaperUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public final class WallpaperLatestAdapter extends BaseAdapter {

    Context mContext;

    /**
     * Keyed by thumbnail URI, shared by getView and getBitmapByFilePath; without a sizeOf override
     * the limit counts bitmaps, not bytes.
     */
    private LruCache mBitmaps;

    /**
     * Not copied; the caller's list is read directly on every getCount and getView.
     */
    private List mThemeDataList;

    public static final String[] THEME_PREVIEW_NAME = {"theme_preview1", "theme_preview", "preview",
        "preview1", "themepreview"};
    
    private int wallpaperColumn;

    private int widthSize;

    private int heightSize;

    protected LayoutInflater mInflater;

    public WallpaperLatestAdapter(Context context, List themeDataList) {
        this.mContext = context;
        // Keeps up to 12 thumbnails in memory.
        this.mBitmaps = new LruCache(12);
        this.mThemeDataList = themeDataList;
        this.wallpaperColumn = this.mContext.getResources().getInteger(R.integer.theme_gire_wallpaper_column);
        // Width is the screen width minus (columns + 1) gaps of 14 dp, split across the columns:
        // 1080 px, density 3, 3 columns gives (1080 - 4*14*3) / 3 = 304.
        this.widthSize = (int) (((Config.widthPixels - (wallpaperColumn + 1) * 14
                * Config.density)) / wallpaperColumn);
        // For the 304 px example the height is (int) 264.48 = 264.
        this.heightSize = (int) (widthSize * 0.87f);
        this.mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the cached bitmap for the item's thumbnail URI, or decodes the file and caches it;
     * on a failed decode the file is deleted and null returned, and an item without a URI is
     * decoded on each call.
     */
    private Bitmap getBitmapByFilePath(int position, String filePath) {
        Bitmap bitmap = null;
        WallapaperDataBeans data = (WallapaperDataBeans) this.mThemeDataList.get(position);
        String requestPath = data.WallpaperThumbUri;
        if (requestPath != null) {
        bitmap = (Bitmap) this.mBitmaps.get(requestPath);
        }

        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(filePath);
            if (bitmap == null) {
                try {
                    // Deletion errors are ignored; the caller shows the placeholder for the null
                    // result.
                    new File(filePath).delete();
                } catch (Exception localException) {
                }
                return null;
            }
            if (requestPath != null) {
                this.mBitmaps.put(requestPath, bitmap);
            }
        }
        return bitmap;
    }

    @Override
    public final int getCount() {
        // A null list yields an empty grid rather than an exception.
        return (this.mThemeDataList != null ? this.mThemeDataList.size() : 0);
    }

    @Override
    public final Object getItem(int position) {
        return (WallapaperDataBeans) this.mThemeDataList.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Positions act as ids, so they are not stable across list changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.wallpaper_latest_view_item, parent, false);
            // Height is set only when a cell is inflated; reused cells keep it, and heightSize
            // never changes after construction.
            convertView.getLayoutParams().height = heightSize;
        }
        final WallapaperDataBeans data = (WallapaperDataBeans) this.mThemeDataList
                .get(position);
        // Logs each bind with its position, full wallpaper URI and category index.
        LogUtil.showLog(position+"//"+data.WallpaperUri+"//"+data.CategoryIndex);
        ImageView wallpaperPreview = (ImageView) convertView.findViewById(R.id.wallpaperitem);
        try {
            Bitmap bitmap = null;
            if (data.WallpaperThumbUri != null) {
                bitmap = (Bitmap) this.mBitmaps.get(data.WallpaperThumbUri);
            }
            // The tag holds the download started when this ImageView last showed an item;
            // cancelling and detaching it keeps an old image off a cell now showing another item.
            LoadImageAsyncTask task = (LoadImageAsyncTask) wallpaperPreview.getTag();
            if (task != null) {
                task.cancel(true);
                task.setImageView(null);
                wallpaperPreview.setImageResource(R.drawable.ic_images);
            }
            if (bitmap == null) {
                // Not in the memory cache: decode the thumbnail file if it
                // exists, otherwise download it.
                if (WallpaperUtil.NetWallpaperThumbExists(data.WallpaperThumbPath) == true) {
                    try {
                        bitmap = getBitmapByFilePath(position,data.WallpaperThumbPath);
                        if (bitmap == null) {
                            wallpaperPreview.setImageResource(R.drawable.ic_images);
                        } else {
                            wallpaperPreview.setImageBitmap(bitmap);
                        }
                    } catch(OutOfMemoryError e){
                        // On running out of memory while decoding, a collection is requested and
                        // the placeholder shown as background.
                        System.gc();
                        wallpaperPreview.setBackgroundResource(R.drawable.ic_images);
                    }
                } else {
                    // Without a URI there is nothing to download, so only the placeholder
                    // background is shown.
                    if (data.WallpaperThumbUri != null) {
                        wallpaperPreview.setImageResource(R.drawable.ic_images);
                        task = new LoadImageAsyncTask();
                        task.setImageView(wallpaperPreview);
                        task.execute(data.WallpaperThumbUri);
                        // Kept on the ImageView so a later getView for this reused cell can cancel
                        // it.
                        wallpaperPreview.setTag(task);
                    } else {
                        wallpaperPreview.setImageDrawable(null);
                        wallpaperPreview.setBackgroundResource(R.drawable.ic_images);
                    }
                }
                
            } else {
                wallpaperPreview.setImageBitmap(bitmap);
            }
            
        } catch(OutOfMemoryError e) {
            System.gc();
            wallpaperPreview.setBackgroundResource(R.drawable.ic_images);
        } catch(Exception e) {
            wallpaperPreview.setBackgroundResource(R.drawable.ic_images);
        }
        convertView.setTag(data);
        // A new listener on each bind captures this position's final bean, so a reused cell opens
        // the item it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The result returns to the hosting Activity under request code 1, which is why
                // mContext is cast to Activity.
                Intent it = new Intent(mContext, WallpaperSetActivity.class);
                it.putExtra("wallpaper_data", data);
                ((Activity) mContext).startActivityForResult(it, 1);
            }
        });

        return convertView;
    }

    /**
     * Downloads one thumbnail through WpaperConfigService.saveBitmap off the main thread and shows
     * it on the attached ImageView.
     */
    public final class LoadImageAsyncTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Weak so a pending download does not keep the cell alive; null after getView detaches the
         * task.
         */
        private WeakReference<ImageView> imageView;

        @Override
        protected final Bitmap doInBackground(String... params) {
            return WpaperConfigService.saveBitmap(mContext, Uri.parse(params[0]));
        }

        @Override
        protected final void onPostExecute(final Bitmap bitmap) {
            // The view may have been detached or collected while the download ran.
            if ((imageView != null) && (imageView.get() != null)) {
                imageView.get().setImageBitmap(bitmap);
            }
        }

        public final void setImageView(ImageView imageView) {
            if (imageView == null) {
                this.imageView = null;
            } else {
                this.imageView = new WeakReference<ImageView>(imageView);
            }
        }
    }
}
