/*
 * Shows a picture scaled to cover the view and panned sideways by an offset from 0 to 1. The
 * offset is stored so that each layout and each new drawable reapplies it through updateMatrix.
 * That needs a laid-out view and a drawable with a known size.
 */
package com.torrovex.launcher.theme.store;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The wallpaper preview: the picture fills the view's height, and updateMatrix pans across its
 * width.
 */
public class TransformSetImageView extends ImageView {
    /**
     * Starts centred and stays clamped to 0..1.
     */
    private float mOffset = 0.5f;

    public TransformSetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Pans to a place across the picture: 0 shows its left edge, 1 its right edge.
     */
    public void updateMatrix(float offset) {
        mOffset = Math.max(0f, Math.min(1f, offset));
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        // Before layout, or with a drawable of unknown width, nothing is set; onLayout or
        // setImageDrawable applies the stored offset later.
        if (drawable == null || width == 0 || height == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        // Covers the view on both axes. For a 1000x500 picture in a 400x800 view, scale is
        // max(1.6, 0.4) = 1.6, giving 1600x800. The extra width is 1200, so offset 0.5 shifts the
        // picture 600 left.
        float scale = Math.max(height / (float) drawable.getIntrinsicHeight(),
                width / (float) drawable.getIntrinsicWidth());
        float extra = drawable.getIntrinsicWidth() * scale - width;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Any vertical overflow is split evenly above and below.
        matrix.postTranslate(-extra * mOffset, (height - drawable.getIntrinsicHeight() * scale) / 2);
        setImageMatrix(matrix);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateMatrix(mOffset);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix(mOffset);
    }
}
