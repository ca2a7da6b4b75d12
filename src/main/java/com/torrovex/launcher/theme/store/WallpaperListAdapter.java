/*
 * Supplies cells for the wallpaper thumbnail grid. Each image comes from an in-memory cache keyed
 * by thumbnail uri. Failing that, it comes from a thumbnail file when WallpaperUtil reports one
 * exists, or else from a LoadImageAsyncTask that fetches it by uri, with a placeholder drawable
 * shown meanwhile or on failure. The constructor derives cell size from screen width, column count
 * and density. Only thumbnails decoded from disk enter the cache; bitmaps delivered by the async
 * task are set on the view only.
 */
package com.torrovex.launcher.theme.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.launcher.oreo.R;
import com.torrovex.launcher.theme.store.beans.WallapaperDataBeans;
import com.torrovex.launcher.theme.store.config.Config;
import com.torrovex.launcher.theme.store.util.WallpaperUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 *	@describe 组装壁纸gridView的Adapter
 */
public final class WallpaperListAdapter extends BaseAdapter
{

	protected LayoutInflater mInflater;
	private List mThemeDataList;
	Context mContext;

	public static final String[] THEME_PREVIEW_NAME = new String[] {
			"theme_preview1", "theme_preview", "preview", "preview1",
			"themepreview" };

	private int wallpaperColumn;
	private int widthSize;
	private int heightSize;
	private HashMap mBitmaps;

	public WallpaperListAdapter(Context context, List dataList)
	{
		mContext = context;
		// The thumbnails used last are kept, up to 22.
		mBitmaps = new LinkedHashMap(16, 0.75f, true) {
			protected boolean removeEldestEntry(Map.Entry eldest) {
				return size() > 22;
			}
		};
		mThemeDataList = dataList;
		wallpaperColumn = mContext.getResources().getInteger(
				R.integer.theme_gire_wallpaper_column);
		// Each cell is the screen width minus (columns + 1) gaps of 10 dp, divided by the column
		// count. With 1080 px, density 3 and 3 columns this gives (1080 - 120) / 3 = 320 px wide,
		// and the height below is 256.
		widthSize = (int) ((Config.widthPixels - ((
				wallpaperColumn + 1)
				* 10 * Config.density)) / wallpaperColumn);
		heightSize = (int) (widthSize * 0.8F);
		mInflater = (LayoutInflater) mContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final int getCount()
	{
		return mThemeDataList != null ? mThemeDataList.size() : 0;
	}

	@Override
	public final Object getItem(int paramInt)
	{
		return (WallapaperDataBeans) mThemeDataList.get(paramInt);
	}

	@Override
	public final long getItemId(int paramInt)
	{
		return paramInt;
	}

	@Override
	public final View getView(int paramInt, View conView, ViewGroup parent)
	{
		if (conView == null)
		{
			conView = mInflater.inflate(R.layout.play_wallpaper_item, parent, false);
			// The height is set only when a view is inflated; recycled views keep theirs.
			conView.getLayoutParams().height = heightSize;
		}
		WallapaperDataBeans wallpaperData = (WallapaperDataBeans) mThemeDataList.get(paramInt);
		ImageView mImageView = (ImageView) conView.findViewById(R.id.wallpaperitem);
		try
		{
			Bitmap mBitmap = (Bitmap) mBitmaps.get(wallpaperData.WallpaperThumbUri);
			// The ImageView tag holds the task started for this cell's previous position.
			// Cancelling and detaching it keeps a late result from painting the wrong thumbnail
			// into a reused cell.
			LoadImageAsyncTask mLoadImageAsyncTask = (LoadImageAsyncTask) mImageView.getTag();
			if (mLoadImageAsyncTask != null)
			{
				mLoadImageAsyncTask.cancel(true);
				mLoadImageAsyncTask.setImageView(null);
				mImageView.setImageResource(R.drawable.ic_images);
			}
			// Sources are tried in order: cache, then thumbnail file, then the uri through a task,
			// then the placeholder.
			if (mBitmap == null)
			{
				if (WallpaperUtil.NetWallpaperThumbExists(wallpaperData.WallpaperThumbPath))
				{
					try {
						Bitmap thumbBitmap = getBitmapByFilePath(paramInt, wallpaperData.WallpaperThumbPath);
						if (thumbBitmap == null) {
                            mImageView.setImageResource(R.drawable.ic_images);
                        } else {
                            mImageView.setImageBitmap(thumbBitmap);
                        }
					} catch (OutOfMemoryError e) {
						// On running out of memory while decoding, it asks for a collection and
						// shows the placeholder as a background instead of an image.
						System.gc();
						mImageView.setImageDrawable(null);
						mImageView.setBackgroundResource(R.drawable.ic_images);
					}
				} else {
					if (wallpaperData.WallpaperThumbUri != null)
					{
						mImageView.setImageResource(R.drawable.ic_images);
						// A new task is made on each bind because an AsyncTask instance can be
						// executed only once.
						mLoadImageAsyncTask = new LoadImageAsyncTask(this);
						mLoadImageAsyncTask.setImageView(mImageView);
						mLoadImageAsyncTask.execute(new String[] { wallpaperData.WallpaperThumbUri });
						// The task is stored on the view so the next bind of this cell can cancel
						// it.
						mImageView.setTag(mLoadImageAsyncTask);
					} else {
						mImageView.setImageDrawable(null);
						mImageView.setBackgroundResource(R.drawable.ic_images);
					}
				}
			} else {
				mImageView.setImageBitmap(mBitmap);
			}
		} catch (OutOfMemoryError e) {
			System.gc();
			mImageView.setBackgroundResource(R.drawable.ic_images);
		} catch (Exception e) {
			mImageView.setBackgroundResource(R.drawable.ic_images);
		}
		// The row's root view is tagged with the bean, separately from the ImageView tag that
		// holds the task.
		conView.setTag(wallpaperData);
		return conView;
	}

	private Bitmap getBitmapByFilePath(int position, String filePath)
	{
		Bitmap bitmap = null;
		// The cache key is the thumbnail uri while the file is read from its path, so a bitmap
		// decoded here is found again by the cache lookup in getView.
		String thumbUri = ((WallapaperDataBeans) mThemeDataList.get(position)).WallpaperThumbUri;
		bitmap = (Bitmap) mBitmaps.get(thumbUri);
		if (bitmap == null)
		{
			bitmap = BitmapFactory.decodeFile(filePath);
			if (bitmap == null)
			{
				// undecodable thumbnail file is removed
				try
				{
					// Errors from deleting are ignored, and null is still returned, so the caller
					// shows the placeholder.
					new File(filePath).delete();
				} catch (Exception e) {
				}
			}
			else
				mBitmaps.put(thumbUri, bitmap);
		}
		return bitmap;
	}

	public final void recycle()
	{
		// Each bean is released and the list is dropped, so getCount returns 0 afterwards. The
		// bitmap cache is left as it is.
		mInflater = null;
		for (Iterator iterator = mThemeDataList.iterator(); iterator.hasNext();)
			((WallapaperDataBeans) iterator.next()).recycle();

		mThemeDataList.clear();
		mThemeDataList = null;
	}

}
