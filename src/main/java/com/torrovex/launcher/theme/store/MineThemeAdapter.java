package com.torrovex.launcher.theme.store;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.launcher.oreo.R;
import com.torrovex.launcher.theme.store.beans.ThemeDataBeans;
import com.torrovex.launcher.theme.store.config.Config;
import com.torrovex.launcher.util.BitmapUtil;
import com.torrovex.launcher.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Grid adapter for the theme list. It sizes each cell from the screen width and caches preview
 * bitmaps by theme package name.
 */
public final class MineThemeAdapter extends BaseAdapter {
    /**
     * Preview drawable names, tried in this order when a theme package does not name its own
     * preview.
     */
    public static final String[] THEME_PREVIEW_NAME = new String[] { "theme_preview1", "theme_preview", "preview", "preview1", "themepreview" };
    private boolean isThemeOnline = false;
    private Context mContext;
    protected LayoutInflater mInflater;
    private List mThemeDataList;
    /**
     * Maps a package name to a one-element Bitmap array. A null slot means the preview is not
     * loaded yet, or the last load failed.
     */
    private HashMap mBitmaps;
    private Resources mResources;
    private int heightSize;
    private int widthSize;
    private int wallpaperColumn;

    public MineThemeAdapter(final Context mContext, final List mThemeDataList) {
        this.mContext = mContext;
        if (ThemeTabActivity.isSmallPhone) {
            this.mResources = this.mContext.getResources();
        }
        this.mBitmaps = new HashMap();
        this.mThemeDataList = mThemeDataList;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.wallpaperColumn = this.mContext.getResources().getInteger(R.integer.theme_grid_columns_latest);
        // The row has columns + 1 gaps of 14dp, and each cell is 1.78 times as tall as it is wide.
        // For example, at 1080px width, 3 columns and density 3: (1080 - 4*14*3) / 3 = 304 wide,
        // and 304 * 1.78 = 541 tall.
        this.widthSize = (int)((Config.widthPixels - (this.wallpaperColumn + 1) * 14 * Config.density) / this.wallpaperColumn);
        this.heightSize = (int)(this.widthSize * 1.78f);
    }

    /**
     * Keyed by the file path, apart from getBitmapByPkg's package-name slots. If decoding fails,
     * the file is deleted so later binds fall through to the other preview sources.
     */
    private Bitmap getBitmapByFilePath(final int n, final String s) {
        Bitmap[] array = (Bitmap[]) this.mBitmaps.get(s);
        if (array == null) {
            array = new Bitmap[1];
            this.mBitmaps.put(s, array);
        }
        if (array[0] == null) {
            array[0] = BitmapUtil.getBitmap(s, this.widthSize, this.heightSize);
            if (array[0] == null) {
                try {
                    new File(s).delete();
                } catch (final Exception ex) {}
            }
        }
        return array[0];
    }

    private Bitmap getBitmapByPkg(final String s) {
        Bitmap[] value = (Bitmap[])this.mBitmaps.get(s);
        Context mContext;
        if (value == null) {
            if (this.mThemeDataList == null) {
                return null;
            }
            try {
                // Flag 2 is Context.CONTEXT_IGNORE_SECURITY. If the package is not installed, the
                // preview is looked up in this app's own resources.
                mContext = this.mContext.createPackageContext(s, 2);
            } catch (final PackageManager.NameNotFoundException ex) {
                mContext = this.mContext;
            }
            if (mContext == null) {
                return null;
            }
            value = new Bitmap[1];
            this.mBitmaps.put(s, value);
        } else {
            mContext = null;
        }
        // A slot left empty by an earlier failed load has no context here and stays empty.
        if (value[0] == null && mContext != null) {
            final Resources resources = mContext.getResources();
            final Resources resources2 = mContext.getResources();
            // A theme may declare a string resource called theme_preview1 that holds the name of
            // its preview drawable. That name is checked before the fixed list.
            final int identifier = resources2.getIdentifier("theme_preview1", "string", mContext.getPackageName());
            int identifier2 = 0;
            if (identifier > 0) {
                identifier2 = resources2.getIdentifier(resources2.getString(identifier), "drawable", mContext.getPackageName());
            }
            if (identifier2 == 0) {
                // Fall back to the first known preview drawable name found in the theme package
                for (int n = 0; n < MineThemeAdapter.THEME_PREVIEW_NAME.length; n++) {
                    identifier2 = resources2.getIdentifier(MineThemeAdapter.THEME_PREVIEW_NAME[n], "drawable", mContext.getPackageName());
                    if (identifier2 > 0) {
                        break;
                    }
                }
            }
            value[0] = BitmapUtil.decodeSampledBitmapFromResource(resources, identifier2, this.widthSize, this.heightSize);
        }
        return value[0];
    }

    @Override
    public final int getCount() {
        int size;
        if (this.mThemeDataList != null) {
            size = this.mThemeDataList.size();
        }
        else {
            size = 0;
        }
        return size;
    }

    @Override
    public final Object getItem(final int n) {
        return this.mThemeDataList.get(n);
    }

    @Override
    public final long getItemId(final int n) {
        return n;
    }

    @Override
    public final View getView(final int n, View inflate, final ViewGroup viewGroup) {
        if (inflate == null) {
            inflate = this.mInflater.inflate(R.layout.mine_theme_view_item, viewGroup, false);
        }
        final ThemeDataBeans themeDataBeans = (ThemeDataBeans)this.mThemeDataList.get(n);
        final ImageView imageView = (ImageView)inflate.findViewById(R.id.mine_theme_pic);
        // Sizes are set on every bind because recycled rows come from the same layout, and the
        // apply overlay must cover the image exactly.
        final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = this.widthSize;
        layoutParams.height = this.heightSize;
        imageView.setLayoutParams(layoutParams);
        final TextView textView = (TextView)inflate.findViewById(R.id.mine_theme_name);
        final RelativeLayout relativeLayout = (RelativeLayout)inflate.findViewById(R.id.ic_mine_apply);
        final ViewGroup.LayoutParams layoutParams2 = relativeLayout.getLayoutParams();
        layoutParams2.width = this.widthSize;
        layoutParams2.height = this.heightSize;
        relativeLayout.setLayoutParams(layoutParams2);
        try {
            if (!themeDataBeans.mIsNewStyleTheme) {
                final Bitmap bitmapByPkg = this.getBitmapByPkg(themeDataBeans.mThemePackageName);
                if (bitmapByPkg != null) {
                    imageView.setImageBitmap(bitmapByPkg);
                } else {
                    imageView.setImageResource(R.color.default_list_background_color);
                }
            }
            // For old-style themes, a preview file on disk replaces the package preview set just
            // above.
            if (FileUtil.isExistsFile(themeDataBeans.mImgFilePath) && !themeDataBeans.mIsNewStyleTheme) {
                try {
                    final Bitmap bitmapByFilePath = this.getBitmapByFilePath(n, themeDataBeans.mImgFilePath);
                    if (bitmapByFilePath == null) {
                        imageView.setImageResource(R.color.default_list_background_color);
                        FileUtil.deleteFile(themeDataBeans.mImgFilePath);
                    }
                    else {
                        imageView.setImageDrawable(new BitmapDrawable(bitmapByFilePath));
                    }
                }
                catch (final OutOfMemoryError outOfMemoryError) {
                    // On out-of-memory, the row shows the placeholder color instead of failing the
                    // whole list.
                    System.gc();
                    imageView.setImageResource(R.color.default_list_background_color);
                }
            }
            else if (themeDataBeans.mImgUrl != null) {
                final RequestCreator requestCreator = Picasso.with(this.mContext).load(themeDataBeans.mImgUrl).placeholder(R.color.default_list_background_color);
                if (!this.isThemeOnline) {
                    requestCreator.priority(Picasso.Priority.HIGH);
                }
                else {
                    requestCreator.priority(Picasso.Priority.LOW);
                }
                requestCreator.into(imageView);
            }
            else {
                // Built-in themes with no file or URL use drawables bundled in this app. Any other
                // package name sets no image in this branch.
                switch (themeDataBeans.mThemePackageName) {
                    case "com.oro.launcher.Native": {
                        final int identifier = this.mContext.getResources().getIdentifier("theme_preview_native", "drawable", this.mContext.getPackageName());
                        Picasso.with(this.mContext).load(identifier).placeholder(R.color.default_list_background_color).into(imageView);
                        break;
                    }
                    case "com.oro.launcher.o": {
                        final int identifier = this.mContext.getResources().getIdentifier("theme_preview_android_o", "drawable", this.mContext.getPackageName());
                        Picasso.with(this.mContext).load(identifier).placeholder(R.color.default_list_background_color).into(imageView);
                        break;
                    }
                    case "com.oro.launcher.o.s8": {
                        final int identifier = this.mContext.getResources().getIdentifier("theme_preview_android_s8", "drawable", this.mContext.getPackageName());
                        Picasso.with(this.mContext).load(identifier).placeholder(R.color.default_list_background_color).into(imageView);
                        break;
                    }
                    case "com.oro.launcher.o.s8_no_unity": {
                        final int identifier = this.mContext.getResources().getIdentifier("theme_preview_android_s8_no_unity", "drawable", this.mContext.getPackageName());
                        Picasso.with(this.mContext).load(identifier).placeholder(R.color.default_list_background_color).into(imageView);
                        break;
                    }
                    case "com.oro.launcher.o.square": {
                        final int identifier = this.mContext.getResources().getIdentifier("theme_preview_android_square", "drawable", this.mContext.getPackageName());
                        Picasso.with(this.mContext).load(identifier).placeholder(R.color.default_list_background_color).into(imageView);
                        break;
                    }
                    case "com.oro.launcher.o.round": {
                        final int identifier = this.mContext.getResources().getIdentifier("theme_preview_android_o_round", "drawable", this.mContext.getPackageName());
                        Picasso.with(this.mContext).load(identifier).placeholder(R.color.default_list_background_color).into(imageView);
                        break;
                    }
                    case "com.oro.launcher.o.teardrop": {
                        final int identifier = this.mContext.getResources().getIdentifier("theme_preview_android_o_teardrop", "drawable", this.mContext.getPackageName());
                        Picasso.with(this.mContext).load(identifier).placeholder(R.color.default_list_background_color).into(imageView);
                        break;
                    }
                    case "com.oro.launcher.o.ios": {
                        final int identifier = this.mContext.getResources().getIdentifier("theme_preview_android_ios", "drawable", this.mContext.getPackageName());
                        Picasso.with(this.mContext).load(identifier).placeholder(R.color.default_list_background_color).into(imageView);
                        break;
                    }
                }
            }
        }
        catch (final OutOfMemoryError outOfMemoryError2) {
            System.gc();
            imageView.setImageResource(R.color.default_list_background_color);
        }
        catch (final Exception ex) {
            imageView.setImageResource(R.color.default_list_background_color);
        }
        textView.setText(themeDataBeans.mThemeName);
        inflate.setTag(themeDataBeans.mThemePackageName);
        // The overlay marks only the applied theme.
        if (themeDataBeans.mIsApply) {
            relativeLayout.setVisibility(View.VISIBLE);
        }
        else {
            relativeLayout.setVisibility(View.GONE);
        }
        return inflate;
    }

    /**
     * This clears the context, the inflater and the list, so the adapter cannot bind rows
     * afterwards. A second call would throw on the null list.
     */
    public final void recycle() {
        this.mContext = null;
        this.mInflater = null;
        final Iterator<ThemeDataBeans> iterator = this.mThemeDataList.iterator();
        while (iterator.hasNext()) {
            iterator.next().recycle();
        }
        this.mThemeDataList.clear();
        this.mThemeDataList = null;
    }
}
