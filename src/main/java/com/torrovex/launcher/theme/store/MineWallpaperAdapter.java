/*
 * Supplies the cells of a wallpaper grid. Cell 0 is a fixed picker cell, and each later cell shows
 * the thumbnail at list[position - 1] of the owning MineWallpaperView, loaded with Picasso at a
 * size computed once. getView reuses a recycled view only when its root id matches the layout the
 * position needs, and it tags each image cell so the view's long-press handler can find its files.
 */
package com.torrovex.launcher.theme.store;

import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.launcher.oreo.R;
import com.torrovex.launcher.theme.store.config.Config;

import java.io.File;

final class MineWallpaperAdapter extends BaseAdapter {
	int widthSize;
	int heightSize;
	int wallpaperColumn;
	final MineWallpaperView outer;
	
	MineWallpaperAdapter(MineWallpaperView outer) {
		super();
		this.outer = outer;
		Resources res = this.outer.getContext().getResources();
		wallpaperColumn = res.getInteger(R.integer.theme_gire_wallpaper_column);
		int widthPixels = Config.widthPixels;
		// Cell width is the screen width minus 14 dp of spacing for each of the columns + 1 gaps,
		// divided by the column count, and height is 0.87 of the width; for 1080 px, density 3 and
		// 3 columns: (1080 - 56*3)/3 = 304 wide and 264 high.
		int spaceWidth = (wallpaperColumn + 1) * 14;
		widthSize = (int) ((widthPixels - spaceWidth * Config.density) / wallpaperColumn);
		heightSize = (int) (widthSize * 0.87F);
	}

	private boolean setWallpaperItemView(View convertView, int position) {
		// Position 0 is the picker cell and has no thumbnail to bind.
		if (position == 0) {
			return false;
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.wallpaperitem);
		if (iv != null) {
			Picasso.with(outer.mContext).load(Uri.fromFile(new File((String)outer.list.get(position - 1)))).resize(widthSize, heightSize).centerCrop().placeholder(outer.mPlaceholderDrawable).into(iv);
			// The tag is the thumbnail name without ".png", from which the long-press delete
			// builds both the ".jpg" and ".png" names.
			convertView.setTag(new File((String)outer.list.get(position - 1)).getName().replace(".png", ""));
			return true;
		}
		return false;
	}

	@Override
	public int getCount() {
		// One extra cell for the picker at position 0, which is why thumbnails are read at
		// position - 1.
		return outer.list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		// The click listeners test this id against 0 to spot the picker cell.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			if (position == 0) {
				convertView = LayoutInflater.from(outer.mContext).inflate(R.layout.mine_wallpaper_view_item_position0, parent, false);
			} else {
				convertView = LayoutInflater.from(outer.mContext).inflate(R.layout.mine_wallpaper_view_item, parent, false);
			}

			LayoutParams lp = convertView.getLayoutParams();
			lp.height = heightSize;
		} else {
			if (position != 0) {
	            if (convertView.getId() != R.id.local_wallpaper_item) {
					convertView = LayoutInflater.from(outer.mContext).inflate(R.layout.mine_wallpaper_view_item, parent, false);
					LayoutParams lp = convertView.getLayoutParams();
					lp.height = heightSize;
				} 
			} else {
				if (convertView.getId() != R.id.local_wallpaper_choose_item) {
					convertView = LayoutInflater.from(outer.mContext).inflate(R.layout.mine_wallpaper_view_item_position0, parent, false);
					LayoutParams lp = convertView.getLayoutParams();
					lp.height = heightSize;
				} 
			}
		}
		// A non-zero cell whose view has no wallpaperitem image view is re-inflated from the image
		// layout and bound again.
		if (!setWallpaperItemView(convertView, position) && position != 0) {
			convertView = LayoutInflater.from(outer.mContext).inflate(R.layout.mine_wallpaper_view_item, parent, false);
			LayoutParams lp = convertView.getLayoutParams();
			lp.height = heightSize;
			setWallpaperItemView(convertView, position);
		}

		return convertView;
	}
}
