/*
 * Builds the latest-wallpaper list with two rows per category: an even position shows the category
 * name, and the following odd position shows a GridView of that category's wallpapers through a
 * new WallpaperLatestAdapter. The category map passed in is keyed by CategoryIndex with
 * CategoryName values. Rows count down from the map size, so the highest index comes first.
 * WallpaperLatestView shares the list and map objects, refilling them in place before it notifies
 * this adapter.
 */
package com.torrovex.launcher.theme.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.launcher.oreo.R;
import com.torrovex.launcher.theme.store.beans.WallapaperDataBeans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 *	@describe 组装最新壁纸listview list
 */
public final class WallpaperLatestListAdapter extends BaseAdapter
{

	protected LayoutInflater mInflater;
	private List mThemeDataList;
	private HashMap mIntegerStringHashMap;
	private Context mContext;
	public static final String[] THEME_PREVIEW_NAME = new String[] {
			"theme_preview1", "theme_preview", "preview", "preview1",
			"themepreview" };

	public WallpaperLatestListAdapter(Context context, List dataList, HashMap hashMap)
	{
		mContext = context;
		mThemeDataList = dataList;
		mIntegerStringHashMap = hashMap;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public final int getCount()
	{
		// The count depends only on the number of categories: three categories give six rows,
		// however many wallpapers there are.
		if (mThemeDataList != null && mIntegerStringHashMap != null)
			return mIntegerStringHashMap.size() * 2;
		else
			return 0;
	}

	@Override
	public final Object getItem(int paramInt)
	{
		// The row position indexes the wallpaper list directly, not a category.
		return (WallapaperDataBeans) mThemeDataList.get(paramInt);
	}

	@Override
	public final long getItemId(int paramInt)
	{
		return paramInt;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// Two layouts alternate by row parity, and a recycled view is kept only when its id
			// matches the one expected for this row kind; otherwise a fresh view is inflated.
			if (position % 2 == 0) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.wallpaper_latest_view_item_category, parent, false);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.wallpaper_latest_view, parent, false);
            }
		} else
		{
			if (position % 2 == 0) {
                if (convertView.getId() != R.id.wallpaper_item_category_name) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.wallpaper_latest_view_item_category, parent, false);
                }
            } else {
                if(convertView.getId() != R.id.wallpaper_item_grid) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.wallpaper_latest_view, parent, false);
                }
            }
		}
		// The row maps to category key size - position/2. With three categories, rows 0 and 1 use
		// key 3, rows 2 and 3 use key 2, and rows 4 and 5 use key 1, so lookups hit only when keys
		// run from 1 to size.
		if (position % 2 == 0) {
            // category name row
            ((TextView) convertView.findViewById(R.id.wallpaperitem)).setText((CharSequence) mIntegerStringHashMap.get(Integer.valueOf(mIntegerStringHashMap.size() - position / 2)));
        } else {
            // wallpaper grid of the category
            List categoryData = new ArrayList();
            for (int i = 0; i < mThemeDataList.size(); i++) {
                // Wallpapers with a null CategoryName are left out even when their index matches.
                if (((WallapaperDataBeans) mThemeDataList.get(i)).CategoryName != null && ((WallapaperDataBeans) mThemeDataList.get(i)).CategoryIndex == mIntegerStringHashMap.size() - position / 2) {
                    categoryData.add(mThemeDataList.get(i));
                }
            }
            // A new grid adapter is built on every bind of a grid row.
            WallpaperLatestAdapter wallpaperLatestAdapter = new WallpaperLatestAdapter(mContext, categoryData);
            ((GridView) convertView.findViewById(R.id.photo_grid)).setAdapter(wallpaperLatestAdapter);
        }

		return convertView;
	}

	/**
	 * After this the adapter holds no list and getCount returns 0. The list cleared here is the
	 * same object the owning view passed in, so that view's list is emptied too.
	 */
	public final void recycle()
	{
		mInflater = null;
		for (Iterator iterator = mThemeDataList.iterator(); iterator
				.hasNext();)
		{
			((WallapaperDataBeans) iterator.next()).recycle();
		}
		mThemeDataList.clear();
		mThemeDataList = null;
	}
}
