/*
 * ProgressBar that keeps the context it was built with in mContext; its onDraw and setProgress
 * overrides only call through to ProgressBar, so it draws and updates like the base class.
 */
package com.torrovex.launcher.theme.store;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MyProgressBar extends ProgressBar {
	Context mContext;

	public MyProgressBar(Context context) {
		super(context);
		mContext = context;
	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
	}
}
