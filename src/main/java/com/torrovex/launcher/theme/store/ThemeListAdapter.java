/*
 * Adapter that turns a list of ThemeDataBeans into grid rows. Each row gets a name, new/hot
 * badges, an apply mark and a preview image. getView inflates one of two layouts, depending on
 * whether setSwitchTabTheme was called. It then chooses the image source: a bitmap from the
 * theme's package resources, a file on disk, a URL loaded by Picasso, or a built-in drawable.
 * Bitmaps from packages and files are kept in mBitmaps across getView calls. recycle tears the
 * adapter down, and it must not be used afterwards.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.launcher.oreo.R;
import com.torrovex.launcher.theme.store.beans.ThemeDataBeans;
import com.torrovex.launcher.util.BitmapUtil;
import com.torrovex.launcher.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Grid adapter for theme entries. Preview bitmaps are cached in one-slot arrays in mBitmaps, by
 * package name for package previews and by path for file previews.
 */
public final class ThemeListAdapter extends BaseAdapter {

    /**
     * Drawable names tried in this order for an external theme package; the first one found wins.
     */
    public static final String[] THEME_PREVIEW_NAME = new String[]{"theme_preview1", "theme_preview", "preview", "preview1", "themepreview"};
    private Context mContext;
    protected LayoutInflater mInflater;
    private List  mThemeDataList;
    /**
     * Set only when ThemeTabActivity.isSmallPhone was true at construction. getView reads it under
     * the same flag, so the flag must not turn true later.
     */
    private Resources  mResources;
    private HashMap mBitmaps;

    /**
     * Set only by setSwitchTabTheme. It selects the online row layout and low Picasso priority.
     * Call it before the first getView, because recycled rows keep the layout they were inflated
     * with.
     */
    private boolean isThemeOnline = false;

    public ThemeListAdapter(Context context, List themeDataList){
        mContext = context;
        if(ThemeTabActivity.isSmallPhone) {
            mResources = mContext.getResources();
        }
        mBitmaps = new HashMap();
        mThemeDataList = themeDataList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The cache slot is keyed by the path, apart from the package previews. A file that fails to
     * decode at 360x640 is deleted, and the slot stays null so the next call tries again.
     */
    private Bitmap getBitmapByFilePath(int position, String imagePath) {
        Bitmap[] bitmaps = (Bitmap[])mBitmaps.get(imagePath);
        if(bitmaps == null) {
            bitmaps = new Bitmap[1];
            mBitmaps.put(imagePath, bitmaps);
        }
        if(bitmaps[0] == null) {
            bitmaps[0] = BitmapUtil.getBitmap(imagePath, 360, 640);
            if(bitmaps[0] == null) {
                try {
                    (new File(imagePath)).delete();
                }catch (Exception e){
                }
            }
        }
        return bitmaps[0];
    }

    /**
     * The context is resolved only on a call that finds no slot. If the package is not installed,
     * NameNotFoundException falls back to this adapter's own context, so the launcher's own
     * resources are searched. When the list is null it returns null and caches nothing.
     */
    private Bitmap getBitmapByPkg(String pkgName) {
        Context context = null;
        Resources r = null;
        int previewIdx = 0;
        Bitmap[] bs = (Bitmap[])mBitmaps.get(pkgName);
        if(bs == null) {
            if (mThemeDataList != null) {
                try {
                    // CONTEXT_IGNORE_SECURITY lets this read the resources of another installed
                    // package.
                    context = mContext.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);
                } catch (PackageManager.NameNotFoundException e) {
                    context = mContext;
                }

                if (context == null) {
                    return null;
                }

                bs = new Bitmap[1];
                mBitmaps.put(pkgName, bs);
            }else {
                Bitmap b = null;
                return b;
            }
        }

        // A slot left empty by an earlier failed load has no context here and stays empty.
        if(bs[0] == null && context != null) {
            r = context.getResources();
            String previewName1;
            // Built-in themes look up their drawable by name under the launcher's package name,
            // using the resources of whichever context was resolved.
            if(pkgName.equals("com.oro.launcher.Native")) {
                previewIdx = r.getIdentifier("theme_preview_native", "drawable", this.mContext.getPackageName());
            } else if(pkgName.equals("com.oro.launcher.o")) {
                previewIdx = r.getIdentifier("theme_preview_android_o", "drawable", this.mContext.getPackageName());
            } else if(pkgName.equals("com.oro.launcher.o.round")) {
                previewIdx = r.getIdentifier("theme_preview_android_o_round", "drawable", this.mContext.getPackageName());
            } else if(pkgName.equals("com.oro.launcher.o.teardrop")) {
                previewIdx = r.getIdentifier("theme_preview_android_o_teardrop", "drawable", this.mContext.getPackageName());
            } else if(pkgName.equals("com.oro.launcher.o.square")) {
                previewIdx = r.getIdentifier("theme_preview_android_square", "drawable", this.mContext.getPackageName());
            }else if(pkgName.equals("com.oro.launcher.o.ios")) {
                previewIdx = r.getIdentifier("theme_preview_android_ios", "drawable", this.mContext.getPackageName());
            }else if(pkgName.equals("com.oro.launcher.o.s8")) {
                previewIdx = r.getIdentifier("theme_preview_android_s8", "drawable", this.mContext.getPackageName());
            }else if(pkgName.equals("com.oro.launcher.o.s8_no_unity")) {
                previewIdx = r.getIdentifier("theme_preview_android_s8_no_unity", "drawable", this.mContext.getPackageName());
            }  else {
                // external theme: preview name from its "theme_preview1" string, else the known drawable names
                previewIdx = 0;
                Resources k = context.getResources();
                previewName1 = "theme_preview1";
                // Example: if the theme defines the string theme_preview1 = "shot", the drawable
                // "shot" is looked up. If the string or that drawable is missing,
                // THEME_PREVIEW_NAME is tried in order, so a theme with only "preview" is found on
                // the third try.
                int previewNameId = k.getIdentifier(previewName1, "string", context.getPackageName());
                if(previewNameId > 0) {
                    previewName1 = k.getString(previewNameId);
                    previewIdx = k.getIdentifier(previewName1, "drawable", context.getPackageName());
                }
                if(previewIdx == 0) {
                    for(int i = 0; i < THEME_PREVIEW_NAME.length; ++i) {
                        previewIdx = k.getIdentifier(THEME_PREVIEW_NAME[i], "drawable", context.getPackageName());
                        if(previewIdx > 0) {
                            break;
                        }
                    }
                }
            }
            // The decode is sampled against 360x640. The result is stored even when null, and a
            // stored null is not retried, because later calls have no context.
            bs[0] = BitmapUtil.decodeSampledBitmapFromResource(r, previewIdx, 360, 640);
        }
        return bs[0];
    }

    /**
     * Returns 0 once recycle has set the list to null.
     */
    public final int getCount(){
        if(mThemeDataList != null) {
            return mThemeDataList.size();
        }
        return 0;
    }

    public final Object getItem(int position){
        // No bounds check: an out-of-range position throws, and so does any call after recycle.
        return mThemeDataList.get(position);
    }

    public final long getItemId(int position){
        return (long)position;
    }

    public final View getView(int position, View convertView, ViewGroup parent){
        View view = convertView;
        // Only new rows are inflated and resized. Recycled rows keep the layout and image-zone
        // size they were created with.
        if (convertView == null) {
            if(isThemeOnline){
                view = mInflater.inflate(R.layout.theme_list_themeonline_item, parent, false);
                if(ThemeTabActivity.isSmallPhone){
                    FrameLayout imageZone = (FrameLayout) view.findViewById(R.id.image_zone);
                    ViewGroup.LayoutParams zoneParams = imageZone.getLayoutParams();
                    // mResources is non-null here only because the constructor tested the same
                    // flag.
                    zoneParams.width = mResources.getDimensionPixelSize(R.dimen.theme_list_themeonline_img_widget_small);
                    zoneParams.height = mResources.getDimensionPixelSize(R.dimen.theme_list_themeonline_img_height_small);
                    imageZone.setLayoutParams(zoneParams);
                }
            }else {
                view = mInflater.inflate(R.layout.theme_list_item, parent, false);
                if(ThemeTabActivity.isSmallPhone){
                    FrameLayout imageZone = (FrameLayout) view.findViewById(R.id.image_zone);
                    ViewGroup.LayoutParams zoneParams = imageZone.getLayoutParams();
                    zoneParams.width = mResources.getDimensionPixelSize(R.dimen.theme_list_img_widget_small);
                    zoneParams.height = mResources.getDimensionPixelSize(R.dimen.theme_list_img_height_small);
                    imageZone.setLayoutParams(zoneParams);
                }
            }
        }

        ThemeDataBeans themeBeans = (ThemeDataBeans) mThemeDataList.get(position);
        TextView themeName = (TextView) view.findViewById(R.id.theme_name);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
        ImageView applyImage = (ImageView) view.findViewById(R.id.apply_icon);

        try {
            // Image sources in order. An old-style theme first gets its package bitmap or the
            // placeholder. A preview file, if it exists, replaces that image, but only for
            // old-style themes. Otherwise a non-null URL goes to Picasso, even for old-style
            // themes, and the loaded image replaces the package bitmap. Otherwise a built-in
            // drawable is chosen by package name.
            if (!themeBeans.mIsNewStyleTheme) {
                Bitmap pkgBitmap = getBitmapByPkg(themeBeans.mThemePackageName);

                if (pkgBitmap != null) {
                    imageView.setImageBitmap(pkgBitmap);
                } else {
                    imageView.setImageResource(R.color.default_list_background_color);
                }
            }

            if (FileUtil.isExistsFile(themeBeans.mImgFilePath) && !themeBeans.mIsNewStyleTheme) {
                try {
                    Bitmap fileBitmap = getBitmapByFilePath(position, themeBeans.mImgFilePath);
                    if (fileBitmap == null) {
                        imageView.setBackgroundResource(R.color.default_list_background_color);
                        // getBitmapByFilePath has already tried to delete the file on a failed
                        // decode. This deletes it again through FileUtil.
                        FileUtil.deleteFile(themeBeans.mImgFilePath);
                    } else {
                        imageView.setImageDrawable(new BitmapDrawable(fileBitmap));
                    }
                } catch (OutOfMemoryError oom) {
                    // Asks for a collection and sets a background colour; any image already set on
                    // the view stays in place.
                    System.gc();
                    imageView.setBackgroundResource(R.color.default_list_background_color);
                }
            } else if (themeBeans.mImgUrl != null) {
                RequestCreator request = Picasso.with(mContext).load(themeBeans.mImgUrl).placeholder(R.color.default_list_background_color);
                // Rows on the local tab load at HIGH priority and rows on the online tab at LOW,
                // so local previews are fetched ahead of online ones.
                if (!this.isThemeOnline) {
                    request.priority(Picasso.Priority.HIGH);
                } else {
                    request.priority(Picasso.Priority.LOW);
                }
                request.into(imageView);
            } else {
                String pkgName1 = themeBeans.mThemePackageName;
                int identifier;
                // Built-in themes load their preview from the launcher's own drawables through
                // Picasso, by resource id.
                switch(pkgName1) {
                    case "com.oro.launcher.Native":
                        identifier = this.mContext.getResources().getIdentifier("theme_preview_native", "drawable", this.mContext.getPackageName());
                        Picasso.with(this.mContext).load(identifier).placeholder(R.color.default_list_background_color).into(imageView);
                        break;
                    case "com.oro.launcher.o":
                        identifier = this.mContext.getResources().getIdentifier("theme_preview_android_o", "drawable", this.mContext.getPackageName());
                        Picasso.with(this.mContext).load(identifier).placeholder(R.color.default_list_background_color).into(imageView);
                        break;
                    case "com.oro.launcher.o.round":
                        identifier = this.mContext.getResources().getIdentifier("theme_preview_android_o_round", "drawable", this.mContext.getPackageName());
                        Picasso.with(this.mContext).load(identifier).placeholder(R.color.default_list_background_color).into(imageView);
                        break;
                    case "com.oro.launcher.o.teardrop":
                        identifier = this.mContext.getResources().getIdentifier("theme_preview_android_o_teardrop", "drawable", this.mContext.getPackageName());
                        Picasso.with(this.mContext).load(identifier).placeholder(R.color.default_list_background_color).into(imageView);
                        break;
                    case "com.oro.launcher.o.square":
                        identifier = this.mContext.getResources().getIdentifier("theme_preview_android_square", "drawable", this.mContext.getPackageName());
                        Picasso.with(this.mContext).load(identifier).placeholder(R.color.default_list_background_color).into(imageView);
                        break;
                    case "com.oro.launcher.o.s8":
                        identifier = this.mContext.getResources().getIdentifier("theme_preview_android_s8", "drawable", this.mContext.getPackageName());
                        Picasso.with(this.mContext).load(identifier).placeholder(R.color.default_list_background_color).into(imageView);
                        break;
                    case "com.oro.launcher.o.s8_no_unity":
                        identifier = this.mContext.getResources().getIdentifier("theme_preview_android_s8_no_unity", "drawable", this.mContext.getPackageName());
                        Picasso.with(this.mContext).load(identifier).placeholder(R.color.default_list_background_color).into(imageView);
                        break;
                    case "com.oro.launcher.o.ios":
                        identifier = this.mContext.getResources().getIdentifier("theme_preview_android_ios", "drawable", this.mContext.getPackageName());
                        Picasso.with(this.mContext).load(identifier).placeholder(R.color.default_list_background_color).into(imageView);
                        break;
                    // Unknown packages get no image call here; an old-style theme got its package
                    // preview or the placeholder above.
                    default:
                        break;
                }
            }
        } catch (OutOfMemoryError oom) {
            System.gc();
            imageView.setBackgroundResource(R.color.default_list_background_color);
        } catch (Exception e) {
            imageView.setBackgroundResource(R.color.default_list_background_color);
        }

        themeName.setText(themeBeans.mThemeName);
        int newHot = themeBeans.mNewHotType;
        View newIcon = view.findViewById(R.id.new_icon);
        View hotIcon = view.findViewById(R.id.hot_icon);
        // Both badges are set on every call because recycled rows keep their old visibility. 1
        // shows new, 2 shows hot, and any other value hides both.
        switch(newHot) {
            case 2:
                newIcon.setVisibility(View.GONE);
                hotIcon.setVisibility(View.VISIBLE);
                break;
            case 1:
                newIcon.setVisibility(View.VISIBLE);
                hotIcon.setVisibility(View.GONE);
                break;
            default:
                newIcon.setVisibility(View.GONE);
                hotIcon.setVisibility(View.GONE);
        }

        view.setTag(themeBeans.mThemePackageName);

        // Set both ways for the same reason: a recycled row may still show the mark of the theme
        // it held before.
        if (themeBeans.mIsApply) {
            applyImage.setVisibility(View.VISIBLE);
            applyImage.setImageResource(R.drawable.theme_apply_icon);
        } else {
            applyImage.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Clears the very list passed to the constructor, so the caller's list is emptied too. After
     * this getCount is 0, but getItem and getView would throw, so call it only once the grid no
     * longer uses this adapter.
     */
    public final void recycle() {
        mContext = null;
        mInflater =null;
        for ( Object themeDataBean:mThemeDataList) {
            ((ThemeDataBeans) themeDataBean).recycle();
        }
        mThemeDataList.clear();
        mThemeDataList =null;
    }

    public final void setSwitchTabTheme () {
        isThemeOnline = true;
    }

}
