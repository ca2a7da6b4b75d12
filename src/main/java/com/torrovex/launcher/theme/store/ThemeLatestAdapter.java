/*
 * Backs a grid of theme preview cells, each showing a preview image, the theme name and a like
 * counter, followed by one trailing cell that switches ThemeTabActivity to tab 1. getView picks
 * one of three image routes per item: resources of an installed theme package (getBitmapByPkg), a
 * downloaded preview file (getBitmapByFilePath), or a Picasso load of a URL or a bundled drawable.
 * The two local routes share one small LruCache keyed by package name or file path, and both
 * decode at the cell size computed once in the constructor. Like counts and like state are kept in
 * ThemeUtil storage, reconciled with each bean's own count on every bind. recycle() clears the
 * shared list, after which getCount reports 0.
 */
package com.torrovex.launcher.theme.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.launcher.oreo.R;
import com.torrovex.launcher.theme.ThemeUtil;
import com.torrovex.launcher.theme.store.beans.ThemeDataBeans;
import com.torrovex.launcher.theme.store.config.Config;
import com.torrovex.launcher.util.AppUtil;
import com.torrovex.launcher.util.BitmapUtil;
import com.torrovex.launcher.util.FileUtil;
import com.torrovex.launcher.util.MobclickAgentEvent;

import java.io.File;
import java.util.List;

public final class ThemeLatestAdapter extends BaseAdapter {

    /**
     * Drawable names tried in this order inside a theme package when its "theme_preview1" string
     * resource does not name a drawable.
     */
    public static final String[] THEME_PREVIEW_NAME = {
        "theme_preview1", "theme_preview", "preview", "preview1", "themepreview"
    };
    /**
     * Scratch values shared by getView and every like listener; each bind and each click
     * overwrites them, so they only hold the theme handled most recently.
     */
    Boolean mIsLike;
    int     mNum;
    private Resources    mResources;
    /**
     * Up to 10 entries, since the default LruCache sizeOf counts each entry as 1. Values are
     * one-slot Bitmap arrays so a key can be registered before its bitmap is decoded.
     */
    private LruCache     mBitmaps;
    private int          heightSize;
    private int          widthSize;
    private int          wallpaperColumn;
    private List<ThemeDataBeans>     mThemeDataList;
    protected LayoutInflater mInflater;
    /**
     * Set by setSwitchTabTheme and never reset; chooses the Picasso priority for URL previews.
     */
    private boolean isThemeOnline = false;
    Activity           mContext;

    public ThemeLatestAdapter(final Context context, final List<ThemeDataBeans> themeDataList) {
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        mContext = (Activity) context;
        if (ThemeTabActivity.isSmallPhone) {
            mResources = mContext.getResources();
        }
        mBitmaps = new LruCache<String, Bitmap[]>(10);
        mThemeDataList = themeDataList;
        wallpaperColumn = mContext.getResources().getInteger(R.integer.theme_gire_wallpaper_column);
        // Subtracts 14dp gutters on both sides of every column, then splits the rest evenly.
        // Example: widthPixels 1080, density 3, 3 columns gives (1080 - 14*4*3) / 3 = (1080 - 168)
        // / 3 = 304 px.
        widthSize = (int) ((Config.widthPixels - 14 * (wallpaperColumn + 1) * Config.density)/wallpaperColumn);
        // Tall 1.78 aspect ratio; with the 304 px width above the height is 541 px after
        // truncation.
        heightSize = (int)(widthSize * 1.78f);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Decodes the local preview file at the cell size and caches it under its path, apart from the
     * package previews.
     */
    private Bitmap getBitmapByFilePath(final int position, final String filePath) {
        ThemeDataBeans item = mThemeDataList.get(position);
        Bitmap bitmap = null;
        Bitmap[] buffer = null;
        // A null path bypasses the cache entirely, so nothing is stored or reused for it.
        if (filePath != null) {
            buffer = (Bitmap[]) (mBitmaps.get(filePath));
        }
        // The empty holder is cached before decoding, so a later bind with the same path reuses it
        // and only decodes while its slot is still empty.
        if (buffer == null) {
            buffer = new Bitmap[1];
            if (filePath != null) {
                mBitmaps.put(filePath, buffer);
            }
        }
        if (buffer[0] == null) {
            bitmap = BitmapUtil.getBitmap(filePath, widthSize, heightSize);
            buffer[0] = bitmap;
            // A file that cannot be decoded is deleted, so FileUtil.isExistsFile fails on the next
            // bind and getView falls back to the URL route. With a null path, File construction
            // throws and the catch swallows it.
            if (buffer[0] == null) {
                try {
                    new File(filePath).delete();
                } catch (Exception e) {
                }
            }
        } else {
            bitmap = (Bitmap) buffer[0];
        }
        return bitmap;
    }

    /**
     * Returns a cached bitmap at once; otherwise resolves the package's Context, registers a fresh
     * holder and decodes the preview drawable at the cell size.
     */
    private Bitmap getBitmapByPkg(final String packageName) {
        Context context = null;
        Bitmap[] buffer = null;
        Bitmap bitmap = null;
        if (packageName != null) {
            buffer = (Bitmap[]) (mBitmaps.get(packageName));
        }
        // A holder whose slot is still null counts as a miss, so a failed decode is retried with a
        // new holder on the next call.
        if ((buffer == null) || (buffer[0] == null)) {
            // Once recycle() has nulled the list, no bitmap is loaded and null is returned.
            if (mThemeDataList == null) {
                return bitmap;
            } else {
                try {
                    // Reading another installed package's resources needs its own Context. If the
                    // package is not installed, the launcher's own context is used and the lookups
                    // below search the launcher's resources.
                    context = mContext.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
                } catch (PackageManager.NameNotFoundException e) {
                    context = mContext;
                }
            }
            if (context == null) {
                return bitmap;
            }
            buffer = new Bitmap[1];
            if (packageName != null) {
                mBitmaps.put(packageName, buffer);
            }
        } else {
            bitmap = (Bitmap) buffer[0];
            return bitmap;
        }
        if (buffer[0] == null) {
            Resources resources = context.getResources();
            int resId = 0;
            // These built-in package names map to fixed preview drawables looked up under the
            // launcher's own package name.
            if (packageName.equals("com.oro.launcher.Native")) {
                resId = resources.getIdentifier("theme_preview_native", "drawable", mContext.getPackageName());
            } else if (packageName.equals("com.oro.launcher.o")) {
                resId = resources.getIdentifier("theme_preview_android_o", "drawable", mContext.getPackageName());
            } else if (packageName.equals("com.oro.launcher.o.round")) {
                resId = resources.getIdentifier("theme_preview_android_o_round", "drawable", mContext.getPackageName());
            } else if (packageName.equals("com.oro.launcher.o.teardrop")) {
                resId = resources.getIdentifier("theme_preview_android_o_teardrop", "drawable", mContext.getPackageName());
            } else if (packageName.equals("com.oro.launcher.o.square")) {
                resId = resources.getIdentifier("theme_preview_android_square", "drawable", mContext.getPackageName());
            } else if (packageName.equals("com.oro.launcher.o.ios")) {
                resId = resources.getIdentifier("theme_preview_android_ios", "drawable", mContext.getPackageName());
            } else if (packageName.equals("com.oro.launcher.o.s8")) {
                resId = resources.getIdentifier("theme_preview_android_s8", "drawable", mContext.getPackageName());
            } else if (packageName.equals("com.oro.launcher.o.s8_no_unity")) {
                resId = resources.getIdentifier("theme_preview_android_s8_no_unity", "drawable", mContext.getPackageName());
            } else {
                resources = context.getResources();
                // Any other package names its preview through a string resource "theme_preview1"
                // whose value is a drawable name.
                int id = resources.getIdentifier("theme_preview1", "string", context.getPackageName());
                if (id > 0) {
                    resId = resources.getIdentifier(resources.getString(id), "drawable", context.getPackageName());
                }
                // Otherwise the first name from THEME_PREVIEW_NAME that resolves to a drawable in
                // that package is used.
                if (resId == 0) {
                    for (int i = 0; i < THEME_PREVIEW_NAME.length; i++) {
                        int tempId = resources.getIdentifier(THEME_PREVIEW_NAME[i], "drawable", context.getPackageName());
                        if (tempId > 0) {
                            resId = tempId;
                            break;
                        }
                    }
                }
            }
            buffer[0] = BitmapUtil.decodeSampledBitmapFromResource(resources, resId, widthSize, heightSize);
        }
        bitmap = (Bitmap) buffer[0];
        return bitmap;
    }

    // One extra trailing cell links to the online themes tab.
    @Override
    public int getCount() {
        return mThemeDataList != null ? mThemeDataList.size() + 1 : 0;
    }

    @Override
    public Object getItem(final int position) {
        // Only valid for positions below the list size; the trailing cell has no bean.
        return mThemeDataList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        ImageView imageView;
        TextView textView;
        TextView likeNumview;
        ImageView likeIcon;
        LinearLayout likeButton;
        LinearLayout descriptionContainer;
        // Recycled rows keep the listeners, images and visibility from their previous position, so
        // every branch below resets what it needs.
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.theme_latest_view_item,
                    parent, false);
        }
        descriptionContainer = (LinearLayout) view.findViewById(R.id.description_container);
        textView = (TextView) view.findViewById(R.id.theme_name);
        likeIcon = (ImageView) view.findViewById(R.id.theme_like_icon);
        likeNumview = (TextView) view.findViewById(R.id.theme_like_num);
        likeButton = (LinearLayout) view.findViewById(R.id.theme_like);
        imageView = (ImageView) view.findViewById(R.id.image_view);
        // Forced on every bind so each cell matches the computed grid size, whatever the inflated
        // layout specifies.
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = widthSize;
        lp.height = heightSize;
        imageView.setLayoutParams(lp);
        // The trailing cell hides the name and like row and returns early, so it gets no tag. A
        // theme cell recycled from it makes the description visible again.
        if (position == mThemeDataList.size()) {
            descriptionContainer.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.theme_latest_more_themes);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (mContext instanceof ThemeTabActivity)
                        ((ThemeTabActivity)mContext).gotoTab(1);
                }
            });
            return view;
        } else if (position < mThemeDataList.size()) {
            descriptionContainer.setVisibility(View.VISIBLE);
        } else {
            // Positions beyond the trailing cell return the view unchanged.
            return view;
        }
        final ThemeDataBeans beans = mThemeDataList.get(position);
        // New-style themes open ThemeDownloadActivity with the bean itself as the extra; older
        // ones open the Play store page for the package. Both paths log the same two analytics
        // events.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                if (beans.mIsNewStyleTheme) {
                    Intent intent = new Intent(mContext, ThemeDownloadActivity.class);
                    intent.putExtra("theme_data", beans);
                    mContext.startActivity(intent);
                } else {
                    AppUtil.gotoGooglePlay(mContext, beans.mThemePackageName);
                }
                MobclickAgentEvent.onEvent(mContext, "ThemeStore", "goToPlayStore");
                MobclickAgentEvent.onEvent(mContext, "ThemeStore", "onLineTab_position: " + position);
            }
        });
        Drawable drawable = null;
        try {
            // Older themes first show the installed package preview, if any; the branch below can
            // still replace it with a Picasso load when no local file exists.
            if (!beans.mIsNewStyleTheme) {
                Bitmap bitmap = getBitmapByPkg(beans.mThemePackageName);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
            // New-style themes always go through Picasso. Older themes use the local file only
            // when it exists, and otherwise fall back to Picasso.
            if (!FileUtil.isExistsFile(beans.mImgFilePath) || beans.mIsNewStyleTheme) {
                if (beans.mImgUrl != null) {
                    RequestCreator request = Picasso.with(mContext).load(beans.mImgUrl).placeholder(R.color.default_list_background_color);
                    // Once setSwitchTabTheme has been called, requests get low instead of high priority.
                    if (!isThemeOnline) {
                        request.priority(Picasso.Priority.HIGH);
                    } else {
                        request.priority(Picasso.Priority.LOW);
                    }
                    request.into(imageView);
                } else {
                    // With no URL, only the listed built-in package names load a bundled drawable.
                    // Any other name leaves the image set earlier in place. A null name makes the
                    // switch throw, and the catch shows the background colour.
                    int resId = 0;
                    switch (beans.mThemePackageName) {
                        case "com.oro.launcher.Native":
                            resId = mContext.getResources().getIdentifier("theme_preview_native", "drawable", mContext.getPackageName());
                            Picasso.with(mContext).load(resId).placeholder(R.color.default_list_background_color).into(imageView);
                            break;
                        case "com.oro.launcher.o":
                            resId = mContext.getResources().getIdentifier("theme_preview_android_o", "drawable", mContext.getPackageName());
                            Picasso.with(mContext).load(resId).placeholder(R.color.default_list_background_color).into(imageView);
                            break;
                        case "com.oro.launcher.o.round":
                            resId = mContext.getResources().getIdentifier("theme_preview_android_o_round", "drawable", mContext.getPackageName());
                            Picasso.with(mContext).load(resId).placeholder(R.color.default_list_background_color).into(imageView);
                            break;
                        case "com.oro.launcher.o.teardrop":
                            resId = mContext.getResources().getIdentifier("theme_preview_android_o_teardrop", "drawable", mContext.getPackageName());
                            Picasso.with(mContext).load(resId).placeholder(R.color.default_list_background_color).into(imageView);
                            break;
                        case "com.oro.launcher.o.square":
                            resId = mContext.getResources().getIdentifier("theme_preview_android_square", "drawable", mContext.getPackageName());
                            Picasso.with(mContext).load(resId).placeholder(R.color.default_list_background_color).into(imageView);
                            break;
                        case "com.oro.launcher.o.ios":
                            resId = mContext.getResources().getIdentifier("theme_preview_android_ios", "drawable", mContext.getPackageName());
                            Picasso.with(mContext).load(resId).placeholder(R.color.default_list_background_color).into(imageView);
                            break;
                        case "com.oro.launcher.o.s8":
                            resId = mContext.getResources().getIdentifier("theme_preview_android_s8", "drawable", mContext.getPackageName());
                            Picasso.with(mContext).load(resId).placeholder(R.color.default_list_background_color).into(imageView);
                            break;
                        case "com.oro.launcher.o.s8_no_unity":
                            resId = mContext.getResources().getIdentifier("theme_preview_android_s8_no_unity", "drawable", mContext.getPackageName());
                            Picasso.with(mContext).load(resId).placeholder(R.color.default_list_background_color).into(imageView);
                            break;
                    }
                }
            } else {
                // A local file that yields no bitmap is replaced by the background colour and
                // deleted, so the next bind goes to the URL route.
                Bitmap bitmap = getBitmapByFilePath(position, beans.mImgFilePath);
                if (null == bitmap) {
                    imageView.setImageResource(R.color.default_list_background_color);
                    FileUtil.deleteFile(beans.mImgFilePath);
                } else {
                    drawable = new BitmapDrawable(bitmap);
                    imageView.setImageDrawable(drawable);
                }
            }
        } catch (OutOfMemoryError e) {
            System.gc();
            imageView.setImageResource(R.color.default_list_background_color);
        } catch (Exception e) {
            imageView.setImageResource(R.color.default_list_background_color);
        }
        textView.setText(beans.mThemeName);
        // The stored count may exceed the bean's count by at most one, which is the user's own
        // like. Anything else is reset to the bean's value and saved. Example: bean 40, stored 41
        // is kept, while stored 43 or 39 becomes 40.
        mNum = ThemeUtil.getThemeLikeNum(mContext, beans.mThemeName, beans.mThemeLike);
        mIsLike = ThemeUtil.getThemeIsLike(mContext, beans.mThemeName);
        if (mNum - beans.mThemeLike > 1 || mNum - beans.mThemeLike < 0) {
            mNum = beans.mThemeLike;
            ThemeUtil.setThemeLikeNum(mContext, beans.mThemeName, mNum);
        }
        likeNumview.setText(mNum + "");
        // Copies the stored like state onto the bean so code reading the bean, for example through
        // the view tag, sees it.
        beans.mIsLike = mIsLike;
        if (mIsLike) {
            likeIcon.setImageResource(R.drawable.ic_love_selected);
        } else {
            likeIcon.setImageResource(R.drawable.ic_love);
        }
        // Re-reads the stored count and state at click time, because the shared mNum and mIsLike
        // may belong to another cell by then. It then toggles the state and updates the counter,
        // the storage and the bean together. Example: 40 and not liked shows and stores 41 and
        // sets mThemeLike to 41, so the next bind sees a difference of 0.
        likeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                mNum = ThemeUtil.getThemeLikeNum(mContext, beans.mThemeName, beans.mThemeLike);
                mIsLike = ThemeUtil.getThemeIsLike(mContext, beans.mThemeName);
                if (!mIsLike) {
                    ThemeUtil.setLikeNumAdd(mContext, beans);
                    likeNumview.setText((mNum + 1) + "");
                    ThemeUtil.setThemeLikeNum(mContext, beans.mThemeName, (mNum + 1));
                    beans.mThemeLike = (mNum + 1);
                    likeIcon.setImageResource(R.drawable.ic_love_selected);
                    ThemeUtil.setThemeIsLike(mContext, beans.mThemeName, true);
                    beans.mIsLike = true;
                } else {
                    ThemeUtil.setLikeNumMin(mContext, beans);
                    likeNumview.setText((mNum - 1) + "");
                    ThemeUtil.setThemeLikeNum(mContext, beans.mThemeName, (mNum - 1));
                    beans.mThemeLike = (mNum - 1);
                    likeIcon.setImageResource(R.drawable.ic_love);
                    ThemeUtil.setThemeIsLike(mContext, beans.mThemeName, false);
                    beans.mIsLike = false;
                }
            }
        });
        // Theme cells carry their bean as the view tag; the trailing cell does not.
        view.setTag(beans);
        return view;
    }

    /**
     * The list is the same object passed to the constructor, so clearing it here also empties the
     * caller's list. Each bean's own recycle runs before the clear.
     */
    public void recycle() {
        mContext = null;
        mInflater = null;
        for (ThemeDataBeans beans : mThemeDataList) {
            beans.recycle();
        }
        mThemeDataList.clear();
        mThemeDataList = null;
    }

    /**
     * One-way switch: from now on URL previews are requested at low priority.
     */
    public void setSwitchTabTheme() {
        isThemeOnline = true;
    }
}
