/*
 * Hosts the latest-wallpaper tab. It inflates a list layout into itself, and on the first onStart
 * it reads the online wallpaper config through WallpaperUtil, keeps only the entries flagged
 * isLatest, builds a CategoryIndex-to-CategoryName map and hands both to a
 * WallpaperLatestListAdapter. update refills the same list and map in place and notifies the
 * adapter. onCreate must run before onStart because it looks up the ListView. The context must be
 * an Activity, since it is cast and may later be finished.
 */
package com.torrovex.launcher.theme.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.launcher.oreo.R;
import com.torrovex.launcher.theme.store.beans.WallapaperDataBeans;
import com.torrovex.launcher.theme.store.util.WallpaperUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class WallpaperLatestView extends TabView implements AdapterView.OnItemClickListener {
	/**
	 * Cast in every constructor, so a context that is not an Activity throws ClassCastException.
	 */
	private Activity mContext;
	private ListView mListView;
	private List mWallpaperDataList;
	private HashMap mCategoryHashMap;
	private WallpaperLatestListAdapter mWallpaperLatestListAdapter;
	private boolean isFirstShow = true;// 是否第一次运行

	public WallpaperLatestView(Context context) {
		super(context);
		mContext = (Activity) context;
		init();
	}

	public WallpaperLatestView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = (Activity) context;
		init();
	}

	public WallpaperLatestView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = (Activity) context;
		init();
	}

	/**
	 * The layout is attached to this view, which is what lets findViewById in onCreate find the
	 * list.
	 */
	private void init() {
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		mInflater.inflate(R.layout.wallpaper_latest_view_list, this, true);
	}

	/**
	 * 初始化最新壁纸数据
	 */
	private void initWallpaperData() {
		// The existing objects are cleared rather than replaced, because the adapter keeps
		// references to them.
		if (mWallpaperDataList != null) {
			mWallpaperDataList.clear();
		} else {
			mWallpaperDataList = new ArrayList();
		}
		if (mCategoryHashMap != null) {
			mCategoryHashMap.clear();
		} else {
			mCategoryHashMap = new HashMap();
		}

		String onlineWallpaperConfig = WallpaperUtil.getOnLineWallpaperConfig();
		// With no online config the list stays empty after the clear above. Otherwise the newly
		// parsed list fills it, so an adapter made before shows it.
		if (onlineWallpaperConfig != null && onlineWallpaperConfig.length() != 0) {
            mWallpaperDataList.addAll(WallpaperUtil.getOnLineWallpaperUri(onlineWallpaperConfig));
        }

		// Entries not marked latest are dropped: if ten entries are parsed and four are latest,
		// four remain.
		Iterator iterator = mWallpaperDataList.iterator();
        while (iterator.hasNext()) {
            if (!((WallapaperDataBeans) iterator.next()).isLatest) {
                iterator.remove();
            }
        }

		// A later entry with the same CategoryIndex overwrites the earlier name. The map size is
		// the number of distinct indices, and the adapter uses it to count rows.
		for (int i = 0; i < mWallpaperDataList.size(); i++) {
			mCategoryHashMap.put(((WallapaperDataBeans) mWallpaperDataList.get(i)).CategoryIndex, ((WallapaperDataBeans) mWallpaperDataList.get(i)).CategoryName);
		}
	}

	/**
	 * resultCode 为 -1 且 order 为 finish 时关闭当前 Activity
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result of -1 (RESULT_OK) is handled here. Any other code goes straight to super, and
		// an OK result with null data is not passed on at all.
		if (resultCode != -1) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
            if (data != null) {
                // An "order" extra equal to "finish" closes the hosting activity.
                if (data.getStringExtra("order") != null && data.getStringExtra("order").equals("finish")) {
                    mContext.finish();
                }
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
	}

	@Override
	public final void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		mListView = (ListView) findViewById(R.id.wallpaper_item_list);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// With the flag cleared, a later onStart does not rebuild the data or the adapter.
		isFirstShow = false;
		mWallpaperLatestListAdapter.recycle();
		mWallpaperDataList.clear();
		mCategoryHashMap.clear();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
        // An even position is a category-name row, and clicking it disables that row view.
        if (position % 2 == 0) {
            view.setClickable(false);
            view.setEnabled(false);
        }
	}

	@Override
	public final void onStart() {
		super.onStart();
		if (isFirstShow) {
			initWallpaperData();
			if (mWallpaperLatestListAdapter != null) {
                mWallpaperLatestListAdapter.recycle();
            }
			mWallpaperLatestListAdapter = new WallpaperLatestListAdapter(mContext, mWallpaperDataList, mCategoryHashMap);
			mListView.setAdapter(mWallpaperLatestListAdapter);
			// Later refreshes go through update rather than onStart.
			isFirstShow = false;
		}
	}

	@Override
	public final void update(boolean force) {
		// The force flag is not read, so every call reloads the data.
		initWallpaperData();
		if (mWallpaperLatestListAdapter != null) {
            // Notifying is enough because the adapter holds the same list and map that were just
            // refilled.
            mWallpaperLatestListAdapter.notifyDataSetChanged();
        }
	}
}
