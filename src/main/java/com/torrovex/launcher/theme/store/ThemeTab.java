/*
 * Horizontal strip of ThemeTabItem views: each addTab call appends one item with a fixed width
 * taken from resources, and setCurrentTab marks one item selected.
 */
package com.torrovex.launcher.theme.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.launcher.oreo.R;

public class ThemeTab extends LinearLayout {

    private Context mContext;

    public ThemeTab(Context context) {
        super(context);
        mContext = context;
        setOrientation(HORIZONTAL);
    }

    public ThemeTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOrientation(HORIZONTAL);
    }

    /**
     * The id is handed to the item, but placement follows call order, so ids should match the
     * order in which tabs are added.
     */
    public final void addTab(int id, String name, View.OnClickListener l) {
        ThemeTabItem item = new ThemeTabItem(mContext, id, name);
        item.setOnClickListener(l);
        LayoutParams lp = new LayoutParams(getResources()
                .getDimensionPixelOffset(R.dimen.theme_indicator_width),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(item, lp);
    }

    /**
     * Selects by child index, not by each item's id, and deselects every other child; an
     * out-of-range id deselects all of them.
     */
    public final void setCurrentTab(int id) {
        View child;
        for (int i = 0; i < this.getChildCount(); i++) {
            child = this.getChildAt(i);
            if (i == id) {
                child.setSelected(true);
            } else {
                child.setSelected(false);
            }
        }
    }

}
