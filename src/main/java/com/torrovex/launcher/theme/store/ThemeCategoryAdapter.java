/*
 * Grid adapter for a fixed list of six theme category images. The constructor sizes cells from the
 * screen width and builds a display name for each image from its resource entry name. getView
 * binds the image and name and stores the name as the cell's tag.
 */
package com.torrovex.launcher.theme.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.launcher.oreo.R;
import com.torrovex.launcher.theme.store.config.Config;

public final class ThemeCategoryAdapter extends BaseAdapter {
    public int[] ids = {R.drawable.theme_categories_cool, R.drawable.theme_categories_cartoon, R.drawable.theme_categories_simple, R.drawable.theme_categories_fresh_and_natural, R.drawable.theme_categories_realism, R.drawable.theme_categories_more};
    /**
     * Filled by toUp in the constructor, holding one display name per entry of ids, in the same
     * order.
     */
    public String[] categoryNames = new String[this.ids.length];
    private Context mContext;
    private String mName;
    protected LayoutInflater mInflater;
    private String mResourceName;
    private String[] mSplit;
    private int wallpaperColumn;
    private int widthSize;
    private int heightSize;

    public ThemeCategoryAdapter(Context context) {
        this.mContext = context;
        this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.wallpaperColumn = this.mContext.getResources().getInteger(R.integer.theme_grid_columns_latest);
        // Cell width is the screen width minus 14 dp gutters around every column, split evenly.
        // For example, 1080 px, 3 columns and density 3 give (1080 - 4*14*3) / 3 = 304. Only the
        // derived height is applied to cells.
        this.widthSize = (int) ((Config.widthPixels - (this.wallpaperColumn + 1) * 14 * Config.density) / this.wallpaperColumn);
        // 304 * 1.45 = 440.8, which is truncated to 440.
        this.heightSize = (int) (this.widthSize * 1.45F);
        toUp(context);
    }

    /**
     * Upper-cases a leading ASCII lowercase letter by subtracting 32, the code of the space
     * character; any other first character is kept. An empty string fails on cs[0].
     */
    private static String captureName(String name) {
        char[] cs = name.toCharArray();
        if (cs[0] >= 'a' && cs[0] <= 'z') {
            cs[0] = (char) (cs[0] - ' ');
        }
        return String.valueOf(cs);
    }

    private void toUp(Context context) {
        for (int i = 0; i < this.ids.length; i++) {
            this.mResourceName = context.getResources().getResourceName(this.ids[i]);
            // getResourceName returns package:type/entry, so this strips the prefix down to a
            // suffix such as fresh_and_natural. The package is written out literally, so resources
            // under another package keep their full name. replaceAll treats the prefix as a regex,
            // in which the dots match any character.
            this.mName = this.mResourceName.replaceAll("com.launcher.oreo:drawable/theme_categories_", "");
            if (this.mName.contains("_")) {
                this.mSplit = this.mName.split("_");
                for (int j = 0; j < this.mSplit.length; j++) {
                    // Each word gets a trailing space, so fresh_and_natural becomes "Fresh And
                    // Natural " with a space at the end, while a single word such as cool becomes
                    // "Cool" with none.
                    this.mSplit[j] = captureName(this.mSplit[j]) + " ";
                    this.categoryNames[i] += this.mSplit[j];
                }
                // the entry starts out null, so the concatenation above prefixes "null"
                this.categoryNames[i] = this.categoryNames[i].replace("null", "");
            } else {
                this.categoryNames[i] = captureName(this.mName);
            }
        }
    }

    public final int getCount() {
        return this.ids != null ? this.ids.length : 0;
    }

    public final Object getItem(int position) {
        return Integer.valueOf(this.ids[position]);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View layout = convertView;
        if (layout == null) {
            layout = this.mInflater.inflate(R.layout.theme_category_view_item, parent, false);
            // The height is set only on newly inflated cells; recycled convertViews keep the
            // height they already have.
            layout.getLayoutParams().height = this.heightSize;
        }
        ((ImageView) layout.findViewById(R.id.theme_category_pic)).setImageResource(this.ids[position]);
        ((TextView) layout.findViewById(R.id.theme_category_name)).setText(this.categoryNames[position]);
        // The tag carries the display name that ThemeCategoryView sends when a cell is clicked.
        layout.setTag(this.categoryNames[position]);
        return layout;
    }
}
