/*
 * One tab label with an underline image beneath it: ThemeTab creates it with an id and a name, and
 * setSelected restyles the text and shows or hides the line.
 */
package com.torrovex.launcher.theme.store;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.launcher.oreo.R;

public class ThemeTabItem extends FrameLayout {

    private Context mContext;
    private int mId;
    private String mTabName;
    private TextView mTextView;
    private ImageView mImageView;

    public ThemeTabItem(Context context, int id, String name) {
        super(context);
        mContext = context;
        mId = id;
        mTabName = name;
        init();
    }

    /**
     * Items created from layout attributes get no name or id, so their text is empty and getId
     * returns 0.
     */
    public ThemeTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ThemeTabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.theme_tab_item, this, true);
        mTextView = (TextView) findViewById(R.id.textview);
        mTextView.setText(mTabName);
        mImageView = (ImageView) findViewById(R.id.imageview);
    }

    /**
     * Clears any earlier filter before multiplying the background by the colour, so tints do not
     * stack across selection changes.
     */
    private static void setIconColor(ImageView view, int color) {
        Drawable d = view.getBackground();
        d.clearColorFilter();
        d.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Returns the tab id given to the constructor, not an id set through setId or layout.
     */
    @Override
    public int getId() {
        return mId;
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            // A selected tab shows opaque white text and a white-tinted, visible line.
            int textColor = Color.WHITE;
            mTextView.setTextColor(textColor);
            mTextView.setTextSize(14);
            mImageView.setVisibility(View.VISIBLE);
            mImageView.setBackgroundResource(R.drawable.tab_item_line);
            setIconColor(mImageView, textColor);
        } else {
            // 0xb3ffffff is white at alpha 0xb3, about 70 percent; the line is hidden, so its tint
            // does not show.
            mTextView.setTextColor(0xb3ffffff);
            mTextView.setTextSize(14);
            mImageView.setBackgroundResource(R.drawable.tab_item_line);
            mImageView.setVisibility(View.GONE);
            setIconColor(mImageView, 0xd7d7d7);
        }
    }

}
