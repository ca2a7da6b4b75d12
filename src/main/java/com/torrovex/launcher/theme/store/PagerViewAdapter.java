/*
 * PagerAdapter over a fixed list of page views. Each page object is the View itself: it is added
 * to the ViewPager when instantiated and removed when destroyed, and isViewFromObject matches by
 * identity. Saving state stores nothing and restoring does nothing.
 */
package com.torrovex.launcher.theme.store;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class PagerViewAdapter extends PagerAdapter {
	List list = new ArrayList();

	public PagerViewAdapter(ArrayList arraylist) {
		list = arraylist;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) list.get(position));
	}

	
	@Override
	public final int getCount() {
		return list.size();
	}

	/**
	 * Uses the View-typed overload and returns the same View it adds, which the identity test in
	 * isViewFromObject relies on.
	 */
	public final Object instantiateItem(View container, int position) {
		((ViewPager) container).addView((View) list.get(position));
		return list.get(position);
	}

	@Override
	public final boolean isViewFromObject(View container, Object object) {
		return container == object;
	}

	@Override
	public final void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public final Parcelable saveState() {
		return null;
	}

	public final void startUpdate(View container) {
	}
}
