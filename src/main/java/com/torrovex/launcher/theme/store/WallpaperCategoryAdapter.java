/*
 * Builds the grid items for wallpaper categories by pairing each drawable id in ids with a
 * readable label taken from that drawable's resource entry name. The constructor works out the
 * cell height from screen width, column count and density, then fills categoryNames before any
 * view is asked for. getView inflates an item layout only when no recycled view is given, binds
 * the picture and label, and stores the label as the view's tag so a click handler can read it
 * back.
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

public final class WallpaperCategoryAdapter extends BaseAdapter {

    public int[] ids = {
            R.drawable.wallpaper_categories_scenery,
            R.drawable.wallpaper_categories_animal,
            R.drawable.wallpaper_categories_plants,
            R.drawable.wallpaper_categories_people,
            R.drawable.wallpaper_categories_still_life,
            R.drawable.wallpaper_categories_sports,
            R.drawable.wallpaper_categories_city,
            R.drawable.wallpaper_categories_galaxies,
            R.drawable.wallpaper_categories_food,
            R.drawable.wallpaper_categories_dreamworld,
            R.drawable.wallpaper_categories_cartoon,
            R.drawable.wallpaper_categories_love,
            R.drawable.wallpaper_categories_arts,
            R.drawable.wallpaper_categories_simplicity,
            R.drawable.wallpaper_categories_car,
            R.drawable.wallpaper_categories_technology,
            R.drawable.wallpaper_categories_festival,
            R.drawable.wallpaper_categories_others
    };

    protected LayoutInflater mInflater;
    private Context mContext;
    private String mResourceName;

    /**
     * Parallel to ids: categoryNames[i] is the label for ids[i], filled once by toUp.
     */
    public String[] categoryNames = new String[ids.length];
    private String mName;
    private String[] mSplit;
    private int wallpaperColumn;
    private int widthSize, heightSize;


    /**
     * Upper-cases the first character only when it is an ASCII lowercase letter (codes 97 to 122)
     * by subtracting 32, so "still" becomes "Still". The string must be non-empty because cs[0] is
     * read without a length check.
     */
    private static String captureName(String name) {
        char[] cs = name.toCharArray();
        if (cs[0] >= 97 && cs[0] <= 122){
            cs[0] -= 32;
        }
        return String.valueOf(cs);
    }

    /**
     * For each id, strips the prefix from the full resource name and title-cases the rest. For
     * example, "com.launcher.oreo:drawable/wallpaper_categories_still_life" becomes "still_life",
     * which splits into "Still " and "Life " and gives "Still Life " with a trailing space. A
     * single word such as "car" gives "Car". mResourceName, mName and mSplit are reused scratch
     * fields on every pass.
     */
    private void toUp(Context context) {
        for (int i = 0; i < ids.length; i++) {
            mResourceName = context.getResources().getResourceName(ids[i]);
            // replaceAll reads the prefix as a regex, so each '.' in it matches any character.
            mName = mResourceName.replaceAll("com.launcher.oreo:drawable/wallpaper_categories_","");
            if (mName.contains("_")) {
                mSplit = mName.split("_");
                for (int j = 0; j < mSplit.length; j++) {
                    mSplit[j] = captureName(mSplit[j]) + " ";
                    categoryNames[i] += mSplit[j];
                }
                // the array slot starts as null, so the concatenation above begins with "null"
                categoryNames[i] = categoryNames[i].replace("null","");
            } else {
                categoryNames[i] = captureName(mName);
            }
        }
    }

    public WallpaperCategoryAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        wallpaperColumn = mContext.getResources().getInteger(
                R.integer.theme_gire_wallpaper_column);
        // The screen width, minus (columns + 1) gaps of 14 density units, is split evenly across
        // the columns. For example, 1080 px at density 3 with 3 columns gives (1080 - 4*14*3) / 3
        // = 304.
        widthSize = (int) ((Config.widthPixels - (wallpaperColumn + 1) * 14 * Config.density) / wallpaperColumn);
        // The cell is 87% as tall as it is wide, so 304 gives 264 after truncation.
        heightSize = (int) (widthSize * 0.87f);
        // Names must exist before the first getView, which reads categoryNames.
        toUp(context);
    }

    @Override
    public int getCount() {
        return ids != null ? ids.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the drawable resource id, boxed, rather than the label.
        return ids[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.wallpaper_category_view_item, parent, false);
            // The height is applied only to newly inflated rows, and recycled views keep it.
            convertView.getLayoutParams().height = heightSize;
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.wallpaper_category_pic);
        TextView textView = (TextView) convertView.findViewById(R.id.wallpaper_category_name);
        imageView.setImageResource(ids[position]);
        textView.setText(categoryNames[position]);
        // The label tag is what WallpaperCategoryView sends on to the per-category screen.
        convertView.setTag(categoryNames[position]);
        return convertView;
    }

}
