/*
 * Shows online wallpapers in a grid, built from the config string WallpaperUtil returns. The list
 * and adapter are created on the first onStart only, and update refills the same list and notifies
 * the adapter. A click passes the clicked view's tag as a Serializable extra to
 * WallpaperSetActivity, and onDestroy clears the list and recycles the adapter.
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
import android.widget.GridView;

import com.launcher.oreo.R;
import com.torrovex.launcher.theme.store.util.WallpaperUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WallpaperOnLineView extends TabView implements AdapterView.OnItemClickListener{
	private List mWallpaperDataList;
	/**
	 * Gates adapter creation so that only the first onStart builds it.
	 */
	private boolean isFirstShow = true;
	private Context mContext;
	private GridView mThemeGridvView;
	private WallpaperListAdapter mThemeListAdapter;
	
	public WallpaperOnLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}

	public WallpaperOnLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}
	
	private void init() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		inflater.inflate(R.layout.play_wallpaper_online_view, this,true);
	}
	
	private void initWallpaperData() {
		// The same list instance is reused so that the adapter, which received it in onStart, sees
		// later refills.
		if (mWallpaperDataList != null) {
			mWallpaperDataList.clear();
		} else {
			mWallpaperDataList = new ArrayList();
		}
		String data = WallpaperUtil.getOnLineWallpaperConfig();
		// A null or empty config leaves the list empty.
		if (data == null || data.length() == 0)
			return; 
		// Fills the cleared list, which an adapter made before holds.
		mWallpaperDataList.addAll(WallpaperUtil.getOnLineWallpaperUri(data));
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mThemeGridvView = ((GridView) findViewById(R.id.photo_grid));
		mThemeGridvView.setOnItemClickListener(this);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		isFirstShow = false;
		// Relies on onStart having run, since both the list and the adapter are first set there.
		mWallpaperDataList.clear();
		mThemeListAdapter.recycle();
	}
	
	@Override
	public void onItemClick(AdapterView adapterView, View view, int pos, long id) {
		Intent itent = new Intent(getContext(), WallpaperSetActivity.class);
        // The cast requires the clicked view's tag to be Serializable.
        itent.putExtra("wallpaper_data",(Serializable) view.getTag());
        ((Activity)getContext()).startActivityForResult(itent, 1);
	}
	
	@Override
	public final void onStart() {
		super.onStart();
		if (isFirstShow) {
			initWallpaperData();
			if (mThemeListAdapter != null) {
				mThemeListAdapter.recycle();
			}
			mThemeListAdapter = new WallpaperListAdapter(mContext, mWallpaperDataList);
			mThemeGridvView.setAdapter(mThemeListAdapter);
			isFirstShow = false;
		}
	}
	
	@Override
	public final void update(boolean isForce) {
		// isForce is not used; every call reloads the config and notifies the adapter, if one
		// exists.
		initWallpaperData();
		if(mThemeListAdapter!=null){
			mThemeListAdapter.notifyDataSetChanged();
		}
	}
}
