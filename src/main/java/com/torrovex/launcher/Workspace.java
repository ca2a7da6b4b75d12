package com.torrovex.launcher;

import android.app.WallpaperManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * The home screen's pages of app icons, laid out in a grid of rows by columns, page after page to
 * the right; a horizontal swipe turns the page.
 */
public class Workspace extends ViewGroup {
    public final WallpaperManager mWallpaperManager;
    int mRows = 4;
    int mColumns = 4;
    int mCurrentPage;
    private float mDownX;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWallpaperManager = WallpaperManager.getInstance(context);
    }

    public void setGrid(int rows, int columns) {
        mRows = rows;
        mColumns = columns;
        requestLayout();
    }

    int getPageCount() {
        return Math.max(1, (getChildCount() + mRows * mColumns - 1) / (mRows * mColumns));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width / mColumns, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height / mRows, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = (r - l) / mColumns;
        int cellHeight = (b - t) / mRows;
        for (int i = 0; i < getChildCount(); i++) {
            int page = i / (mRows * mColumns);
            int cell = i % (mRows * mColumns);
            int left = page * (r - l) + (cell % mColumns) * cellWidth;
            int top = (cell / mColumns) * cellHeight;
            getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
        }
        mCurrentPage = Math.min(mCurrentPage, getPageCount() - 1);
        scrollTo(mCurrentPage * (r - l), 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
        }
        return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - mDownX) > getWidth() / 8f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int page = mCurrentPage + (event.getX() < mDownX ? 1 : -1);
            mCurrentPage = Math.max(0, Math.min(getPageCount() - 1, page));
            scrollTo(mCurrentPage * getWidth(), 0);
        }
        return true;
    }
}
