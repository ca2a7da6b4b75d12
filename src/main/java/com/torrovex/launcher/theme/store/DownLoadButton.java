/*
 * A button that paints its own label and fill for three states set with setState. State 0 shows
 * the download text on the normal background. State 1 shows a progress fill sized by
 * setDownLoadProgress under a fixed "Downloading..." label. State 2 shows the completion text on
 * the complete background. Backgrounds and label color start from resource defaults that styled
 * attributes may override, and a click reports the current state to the registered listener so the
 * caller chooses the action.
 */
package com.torrovex.launcher.theme.store;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.launcher.oreo.R;

public class DownLoadButton extends AppCompatButton {
    /**
     * Null until set; while it is null a click does nothing.
     */
    OnDownLoadButtonClickListener onDownLoadButtonClickListener;
    /**
     * Holds 0, 1 or 2 as read by onDraw; any other value draws an empty label and changes no
     * background.
     */
    int curState = 0;
    private int textColor;
    private Drawable normalBackground;
    private Drawable downLoadBackground;
    private Drawable completeBackground;
    private Paint paint;
    /**
     * Download percentage, expected from 0 to 100; it is used only while the state is 1, and
     * drawing state 0 resets it to 0.
     */
    private int curPrecent = 0;

    public interface OnDownLoadButtonClickListener {
        void onClick(int state);
    }

    public DownLoadButton(Context context) {
        this(context, null);
    }

    public DownLoadButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownLoadButton(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                com.torrovex.launcher.R.styleable.DownLoadButton, defStyleAttr, 0);
        this.normalBackground = this.getResources().getDrawable(R.drawable.rect_normal_bg);
        this.downLoadBackground = this.getResources().getDrawable(R.drawable.rect_downloaded_bg);
        this.completeBackground = this.getResources().getDrawable(R.drawable.rect_complete_bg);
        this.textColor = getResources().getColor(R.color.color_white);

        int n = typedArray.getIndexCount();
        // Index i is a position in the DownLoadButton styleable. Attributes that are not set keep
        // the resource defaults loaded above.
        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 0:
                    this.normalBackground = typedArray.getDrawable(attr);
                    break;
                case 1:
                    this.downLoadBackground = typedArray.getDrawable(attr);
                    break;
                case 2:
                    this.completeBackground = typedArray.getDrawable(attr);
                    break;
                case 3:
                    this.textColor = typedArray.getColor(attr, getResources().getColor(R.color.color_white));
                    break;
                default:
                    break;
            }
        }
        // The inherited text is made transparent so only the label painted in onDraw shows; paint
        // copies the text size so both use the same metrics.
        this.setTextColor(getResources().getColor(R.color.color_transparent));
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setTextSize(this.getTextSize());
        this.paint.setColor(this.textColor);
        this.curState = 0;
        this.setGravity(Gravity.CENTER);

        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onDownLoadButtonClickListener != null) {
                    onDownLoadButtonClickListener.onClick(curState);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = "";
        switch (curState) {
            case 0:
                text = getResources().getString(R.string.download);
                this.curPrecent = 0;
                // Drawing state 0 clears progress, so going back to 0 and then to 1 starts the
                // fill from zero.
                this.setBackgroundDrawable(normalBackground);
                break;
            case 1:
                text = "Downloading...";
                // Fill width is the measured width times the percentage: a 200 px wide button at
                // 45 gives 200 * 0.45 = 90 px, covering x 0 to 90 at full height, drawn over
                // whatever background was last set.
                int mConditionWidth = (int) (this.getMeasuredWidth() * (this.curPrecent / 100.0D));
                Rect downloadRect = new Rect(0, 0, mConditionWidth, this.getMeasuredHeight());
                this.downLoadBackground.setBounds(downloadRect);
                this.downLoadBackground.draw(canvas);
                break;
            case 2:
                text = getResources().getString(R.string.download_complete);
                this.setBackgroundDrawable(completeBackground);
                break;
        }

        Rect textRect = new Rect();
        paint.getTextBounds(text, 0, text.length(), textRect);
        // The subtraction and halving happen in int before conversion to float, so an odd
        // difference drops half a pixel: width 200 and text 51 px wide give offsetX 74.
        float offsetX = (getMeasuredWidth() - textRect.width()) / 2;
        int thisHeight = getMeasuredHeight();
        // Putting the baseline at half of height plus text height roughly centers the text
        // vertically: height 48 and text height 16 put the baseline at 32.
        float offsetY = (thisHeight + textRect.height()) / 2;
        canvas.drawText(text, offsetX, offsetY, this.paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        Rect textRect = new Rect();
        // The completion string sets the wrap size whatever the current state, so the other labels
        // must fit inside that width.
        String text = getResources().getString(R.string.download_complete);

        paint.getTextBounds(text, 0, text.length(), textRect);//了为了计算文本的宽高

        int measureWidth, measureHeight;
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        if (widthMode == MeasureSpec.EXACTLY) {
            // EXACTLY keeps the given size; the padding lies inside it.
            measureWidth = widthSize;
        } else {
            // Modes other than EXACTLY size the button to the text width plus horizontal padding.
            measureWidth = textRect.width() + paddingLeft + paddingRight;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            measureHeight = heightSize;
        } else {
            measureHeight = textRect.height() + getPaddingTop() + getPaddingBottom();
        }

        setMeasuredDimension(measureWidth, measureHeight);
    }

    public final void setDownLoadProgress(int progress) {
        this.curPrecent = progress;
        // postInvalidate schedules the redraw on the UI thread, so progress may be reported from a
        // background thread.
        this.postInvalidate();
    }

    public final void setOnDownLoadButtonClickListener(
            OnDownLoadButtonClickListener onDownLoadButtonClickListener) {
        this.onDownLoadButtonClickListener = onDownLoadButtonClickListener;
    }

    /**
     * Only stores the state and requests a redraw; any background change happens in the next
     * onDraw.
     */
    public final void setState(int state) {
        this.curState = state;
        this.postInvalidate();
    }
}
