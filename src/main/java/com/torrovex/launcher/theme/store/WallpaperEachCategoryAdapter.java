/*
 * Supplies the grid cells of one wallpaper category, each showing the item's thumbnail with a
 * placeholder until it is ready. A thumbnail comes from an in-memory LruCache keyed by the
 * thumbnail URI, else from decoding the thumbnail file on disk, else from a download by
 * LoadImageAsyncTask. Each cell's ImageView keeps its running task as its tag, so a recycled cell
 * cancels the old download before starting its own. Cell height derives from screen width, column
 * count and density, and each cell view is tagged with its bean for the activity's click handler.
 * recycle releases the beans, empties the list shared with the activity and clears the cache.
 */
package com.torrovex.launcher.theme.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.net.Uri;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.launcher.oreo.R;
import com.torrovex.launcher.theme.store.beans.WallapaperDataBeans;
import com.torrovex.launcher.theme.store.config.Config;
import com.torrovex.launcher.theme.store.config.WpaperConfigService;
import com.torrovex.launcher.theme.store.util.WallpaperUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

public final class WallpaperEachCategoryAdapter extends BaseAdapter {

    Context mContext;

    /**
     * Keyed by the thumbnail URI, not the file path, so getView and getBitmapByFilePath share
     * entries; with no sizeOf override the limit counts bitmaps, not bytes.
     */
    private LruCache mBitmaps;

    /**
     * The list owned by the activity, not a copy; the activity refills it in place and recycle
     * clears it.
     */
    private List mThemeDataList;

    public static final String[] THEME_PREVIEW_NAME = {"theme_preview1", "theme_preview", "preview",
        "preview1", "themepreview"};
    
    private int wallpaperColumn;

    private int widthSize;

    private int heightSize;

    protected LayoutInflater mInflater;

    public WallpaperEachCategoryAdapter(Context context, List themeDataList) {
        this.mContext = context;
        // Keeps up to 22 thumbnails in memory.
        this.mBitmaps = new LruCache(22);
        this.mThemeDataList = themeDataList;
        this.wallpaperColumn = this.mContext.getResources().getInteger(R.integer.theme_gire_wallpaper_column);
        // Cell width is the screen width minus (columns + 1) gaps of 10 dp, split across the
        // columns: 1080 px, density 3, 3 columns gives (1080 - 4*10*3) / 3 = 320.
        this.widthSize = (int) (((Config.widthPixels - (wallpaperColumn + 1) * 10
                * Config.density)) / wallpaperColumn);
        // For the 320 px example the height is (int) 278.4 = 278; the width only serves to derive
        // this height.
        this.heightSize = (int) (widthSize * 0.87f);
        this.mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the cached bitmap for the item's thumbnail URI or decodes the file and caches it; a
     * file that fails to decode is deleted and null returned, and an item without a URI is decoded
     * on every call because nothing keys the cache.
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
                    // Deletion failures are ignored; the null return already sends the caller to
                    // the placeholder.
                    new File(filePath).delete();
                } catch (Exception e) {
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
        // After recycle the list is null, so the grid reports no cells.
        return (this.mThemeDataList != null ? this.mThemeDataList.size() : 0);
    }

    @Override
    public final Object getItem(int position) {
        return (WallapaperDataBeans) this.mThemeDataList.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Positions serve as ids, so ids change whenever the list is refilled.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Both branches set the height so a reused cell also gets heightSize.
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.wallpaper_latest_view_item, parent, false);
            convertView.getLayoutParams().height = heightSize;
        } else {
            convertView.getLayoutParams().height = heightSize;
        }
        WallapaperDataBeans data = (WallapaperDataBeans) this.mThemeDataList
                .get(position);
        ImageView wallpaperPreview = (ImageView) convertView.findViewById(R.id.wallpaperitem);
        try {
            Bitmap bitmap = null;
            if (data.WallpaperThumbUri != null) {
                bitmap = (Bitmap) this.mBitmaps.get(data.WallpaperThumbUri);
            }
            // A cell reused for another item may still have a download running for its old item;
            // cancelling it and dropping its view reference keeps that image from landing on this
            // cell.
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
                        // the placeholder is shown as background.
                        System.gc();
                        wallpaperPreview.setBackgroundResource(R.drawable.ic_images);
                    }
                } else {
                    // Without a URI nothing can be downloaded, so the cell shows only the
                    // placeholder background.
                    if (data.WallpaperThumbUri != null) {
                        wallpaperPreview.setImageResource(R.drawable.ic_images);
                        task = new LoadImageAsyncTask();
                        task.setImageView(wallpaperPreview);
                        task.execute(data.WallpaperThumbUri);
                        // Stored on the ImageView so the next getView for this reused cell can
                        // find and cancel it.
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
        // The activity's onItemClick reads this bean from the tapped view.
        convertView.setTag(data);
        return convertView;
    }
    
    /**
     * Recycles every bean, then empties and drops the list, which is the activity's list too, and
     * evicts all cached bitmaps; afterwards getCount returns 0 and mInflater is null, so no cell
     * can be built.
     */
    public final void recycle() {
        mInflater = null;

        Iterator<WallapaperDataBeans> iterator = mThemeDataList.iterator();
        while (iterator.hasNext()) {
                WallapaperDataBeans data = iterator.next();
        data.recycle();
        }
        mThemeDataList.clear();
        mThemeDataList = null;
        if (mBitmaps !=null) {
            mBitmaps.evictAll();
        }
    }

    /**
     * Downloads one thumbnail through WpaperConfigService.saveBitmap on a background thread and
     * shows it on the attached ImageView.
     */
    public final class LoadImageAsyncTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Weak so a pending download does not keep a cell view alive; null once getView detaches
         * the task.
         */
        private WeakReference<ImageView> imageView;

        @Override
        protected final Bitmap doInBackground(String... params) {
            return WpaperConfigService.saveBitmap(mContext, Uri.parse(params[0]));
        }

        @Override
        protected final void onPostExecute(final Bitmap bitmap) {
            // The view may have been detached by getView or collected while the download ran.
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
