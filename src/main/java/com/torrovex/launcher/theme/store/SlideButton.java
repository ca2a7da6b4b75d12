/*
 * Custom slider view that draws a background bitmap and, on top of it, a slider bitmap at a
 * horizontal offset. init reads both bitmaps and derives the allowed offset range and a centred
 * starting position. onTouchEvent moves the slider by each drag step, clamps it to the range,
 * redraws, and reports the new offset to an optional listener.
 */
package com.torrovex.launcher.theme.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.launcher.oreo.R;

public class SlideButton extends View {
    private Bitmap bgBitmap;
    float downX;
    private boolean isMoving;
    private boolean isOpen;
    private int mBgWidth;
    /**
     * Starting offset that centres the slider on the background.
     */
    private int mCenter;
    private OnXChangeListener mOnXChangeListener;
    private int mSlideWidth;
    private Bitmap slideBitmap;
    private int slideIconStartLeft;
    /**
     * Rightmost offset the slider can reach: background width minus slider width.
     */
    public int slideIconStartLeftMax;

    public interface OnXChangeListener {
        void onXChanged(int x);
    }

    public SlideButton(Context context) {
        super(context);
        this.slideIconStartLeft = 0;
        this.isMoving = false;
        this.isOpen = false;
        this.downX = 0.0f;
        Log.e("SlideButton", "构造方法");
        init();
    }

    public SlideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.slideIconStartLeft = 0;
        this.isMoving = false;
        this.isOpen = false;
        this.downX = 0.0f;
        Log.e("SlideButton", "构造方法--AttributeSet");
        init();
    }

    private void init() {
        // Both drawables are cast to BitmapDrawable, so the icons must be bitmap resources; the
        // widths below are the bitmaps' own pixel sizes.
        this.bgBitmap = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.icon_bg)).getBitmap();
        this.slideBitmap = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.icon_slide)).getBitmap();
        this.mBgWidth = this.bgBitmap.getWidth();
        this.mSlideWidth = this.slideBitmap.getWidth();
        // For a 200 px background and a 60 px slider the offset ranges over 0..140, and the centre
        // start is 100 - 30 = 70.
        this.slideIconStartLeftMax = this.mBgWidth - this.mSlideWidth;
        this.mCenter = (this.mBgWidth / 2) - (this.mSlideWidth / 2);
        this.slideIconStartLeft = this.mCenter;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    protected void onDraw(Canvas canvas) {
        Log.e("SlideButton", "onDraw");
        canvas.drawBitmap(this.bgBitmap, 0.0f, 0.0f, null);
        // Only the horizontal position varies; both bitmaps are drawn from the top edge.
        canvas.drawBitmap(this.slideBitmap, this.slideIconStartLeft, 0.0f, null);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.e("SlideButton", "onLayout");
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.e("SlideButton", "onMeasure");
        // The measure specs are ignored, so the view always takes the background bitmap's size.
        setMeasuredDimension(this.bgBitmap.getWidth(), this.bgBitmap.getHeight());
    }

    /**
     * Every event is consumed and triggers a redraw, so the view keeps receiving the rest of the
     * gesture after ACTION_DOWN.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.e("SlideButton", "ACTION_DOWN");
                this.downX = event.getX();
                this.isMoving = true;
                break;
            case MotionEvent.ACTION_UP:
                Log.e("SlideButton", "ACTION_UP");
                this.isMoving = false;
                break;
            case MotionEvent.ACTION_MOVE:
                Log.e("SlideButton", "ACTION_MOVE");
                float nowX = event.getX();
                float dx = nowX - this.downX;
                // downX moves to the current point on each event, so dx is the step since the last
                // event, not the distance since the press.
                this.downX = nowX;
                // The int cast truncates each step toward zero, so a 0.6 px step adds nothing; the
                // result is then clamped into 0..slideIconStartLeftMax.
                this.slideIconStartLeft = (int) (this.slideIconStartLeft + dx);
                if (this.slideIconStartLeft < 0) {
                    this.slideIconStartLeft = 0;
                } else if (this.slideIconStartLeft > this.slideIconStartLeftMax) {
                    this.slideIconStartLeft = this.slideIconStartLeftMax;
                }
                if (this.mOnXChangeListener != null) {
                    // The listener sees only clamped offsets, and only during moves, never on
                    // press or release.
                    this.mOnXChangeListener.onXChanged(this.slideIconStartLeft);
                    break;
                }
                break;
        }
        invalidate();
        return true;
    }

    public final void setOnToggleChangeListener(OnXChangeListener mOnToggleChangeListener) {
        this.mOnXChangeListener = mOnToggleChangeListener;
    }
}
