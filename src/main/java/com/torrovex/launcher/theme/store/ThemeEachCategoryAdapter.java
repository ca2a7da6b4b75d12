/*
 * Adapter that fills a grid of theme cards, each with a preview image, a theme name and a like
 * counter. getView picks the preview source per theme. Older-style themes first get a bitmap from
 * the theme package's resources, which a local image file replaces when one exists. Otherwise
 * Picasso loads the preview from a URL or from a bundled drawable chosen by package name. The two
 * bitmap helpers share one LruCache, keyed by package name or file path, and like state is kept
 * through ThemeUtil under the theme name. recycle() ends the adapter's use: it drops the context,
 * the inflater and the list.
 */
package com.torrovex.launcher.theme.store;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import java.util.Iterator;
import java.util.List;

public final class ThemeEachCategoryAdapter extends BaseAdapter {
    /**
     * Used only by the last fallback of getBitmapByPkg, after the package's own "theme_preview1"
     * string fails to name a drawable. The first name that resolves to an id above zero wins, so
     * the order of the array decides which image is shown when a package has several.
     */
    public static final String[] THEME_PREVIEW_NAME = new String[]{
            // candidate preview drawable names, tried in order
            "theme_preview1",
            "theme_preview",
            "preview",
            "preview1",
            "themepreview",
    };
    /**
     * Scratch values shared by every row. Each getView and each like click overwrites them, so
     * they hold the last row bound or clicked, not per-row state; the click listener reads them
     * again before use.
     */
    int mNum;
    boolean mIsLike;
    Context mContext;

    // for small screen phone
    private Resources mResources;
    /**
     * Holds up to 20 entries, since the default sizeOf counts each entry as one. Each value is a
     * one-element Bitmap array, which lets a holder be cached before its bitmap is decoded and
     * filled in afterwards. Package names and file paths share one key space.
     */
    private LruCache mBitmaps;

    /**
     * Pixel width of one preview cell, computed once in the constructor and applied to every image
     * view.
     */
    private int widthSize;
    private int heightSize;

    /**
     * Raw list of ThemeDataBeans, kept by reference; recycle() clears this same object, so the
     * caller's list is emptied too.
     */
    private List mThemeDataList;

    private int wallpaperColumn;

    /**
     * Set this Adapter used for Theme-Online
     */
    private boolean isThemeOnline = false;

    protected LayoutInflater mInflater;

    /**
     * Only sets the flag and never clears it. The flag chooses low or high priority for URL loads.
     */
    public final void setSwitchTabTheme() {
        this.isThemeOnline = true;
    }

    /**
     * Needs Config.widthPixels and Config.density to be set before construction, because both cell
     * sizes are derived here only once.
     */
    public ThemeEachCategoryAdapter(Context context, List themeDataList) {
        mContext = context;
        if (ThemeTabActivity.isSmallPhone) {
            mResources = mContext.getResources();
        }
        mBitmaps = new LruCache(20);
        mThemeDataList = themeDataList;
        wallpaperColumn = mContext.getResources().getInteger(
                R.integer.theme_gire_wallpaper_column);
        // Leaves a 14 dp gap on each side of every column (columns + 1 gaps), then splits the rest
        // evenly. Example: 1080 px wide, density 3, 3 columns gives (1080 - 4*14*3) / 3 = 912 / 3
        // = 304 px.
        widthSize =
                (int) ((Config.widthPixels - ((wallpaperColumn + 1) * 14 * Config.density)) / wallpaperColumn);
        // A 1.78 height-to-width ratio, truncated to int: 304 * 1.78 = 541.12 gives 541 px.
        heightSize = (int) (widthSize * 1.78f);
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Decodes the item's image file scaled to widthSize x heightSize and caches it under its path,
     * apart from the package previews. Returns null when decoding fails, after deleting the file.
     */
    private Bitmap getBitmapByFilePath(int pos, String path) {
        Bitmap bitmap;
        Bitmap[] rsc = null;
        String key = path;
        // A null path is never cached, so it gets a fresh holder and a fresh decode on every call.
        if (key != null) {
            rsc = (Bitmap[]) this.mBitmaps.get(key);
        }
        if (rsc == null) {
            rsc = new Bitmap[1];
            // The empty holder goes into the cache before decoding, so a later call for the same
            // path finds it and fills it.
            if (key != null) {
                this.mBitmaps.put(key, rsc);
            }
        }
        // Decodes only when the holder is still empty; a failed decode leaves it null, so the next
        // call for this path tries again.
        if (rsc[0] == null) {
            rsc[0] = BitmapUtil.getBitmap(path, widthSize, heightSize);
            if (rsc[0] == null) {
                try {
                    new File(path).delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        bitmap = rsc[0];
        return bitmap;
    }

    /**
     * 1.Get context(self or package) 2.Get resources according to context 3.Get resId by
     * resources 3.1 Get res by resId
     */
    private Bitmap getBitmapByPkg(String pkg) {
        Bitmap[] rsc = null;
        if (pkg != null) {
            rsc = (Bitmap[]) this.mBitmaps.get(pkg);
        }
        Bitmap drawable;
        Context context = null;
        // Runs on a cache miss or when a cached holder has no bitmap yet. This is also the only
        // place the package context gets set, which the lookup below depends on.
        if (rsc == null || rsc[0] == null) {
            // Returns null once recycle() has cleared the list, before any package lookup.
            if (mThemeDataList == null) {
                return null;
            }
            try {
                // CONTEXT_IGNORE_SECURITY lets resources be read from another installed package.
                // If the package is not installed, the launcher's own context is used instead and
                // the lookups below run against its resources.
                context = mContext.createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                context = mContext;
                e.printStackTrace();
            }
            if (context == null) {
                return null;
            }
            // A new holder replaces any cached one with an empty slot for this package name.
            rsc = new Bitmap[1];
            if (pkg != null) {
                this.mBitmaps.put(pkg, rsc);
            }
        }
        if (rsc[0] == null) {
            Resources res = context.getResources();
            int id = 0;
            // The eight built-in theme names below map to preview drawables named in this
            // launcher's own package, not in the theme package.
            if (pkg.equals("com.oro.launcher.Native")) {
                id = res.getIdentifier("theme_preview_native",
                        "drawable", mContext.getPackageName());
            } else {
                if (pkg.equals("com.oro.launcher.o")) {
                    id = res.getIdentifier("theme_preview_android_o",
                            "drawable", mContext.getPackageName());
                } else {
                    if (pkg.equals("com.oro.launcher.o.round")) {
                        id = res.getIdentifier("theme_preview_android_o_round",
                                "drawable", mContext.getPackageName());
                    } else {
                        if (pkg.equals("com.oro.launcher.o.teardrop")) {
                            id = res.getIdentifier("theme_preview_android_o_teardrop",
                                    "drawable", mContext.getPackageName());
                        } else {
                            if (pkg.equals("com.oro.launcher.o.square")) {
                                id = res.getIdentifier("theme_preview_android_square",
                                        "drawable", mContext.getPackageName());
                            } else {
                                if (pkg.equals("com.oro.launcher.o.ios")) {
                                    id = res.getIdentifier("theme_preview_android_ios",
                                            "drawable", mContext.getPackageName());
                                } else {
                                    if (pkg.equals("com.oro.launcher.o.s8")) {
                                        id = res.getIdentifier("theme_preview_android_s8",
                                                "drawable", mContext.getPackageName());
                                    } else if (pkg.equals("com.oro.launcher.o.s8_no_unity")) {
                                        id = res.getIdentifier("theme_preview_android_s8_no_unity",
                                                "drawable", mContext.getPackageName());
                                    } else {
                                        // For any other package, the preview name is read from the
                                        // theme's string resource "theme_preview1", and that value
                                        // is then resolved as a drawable of the same package.
                                        res = context.getResources();
                                        String iconName = "theme_preview1";
                                        int identifier = res.getIdentifier(iconName,
                                                "string",
                                                context.getPackageName());
                                        if (identifier > 0) {
                                            String previewName =
                                                    res.getString(identifier);
                                            id = res.getIdentifier(previewName,
                                                    "drawable",
                                                    context.getPackageName());
                                        } else {
                                            id = 0;
                                        }
                                        // getIdentifier returns 0 when no resource matches, so 0
                                        // here means neither the string nor the drawable it named
                                        // was found.
                                        if (id == 0) {
                                            // try the candidate preview names in order
                                            for (int i = 0;
                                                    i < THEME_PREVIEW_NAME.length;
                                                    i++) {
                                                id = res.getIdentifier(
                                                        THEME_PREVIEW_NAME[i],
                                                        "drawable", context
                                                                .getPackageName());
                                                if (id > 0) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The decode is sampled down to the cell size. id stays 0 if no name matched, and
            // whatever the decode returns is stored, so a null result leaves the holder empty for
            // a later retry.
            rsc[0] = BitmapUtil.decodeSampledBitmapFromResource(res, id,
                    widthSize, heightSize);
        }
        drawable = rsc[0];
        return drawable;
    }

    public final int getCount() {
        // The list is null after recycle(), so the count drops to 0 then.
        if (mThemeDataList != null) {
            return mThemeDataList.size();
        }
        return 0;
    }

    public final Object getItem(int position) {
        return (ThemeDataBeans) mThemeDataList.get(position);
    }

    public final long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    public final View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given. Every view in it is reset below, because it may
        // still carry another theme's image and listeners.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.theme_latest_view_item, parent, false);
        }
        final ThemeDataBeans beans = (ThemeDataBeans) mThemeDataList.get(position);
        TextView textView = (TextView) convertView.findViewById(R.id.theme_name);
        final ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view);
        // The layout size is forced on each bind, so every cell uses the size computed in the
        // constructor.
        ViewGroup.LayoutParams imgParam = imageView.getLayoutParams();
        imgParam.width = widthSize;
        imgParam.height = heightSize;
        imageView.setLayoutParams(imgParam);
        // A new listener is set on each bind; it captures this row's bean and position, not those
        // of the row the view was recycled from.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // New-style themes open the download screen with the whole bean as an extra, and
                // older themes go to the Play Store page for their package. Both branches then log
                // the same two analytics events.
                if (beans.mIsNewStyleTheme) {
                    Intent intent = new Intent(mContext, ThemeDownloadActivity.class);
                    intent.putExtra("theme_data", beans);
                    mContext.startActivity(intent);
                } else {
                    AppUtil.gotoGooglePlay(mContext,
                            beans.mThemePackageName);
                }
                MobclickAgentEvent.onEvent(mContext, "ThemeStore", "goToPlayStore");
                MobclickAgentEvent.onEvent(mContext, "ThemeStore",
                        "onLineTab_position: " + position);
            }
        });
        final ImageView likeIconView =
                (ImageView) convertView.findViewById(R.id.theme_like_icon);
        final TextView likeNumView = (TextView) convertView
                .findViewById(R.id.theme_like_num);
        LinearLayout likeLayout = (LinearLayout) convertView.findViewById(R.id.theme_like);
        try {
            if (beans.mIsNewStyleTheme) {
                // ignore
            } else {
                // Package preview from the shared cache. A null result shows the default
                // background color as the image.
                Bitmap bitmap = getBitmapByPkg(beans.mThemePackageName);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
               } else {
                    imageView.setImageResource(R.color.default_list_background_color);
               }
            }
            // For older themes, a local image file wins over the package preview set just above.
            if (FileUtil.isExistsFile((beans.mImgFilePath))
                    && !beans.mIsNewStyleTheme) {
                try {
                    Bitmap bitmap = getBitmapByFilePath(position, beans.mImgFilePath);
                    // A null decode means the file could not be read, so the row falls back to the
                    // background color and the file is removed through FileUtil too.
                    if (bitmap == null) {
                        imageView.setBackgroundResource(R.color.default_list_background_color);
                        FileUtil.deleteFile(beans.mImgFilePath);
                    } else {
                        imageView.setImageDrawable(new BitmapDrawable(bitmap));
                    }
                } catch (OutOfMemoryError e) {
                    // Out of memory while decoding only this file affects just this row: it
                    // requests a collection and shows the background color.
                    System.gc();
                    imageView.setBackgroundResource(R.color.default_list_background_color);
                    e.printStackTrace();
                }
            } else {
                // Reached by all new-style themes and by older themes with no local file. A URL
                // load through Picasso replaces any package preview set above once the request
                // completes.
                if (beans.mImgUrl != null) {
                    RequestCreator request = Picasso.with(mContext)
                            .load(beans.mImgUrl)
                            .placeholder(R.color.default_list_background_color);
                    // setSwitchTabTheme() lowers the priority of these URL loads so that other
                    // Picasso requests go first.
                    if (isThemeOnline) {
                        request.priority(Picasso.Priority.LOW);
                    } else {
                        request.priority(Picasso.Priority.HIGH);
                    }
                    request.into(imageView);
                } else {
                    int resId = 0;
                    // Maps the eight built-in package names to indices 0 to 7. Any other name
                    // gives -1, which matches no case in the next switch and leaves the image view
                    // as it is. A null package name makes the String switch throw
                    // NullPointerException, which the Exception catch below turns into the
                    // background color.
                    switch (beans.mThemePackageName) {
                        case "com.oro.launcher.Native":
                            resId = 0;
                            break;

                        case "com.oro.launcher.o":
                            resId = 1;
                            break;

                        case "com.oro.launcher.o.round":
                            resId = 2;
                            break;

                        case "com.oro.launcher.o.teardrop":
                            resId = 3;
                            break;

                        case "com.oro.launcher.o.square":
                            resId = 4;
                            break;

                        case "com.oro.launcher.o.s8":
                            resId = 5;
                            break;

                        case "com.oro.launcher.o.s8_no_unity":
                            resId = 6;
                            break;

                        case "com.oro.launcher.o.ios":
                            resId = 7;
                            break;

                        default:
                            resId = -1;
                            break;
                    }
                    // Each index resolves its preview drawable by name in the launcher's own
                    // package and loads it through Picasso with the usual placeholder.
                    switch (resId) {
                        case 0:
                            int theme1resId = mContext.getResources().
                                    getIdentifier("theme_preview_native",
                                            "drawable", mContext.getPackageName());
                            Picasso.with(mContext).load(theme1resId).placeholder(R.color.default_list_background_color).into(imageView);
                            break;

                        case 1:
                            int theme2resId = mContext.getResources().
                                    getIdentifier("theme_preview_android_o",
                                            "drawable", mContext.getPackageName());
                            Picasso.with(mContext).load(theme2resId).placeholder(R.color.default_list_background_color).into(imageView);
                            break;

                        case 2:
                            int theme3resId = mContext.getResources().
                                    getIdentifier("theme_preview_android_o_round",
                                            "drawable", mContext.getPackageName());
                            Picasso.with(mContext).load(theme3resId).placeholder(R.color.default_list_background_color).into(imageView);
                            break;

                        case 3:
                            int theme4resId = mContext.getResources().
                                    getIdentifier("theme_preview_android_o_teardrop",
                                            "drawable", mContext.getPackageName());
                            Picasso.with(mContext).load(theme4resId).placeholder(R.color.default_list_background_color).into(imageView);
                            break;

                        case 4:
                            int theme5resId = mContext.getResources().
                                    getIdentifier("theme_preview_android_square",
                                            "drawable", mContext.getPackageName());
                            Picasso.with(mContext).load(theme5resId).placeholder(R.color.default_list_background_color).into(imageView);
                            break;

                        case 5:
                            int theme6resId = mContext.getResources().
                                    getIdentifier("theme_preview_android_s8",
                                            "drawable", mContext.getPackageName());
                            Picasso.with(mContext).load(theme6resId).placeholder(R.color.default_list_background_color).into(imageView);
                            break;

                        case 6:
                            int theme7resId = mContext.getResources().
                                    getIdentifier("theme_preview_android_s8_no_unity",
                                            "drawable", mContext.getPackageName());
                            Picasso.with(mContext).load(theme7resId).placeholder(R.color.default_list_background_color).into(imageView);
                            break;

                        case 7:
                            int theme8resId = mContext.getResources().
                                    getIdentifier("theme_preview_android_ios",
                                            "drawable", mContext.getPackageName());
                            Picasso.with(mContext).load(theme8resId).placeholder(R.color.default_list_background_color).into(imageView);
                            break;
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            System.gc();
            imageView.setBackgroundResource(R.color.default_list_background_color);
            e.printStackTrace();
        } catch (Exception e) {
            imageView.setBackgroundResource(R.color.default_list_background_color);
            e.printStackTrace();
        }
        textView.setText(beans.mThemeName);
        // Reads the stored like count for this theme name, passing the bean's count as well.
        mNum = ThemeUtil.getThemeLikeNum(mContext, beans.mThemeName,
                beans.mThemeLike);
        mIsLike = ThemeUtil.getThemeIsLike(mContext, beans.mThemeName);
        // The stored count is kept only when it equals the bean's count or is one more; anything
        // else is reset to the bean's count and saved. Example: bean 10 and stored 12 gives a
        // difference of 2, so 10 is shown and stored; stored 11 is kept as is.
        if (mNum - beans.mThemeLike > 1 || mNum - beans.mThemeLike < 0) {
            // set like Num is beans.mThemeLike if calculator error
            mNum = beans.mThemeLike;
            ThemeUtil.setThemeLikeNum(mContext, beans.mThemeName, mNum);
        }
        likeNumView.setText(mNum + "");
        // Copies the stored flag into the bean, so the bean passed to the download screen carries
        // the current like state.
        beans.mIsLike = mIsLike;
        if (mIsLike) {
            likeIconView.setImageResource(R.drawable.ic_love_selected);
        } else {
            likeIconView.setImageResource(R.drawable.ic_love);
        }
        // Toggles the like. It re-reads both stored values first rather than trusting mNum and
        // mIsLike, which another row may have overwritten since this row was bound.
        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                mNum = ThemeUtil.getThemeLikeNum(mContext, beans.mThemeName,
                        beans.mThemeLike);
                mIsLike = ThemeUtil.getThemeIsLike(mContext, beans.mThemeName);
                // Liking adds one and unliking subtracts one; for example, 10 becomes 11 on like
                // and 11 becomes 10 on unlike. Each branch updates the stored count, the stored
                // flag, the bean and both views. setLikeNumAdd and setLikeNumMin run before
                // bean.mThemeLike changes, so they see the old count.
                if (!mIsLike) {
                    ThemeUtil.setLikeNumAdd(mContext, beans);
                    likeNumView.setText((mNum + 1) + "");
                    ThemeUtil.setThemeLikeNum(mContext,
                            beans.mThemeName, mNum + 1);
                    beans.mThemeLike = mNum + 1;
                    likeIconView.setImageResource(R.drawable.ic_love_selected);
                    ThemeUtil.setThemeIsLike(mContext,
                            beans.mThemeName, true);
                    beans.mIsLike = true;
                } else {
                    ThemeUtil.setLikeNumMin(mContext, beans);
                    likeNumView.setText((mNum - 1) + "");
                    ThemeUtil.setThemeLikeNum(mContext,
                            beans.mThemeName, mNum - 1);
                    beans.mThemeLike = mNum - 1;
                    likeIconView.setImageResource(R.drawable.ic_love);
                    ThemeUtil.setThemeIsLike(mContext,
                            beans.mThemeName, false);
                    beans.mIsLike = false;
                }
            }
        });
        // The bean is tagged on the row, so callers holding the view can get its data without a
        // position.
        convertView.setTag(beans);
        return convertView;
    }

    /**
     * Has to be the last call. It nulls the context, the inflater and the list, so getView
     * afterwards would fail, while getCount returns 0.
     */
    public final void recycle() {
        mContext = null;
        mInflater = null;
        // recycle listview adapter dataList
        ThemeDataBeans beans;
        // Each bean is recycled before the list is cleared and dropped, and only then are all
        // cached bitmap holders evicted.
        Iterator it = mThemeDataList.iterator();
        while (it.hasNext()) {
            beans = (ThemeDataBeans) it.next();
            beans.recycle();
        }
        mThemeDataList.clear();
        mThemeDataList = null;
        // recycle mBitmap
        if (mBitmaps != null) {
            mBitmaps.evictAll();
        }
    }
}
