// Stand-in for the outside cropper library: shows a bitmap with a crop window of a fixed aspect
// ratio that a drag moves, and returns the part of the bitmap under the window.
package com.torrovex.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    private Bitmap bitmap;
    private int aspectX = 1;
    private int aspectY = 1;
    private boolean fixedAspect;
    /** The crop window in bitmap pixels. */
    private final Rect window = new Rect();
    private final Paint framePaint = new Paint();
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.WHITE);
    }

    /** Shows a new bitmap; the crop window is laid anew on it. */
    public void a(Bitmap bitmap) {
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
        c();
    }

    /** Sets the aspect ratio of the crop window. */
    public void a(int aspectX, int aspectY) {
        if (aspectX > 0 && aspectY > 0) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
        }
        c();
    }

    /** Keeps the crop window at the set aspect ratio. */
    public void b() {
        fixedAspect = true;
    }

    /** Lays the crop window anew: the largest one of the aspect ratio, centred on the bitmap. */
    public void c() {
        if (bitmap == null) {
            window.setEmpty();
        } else if (!fixedAspect) {
            window.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        } else {
            int w = bitmap.getWidth();
            int h = (int) ((long) w * aspectY / aspectX);
            if (h > bitmap.getHeight()) {
                h = bitmap.getHeight();
                w = (int) ((long) h * aspectX / aspectY);
            }
            int left = (bitmap.getWidth() - w) / 2;
            int top = (bitmap.getHeight() - h) / 2;
            window.set(left, top, left + Math.max(w, 1), top + Math.max(h, 1));
        }
        invalidate();
    }

    /** The part of the bitmap under the crop window, or null with no bitmap. */
    public Bitmap a() {
        if (bitmap == null || window.isEmpty()) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, window.left, window.top, window.width(), window.height());
    }

    private Matrix toScreen() {
        Matrix m = new Matrix(getImageMatrix());
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        return m;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && !window.isEmpty()) {
            RectF frame = new RectF(window);
            toScreen().mapRect(frame);
            canvas.drawRect(frame, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float[] d = {event.getX() - lastX, event.getY() - lastY};
            Matrix inverse = new Matrix();
            toScreen().invert(inverse);
            inverse.mapVectors(d);
            int dx = Math.max(-window.left, Math.min((int) d[0], bitmap.getWidth() - window.right));
            int dy = Math.max(-window.top, Math.min((int) d[1], bitmap.getHeight() - window.bottom));
            window.offset(dx, dy);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
