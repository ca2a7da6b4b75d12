/*
 * Binds theme cards for a grid, sized from Config's screen width and a column count, and draws
 * each card's preview from one of several sources chosen per item: a drawable inside the theme's
 * own package, a local image file, a remote URL through Picasso, or a built-in drawable picked by
 * package name. Decoded bitmaps for the package and file sources are kept in mBitmaps, keyed by
 * package name or file path, and reused on later binds. getView tries the sources in a fixed
 * order, so a later source replaces an earlier one. recycle drops the context, inflater and data
 * list, after which getCount reports zero.
 */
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

public final class MineThemeAdapter extends BaseAdapter {
    /**
     * Drawable names tried in order when the theme package has no "theme_preview1" string resource
     * naming its preview.
     */
    public static final String[] THEME_PREVIEW_NAME = new String[] { "theme_preview1", "theme_preview", "preview", "preview1", "themepreview" };
    private boolean isThemeOnline = false;
    private Context mContext;
    protected LayoutInflater mInflater;
    private List mThemeDataList;
    /**
     * Maps a package name or a file path to a one-element Bitmap array; the array lets the slot be
     * stored before the decode and filled or left empty afterwards.
     */
    private HashMap mBitmaps;
    private Resources mResources;
    private int heightSize;
    private int widthSize;
    /**
     * Read from resources so the card width follows the grid's column count.
     */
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
        // Screen width minus column+1 gaps of 14 units scaled by density, split across the
        // columns; with widthPixels 1080, density 3 and 3 columns, (1080 - 4*14*3)/3 = (1080 -
        // 168)/3 = 304.
        this.widthSize = (int)((Config.widthPixels - (this.wallpaperColumn + 1) * 14 * Config.density) / this.wallpaperColumn);
        // Tall cards of about 16:9; 304 * 1.78 = 541.12, truncated to 541.
        this.heightSize = (int)(this.widthSize * 1.78f);
    }

    /**
     * Keyed by the file path, apart from getBitmapByPkg's package-name slots. If decoding fails,
     * the file is deleted so later binds fall through to the other preview sources.
     */
    private Bitmap getBitmapByFilePath(final int position, final String filePath) {
        Bitmap[] bitmaps = (Bitmap[]) this.mBitmaps.get(filePath);
        if (bitmaps == null) {
            bitmaps = new Bitmap[1];
            this.mBitmaps.put(filePath, bitmaps);
        }
        // An empty slot is decoded again on each call, unlike getBitmapByPkg, which never retries
        // a cached empty slot.
        if (bitmaps[0] == null) {
            bitmaps[0] = BitmapUtil.getBitmap(filePath, this.widthSize, this.heightSize);
            if (bitmaps[0] == null) {
                try {
                    // Any failure while deleting is ignored; the caller still gets null.
                    new File(filePath).delete();
                } catch (final Exception ex) {}
            }
        }
        return bitmaps[0];
    }

    private Bitmap getBitmapByPkg(final String packageName) {
        // Only the first call for a package resolves a context and decodes; later calls return
        // whatever the slot holds.
        Bitmap[] bitmaps = (Bitmap[])this.mBitmaps.get(packageName);
        Context context;
        if (bitmaps == null) {
            // Returns without creating a slot, so a later call can still load the preview.
            if (this.mThemeDataList == null) {
                return null;
            }
            try {
                // If the package is not installed, the preview is looked up in this app's own
                // resources.
                context = this.mContext.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            } catch (final PackageManager.NameNotFoundException ex) {
                context = this.mContext;
            }
            if (context == null) {
                return null;
            }
            bitmaps = new Bitmap[1];
            // The slot is stored before the decode, so a failed decode leaves an empty slot that
            // later calls keep returning.
            this.mBitmaps.put(packageName, bitmaps);
        } else {
            context = null;
        }
        // A slot left empty by an earlier failed load has no context here and stays empty.
        if (bitmaps[0] == null && context != null) {
            final Resources resources = context.getResources();
            // First choice is a string resource named "theme_preview1" whose value names the
            // drawable; if that string holds, say, "preview_blue", the drawable "preview_blue" is
            // looked up.
            final int previewNameId = resources.getIdentifier("theme_preview1", "string", context.getPackageName());
            int previewId = 0;
            if (previewNameId > 0) {
                previewId = resources.getIdentifier(resources.getString(previewNameId), "drawable", context.getPackageName());
            }
            if (previewId == 0) {
                // Fall back to the first known preview drawable name found in the theme package
                for (int i = 0; i < MineThemeAdapter.THEME_PREVIEW_NAME.length; i++) {
                    previewId = resources.getIdentifier(MineThemeAdapter.THEME_PREVIEW_NAME[i], "drawable", context.getPackageName());
                    if (previewId > 0) {
                        break;
                    }
                }
            }
            // Decoded at the card size so the bitmap is no larger than the grid cell needs.
            bitmaps[0] = BitmapUtil.decodeSampledBitmapFromResource(resources, previewId, this.widthSize, this.heightSize);
        }
        return bitmaps[0];
    }

    @Override
    public final int getCount() {
        int size;
        // A null list, as after recycle, counts as zero rows.
        if (this.mThemeDataList != null) {
            size = this.mThemeDataList.size();
        }
        else {
            size = 0;
        }
        return size;
    }

    @Override
    public final Object getItem(final int position) {
        return this.mThemeDataList.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        // A recycled row keeps the previous item's image and overlay state, so the sizes and the
        // overlay's visibility are set again on every bind.
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.mine_theme_view_item, parent, false);
        }
        final ThemeDataBeans themeDataBeans = (ThemeDataBeans)this.mThemeDataList.get(position);
        final ImageView imageView = (ImageView)convertView.findViewById(R.id.mine_theme_pic);
        final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // The preview and the apply overlay take the same computed card size, so the overlay
        // covers the whole preview.
        layoutParams.width = this.widthSize;
        layoutParams.height = this.heightSize;
        imageView.setLayoutParams(layoutParams);
        final TextView textView = (TextView)convertView.findViewById(R.id.mine_theme_name);
        final RelativeLayout relativeLayout = (RelativeLayout)convertView.findViewById(R.id.ic_mine_apply);
        final ViewGroup.LayoutParams applyLayoutParams = relativeLayout.getLayoutParams();
        applyLayoutParams.width = this.widthSize;
        applyLayoutParams.height = this.heightSize;
        relativeLayout.setLayoutParams(applyLayoutParams);
        try {
            // Old-style themes first try the preview inside the theme package; the file, URL or
            // built-in branch below can then replace it.
            if (!themeDataBeans.mIsNewStyleTheme) {
                final Bitmap bitmapByPkg = this.getBitmapByPkg(themeDataBeans.mThemePackageName);
                if (bitmapByPkg != null) {
                    imageView.setImageBitmap(bitmapByPkg);
                } else {
                    imageView.setImageResource(R.color.default_list_background_color);
                }
            }
            // Local files are used only for old-style themes; a new-style theme goes straight to
            // the URL or built-in branch.
            if (FileUtil.isExistsFile(themeDataBeans.mImgFilePath) && !themeDataBeans.mIsNewStyleTheme) {
                try {
                    final Bitmap bitmapByFilePath = this.getBitmapByFilePath(position, themeDataBeans.mImgFilePath);
                    if (bitmapByFilePath == null) {
                        imageView.setImageResource(R.color.default_list_background_color);
                        // The file is deleted here as well as in getBitmapByFilePath, so the next
                        // bind no longer finds it and moves on to the URL or built-in branch.
                        FileUtil.deleteFile(themeDataBeans.mImgFilePath);
                    }
                    else {
                        imageView.setImageDrawable(new BitmapDrawable(bitmapByFilePath));
                    }
                }
                catch (final OutOfMemoryError outOfMemoryError) {
                    // An out-of-memory decode falls back to the placeholder colour instead of
                    // ending the bind.
                    System.gc();
                    imageView.setImageResource(R.color.default_list_background_color);
                }
            }
            else if (themeDataBeans.mImgUrl != null) {
                final RequestCreator requestCreator = Picasso.with(this.mContext).load(themeDataBeans.mImgUrl).placeholder(R.color.default_list_background_color);
                // Because isThemeOnline is false here, URL loads get high priority.
                if (!this.isThemeOnline) {
                    requestCreator.priority(Picasso.Priority.HIGH);
                }
                else {
                    requestCreator.priority(Picasso.Priority.LOW);
                }
                requestCreator.into(imageView);
            }
            else {
                // Switching on a null package name throws NullPointerException, which the outer
                // catch turns into the placeholder; a name matching no case leaves whatever image
                // the view already had.
                switch (themeDataBeans.mThemePackageName) {
                    case "com.oro.launcher.Native": {
                        // The built-in preview is looked up by drawable name in this app's own
                        // resources.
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
        catch (final OutOfMemoryError outOfMemoryError) {
            System.gc();
            imageView.setImageResource(R.color.default_list_background_color);
        }
        catch (final Exception ex) {
            imageView.setImageResource(R.color.default_list_background_color);
        }
        textView.setText(themeDataBeans.mThemeName);
        convertView.setTag(themeDataBeans.mThemePackageName);
        // The apply overlay is shown only on the theme marked as applied.
        if (themeDataBeans.mIsApply) {
            relativeLayout.setVisibility(View.VISIBLE);
        }
        else {
            relativeLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    public final void recycle() {
        this.mContext = null;
        this.mInflater = null;
        // Each bean's recycle runs before the list is emptied.
        final Iterator<ThemeDataBeans> iterator = this.mThemeDataList.iterator();
        while (iterator.hasNext()) {
            iterator.next().recycle();
        }
        // Empties the list object given to the constructor, so the caller's list is emptied too.
        this.mThemeDataList.clear();
        this.mThemeDataList = null;
    }
}
