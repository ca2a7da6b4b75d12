/*
 * Loads one wallpaper thumbnail off the main thread. doInBackground passes the uri string to
 * WpaperConfigService.saveBitmap with the adapter's context. onPostExecute puts the returned
 * bitmap into whichever ImageView was last attached through setImageView.
 */
package com.torrovex.launcher.theme.store;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.torrovex.launcher.theme.store.config.WpaperConfigService;

import java.lang.ref.WeakReference;

/**
 * 异步加载壁纸缩略图的任务；
 * 使用弱引用持有ImageView；
 */
public final class LoadImageAsyncTask extends AsyncTask {
    final WallpaperListAdapter adapter;
    /**
     * Weak so that a pending task does not keep a reused cell alive; null means the result is
     * dropped.
     */
    private WeakReference imageView;

    public LoadImageAsyncTask(WallpaperListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    /**
     * 在后台线程中根据uri获取并保存缩略图；
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        // Only the first parameter is read, because the adapter executes with a single-element
        // String array.
        String uri = ((String[]) params)[0];
        return WpaperConfigService.saveBitmap(adapter.mContext, Uri.parse(uri));
    }

    /**
     * 执行后台任务运行结果处理时被回调，也是在主线程中执行；
     * 这里主要是对后台任务运行结果bitmap进行处理；
     */
    @Override
    protected final void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        if (imageView != null && imageView.get() != null) {
            ((ImageView) imageView.get()).setImageBitmap(bitmap);
        }
    }

    public final void setImageView(ImageView view) {
        if (view == null) {
            imageView = null;
        } else {
            imageView = new WeakReference(view);
        }
    }
}
