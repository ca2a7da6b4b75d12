/*
 * Keeps titles and icon bitmaps for launcher items per component and user profile, in an in-memory
 * map backed by a SQLite table of flattened bitmaps. A lookup tries these sources in order: a
 * replacement title and bitmap stored by ChangeIconPreference, a theme PNG on storage, a drawable
 * in the theme package, the stored row, the resolved activity, the package entry, and finally the
 * per-profile default icon. Icons that did not come from the theme then get the current theme's
 * shape, mask or scale. On the worker looper, updateDbIcons compares stored rows with installed
 * package versions and feeds a step-by-step task that rewrites stale rows and adds missing ones.
 * The map is only read or changed while holding the instance lock, which also guards the shared
 * low-resolution canvas.
 */
package com.torrovex.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.b.a.b;
import com.launcher.oreo.R;
import com.torrovex.launcher.compat.LauncherActivityInfoCompat;
import com.torrovex.launcher.compat.LauncherAppsCompat;
import com.torrovex.launcher.compat.UserHandleCompat;
import com.torrovex.launcher.compat.UserManagerCompat;
import com.torrovex.launcher.graphics.LauncherIcons;
import com.torrovex.launcher.model.PackageItemInfo;
import com.torrovex.launcher.theme.ThemeUtil;
import com.torrovex.launcher.theme.filter.base.BaseFilter;
import com.torrovex.launcher.util.AppUtil;
import com.torrovex.launcher.util.ComponentKey;
import com.torrovex.launcher.util.FileUtil;
import com.torrovex.launcher.util.Provider;
import com.torrovex.launcher.util.Themes;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * Built once from the device profile, whose icon density and icon size fix the resource density
 * used for loads and the DB version.
 */
public final class IconCache {

    /**
     * Set to true when a calendar theme drawable is chosen for a component, and back to false when
     * a replacement bitmap overrides it, so it reflects the most recently built entry rather than
     * any one app.
     */
    public boolean hasThemeCalendarSupport = false;

    private static final String TAG = "Launcher.IconCache";
    private static final int INITIAL_ICON_CACHE_CAPACITY = 50;
    /**
     * Token attached to every posted step of SerializedIconUpdateTask; updateDbIcons removes all
     * messages under it before starting a new pass.
     */
    static final Object ICON_UPDATE_TOKEN = new Object();
    final Context mContext;
    private final PackageManager mPackageManager;
    final UserManagerCompat mUserManager;
    final LauncherAppsCompat mLauncherApps;

    /**
     * Theme folder name under FileUtil.THEME_FILE_PATH where getIconFromSdCard looks for PNG
     * files; read once at construction.
     */
    public String mThemeFileName;
    /**
     * Package name of the selected theme, compared by exact string against the built-in theme
     * names to choose between storage lookups and shape styles.
     */
    private String mThemePkgName;
    /**
     * Holds the selected theme's drawable names, calendar names, mask, scale and filter. It is
     * built before the theme package is set, so it exists even if setting the package fails.
     */
    private ThemeUtil mThemeUtil;

    final MainThreadExecutor mMainThreadExecutor = new MainThreadExecutor();

    /**
     * Supplies the system state string stored with each row; getEntryFromDB only matches rows
     * whose stored state equals the current one.
     */
    private IconProvider mIconProvider;

    /**
     * Handler on the model's worker looper. Background icon loads and the serialized DB update
     * steps all run here, one message at a time.
     */
    final Handler mWorkerHandler;

    // Background color for low res activity icons.
    private final int mActivityBgColor;
    // Background color for low res package icons.
    private final int mPackageBgColor;

    // Empty class name is used for storing package default entry.
    private static final String EMPTY_CLASS_NAME = ".";

    /**
     * One badged default bitmap per profile, created lazily. isDefaultIcon compares against these
     * by reference, so the same instance must be handed out every time.
     */
    private final HashMap<UserHandle, Bitmap> mDefaultIcons = new HashMap<>();
    final IconDB mIconDb;
    /**
     * Density passed to getDrawableForDensity for every full-resolution resource icon.
     */
    private final int mIconDpi;

    /**
     * Keyed by component plus profile; package-level entries use getPackageKey. Only touched while
     * holding the instance lock.
     */
    private final HashMap<ComponentKey, CacheEntry> mCache = new HashMap<>(
            INITIAL_ICON_CACHE_CAPACITY);
    private final BitmapFactory.Options mLowResOptions;

    /**
     * A single canvas reused for every coloured low-res icon; generateLowResIcon binds and unbinds
     * it inside a synchronized block.
     */
    private Canvas mLowResCanvas;
    private Paint mLowResPaint;

    /**
     * Reads the theme choice, opens the icon DB at the profile's icon size and binds the worker
     * handler; no icons are loaded here.
     */
    public IconCache(Context context, InvariantDeviceProfile inv) {
        mContext = context;
        mPackageManager = context.getPackageManager();
        mUserManager = UserManagerCompat.getInstance(mContext);
        mLauncherApps = LauncherAppsCompat.getInstance(mContext);

        mThemeUtil = new ThemeUtil(true);
        mThemeFileName = ThemeUtil.getThemeFileName(mContext);
        mThemePkgName = ThemeUtil.getThemePackageName(mContext);

        // A failure to set the theme package is printed and ignored, leaving mThemeUtil usable
        // with whatever it already holds.
        try {
            mThemeUtil.setThemePackage(mContext, mThemePkgName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mIconDpi = inv.fillResIconDpi;
        // The DB version depends on iconBitmapSize (see IconDB), so a changed icon size drops
        // every stored row on the next open.
        mIconDb = new IconDB(mContext, inv.iconBitmapSize);

        mLowResCanvas = new Canvas();
        mLowResPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

        mIconProvider = Utilities.getOverrideObject(IconProvider.class,
                mContext, R.string.icon_provider_class);

        mWorkerHandler = new Handler(LauncherModel.getWorkerLooper());

        // Background colours painted under coloured low-res icons: activity rows use the launcher
        // theme's primary colour, package rows the widget container theme's.
        mActivityBgColor = Themes.getColorPrimary(mContext, R.style.LauncherTheme);
        mPackageBgColor = Themes.getColorPrimary(mContext, R.style.WidgetContainerTheme);

        mLowResOptions = new BitmapFactory.Options();
        // Prefer RGB_565 config for low res icons.
        mLowResOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    /**
     * Completes a row with its key (flattened component, profile serial) and the package's update
     * time and version code, which updateDbIcons later compares to spot stale rows. Because the
     * table's primary key is component plus profile, any existing row for that pair is replaced.
     */
    private void addIconToDB(ContentValues values, ComponentName key,
                             PackageInfo info, long userSerial) {
        values.put("componentName", key.flattenToString());
        values.put("profileId", userSerial);
        values.put("lastUpdated", info.lastUpdateTime);
        values.put("version", info.versionCode);
        mIconDb.insertOrReplace(values);
    }

    /**
     * Copies an entry onto an item. A null icon is shown as the profile's default bitmap, so an
     * item always gets some bitmap.
     */
    private void applyCacheEntry(CacheEntry entry, ItemInfoWithIcon info) {
        info.title = Utilities.trim(entry.title);
        info.contentDescription = entry.contentDescription;
        info.iconBitmap = entry.icon == null
                ? getDefaultIcon(info.user) : entry.icon;
        info.usingLowResIcon = entry.isLowResIcon;
    }

    /**
     * Remove any records for the supplied ComponentName.
     */
    public synchronized void remove(ComponentName componentName, UserHandle user) {
        // Affects memory only: the stored row stays and is read back on the next miss.
        mCache.remove(new ComponentKey(componentName, user));
    }

    /**
     * Empty out the persistent icon DB.
     */
    public synchronized void clear() {
        // Affects the DB only: entries already in memory keep being served until they are removed
        // or replaced.
        mIconDb.clear();
    }

    /**
     * Lookup with an already resolved activity. usePackageIcon is false here, so if the DB has no
     * row and info is null, the entry falls straight to the default icon.
     */
    public synchronized void getTitleAndIcon(ItemInfoWithIcon application, LauncherActivityInfoCompat info, boolean useLowResIcon) {
        getTitleAndIcon(application, Provider.of(info), false, useLowResIcon);
    }

    /**
     * Fill in {@param infoInOut} with the corresponding icon and label.
     */
    public synchronized void getTitleAndIcon(
            ItemInfoWithIcon infoInOut, boolean useLowResIcon) {
        // Items whose intent names no component get the default icon and empty text, and the cache
        // is left untouched.
        if (infoInOut.getTargetComponent() == null){
            // Ensure that all workspace items have an associated icon. Icon can be null for
            // removed packages.
            infoInOut.iconBitmap = getDefaultIcon(infoInOut.user);
            infoInOut.title = "";
            infoInOut.contentDescription = "";
            infoInOut.usingLowResIcon = false;
            return;
        }

        // The activity is resolved lazily through ActivityInfoProvider, only when the DB has no
        // row or a title is still missing. The package icon is allowed as a fallback.
        getTitleAndIcon(infoInOut, new ActivityInfoProvider(infoInOut.getIntent(), infoInOut.user), true /* usePackageIcon */, useLowResIcon);
    }

    /**
     * Shared tail of the public lookups: builds or reuses the entry, then copies it onto the item.
     */
    private synchronized void getTitleAndIcon(ItemInfoWithIcon info, Provider<LauncherActivityInfoCompat> cachingLogic,
                                 boolean usePackageIcon, boolean useLowResIcon) {
        applyCacheEntry(cacheLocked(info.getTargetComponent(), cachingLogic,
                        info.user, usePackageIcon, useLowResIcon), info);
    }

    /**
     * Returns the cached entry, or builds and stores a new one when none exists or when the cached
     * one is low-res but full-res is wanted. The caller must hold the instance lock. The provider
     * is only asked for the activity when the DB misses or the title is still empty after the
     * other sources. Example: no replacement bitmap, no theme drawable, round shape theme
     * selected, DB hit: the stored bitmap is read, passed through addN1Style and cached.
     */
    private CacheEntry cacheLocked(ComponentName componentName,
                                   Provider<LauncherActivityInfoCompat> cacheLocked, UserHandle user, boolean usePackageIcon, boolean useLowResIcon) {
        ComponentKey cacheKey = new ComponentKey(componentName, user);
        CacheEntry entry = mCache.get(cacheKey);
        // A low-res entry is upgraded when full-res is requested, but a full-res entry is reused
        // even for a low-res request.
        if (entry == null || (entry.isLowResIcon && !useLowResIcon)) {
            entry = new CacheEntry();
            // The entry goes into the map before it is filled, so if a later step throws, the
            // partly filled entry stays cached.
            mCache.put(cacheKey, entry);
            String calendarDrawable = null;
            String drawableName = null;
            Drawable iconDrawable = null;

            String componentNameStr = componentName.toString();
            // When the theme has a calendar drawable name for this component, it takes the place
            // of the plain theme drawable name.
            calendarDrawable = mThemeUtil.getCalendarDrawableName(componentNameStr);

            // A calendar drawable takes the place of the regular theme drawable
            if (calendarDrawable == null) {
                drawableName = mThemeUtil.getDrawableName(componentNameStr);
            } else {
                drawableName = calendarDrawable;
                hasThemeCalendarSupport = true;
            }
            // try change icon first
            String packageName = componentName.getPackageName();
            String className = componentName.getClassName();
            // A replacement title stored for this package and class is applied first, and is kept
            // even when neither the new nor the old folder format has a bitmap. A bitmap found
            // there overrides any theme drawable.
            ChangeIconPreference cip = ChangeIconPreference.getInstance(mContext);
            String title = cip.getValue(packageName, className);
            if (title != null) {
                entry.title = title;
                Bitmap smallBitmap = ChangeIconPreference.getBitmap(packageName, className);
                if (smallBitmap == null) {
                    // try the old folder format
                    smallBitmap = ChangeIconPreference.getBitmapOld(packageName, className);
                }
                if (smallBitmap != null) {
                    iconDrawable = new BitmapDrawable(mContext.getResources(), smallBitmap);
                    // A replacement bitmap is not a calendar icon, so the calendar flag is
                    // cleared.
                    if (hasThemeCalendarSupport) {
                        hasThemeCalendarSupport = false;
                    }
                }
            }
            // The theme lookup only runs when no replacement bitmap was found and the theme names
            // a drawable for this component.
            if (iconDrawable == null) {
                // try theme from package
                if (!TextUtils.isEmpty(drawableName)) {
                    String pkg = mThemeUtil.getThemePackageName();
                    boolean installed = AppUtil.isInstalledPackage(mContext, mThemePkgName);
                    // Storage PNGs are tried when the theme package is not installed, or when it
                    // is installed but matches none of the built-in theme names listed; built-in
                    // themes go straight to package resources.
                    if (!installed
                            || (!TextUtils.equals(mThemePkgName, "com.oro.launcher.Native")
                            && !TextUtils.equals(mThemePkgName, "com.oro.launcher.o")
                            && !TextUtils.equals(mThemePkgName, "com.oro.launcher.o.round")
                            && !TextUtils.equals(mThemePkgName, "com.oro.launcher.o.teardrop")
                            && !TextUtils.equals(mThemePkgName, "com.oro.launcher.o.s8")
                            && !TextUtils.equals(mThemePkgName, "com.oro.launcher.o.s8_no_unity")
                            && !TextUtils.equals(mThemePkgName, "com.oro.launcher.o.ios")
                            && !TextUtils.equals(mThemePkgName, "com.oro.launcher.o.square"))) {
                        // try config file
                        iconDrawable = getIconFromSdCard(drawableName, mThemeFileName);
                    }

                    // Falls back to the drawable of that name inside the theme package. A missing
                    // package yields null resources and so no drawable.
                    if (iconDrawable == null) {
                        Resources res = null;
                        try {
                            res = mPackageManager.getResourcesForApplication(pkg);
                        } catch (PackageManager.NameNotFoundException e) {
                            res = null;
                        }
                        iconDrawable = getOtherThemeIcon(res, pkg, drawableName);
                        if (iconDrawable != null) {
                            Log.e(TAG, ">>><><><><>" + componentNameStr);
                        }
                    }
                }
            }
            // try get theme icon
            if (iconDrawable != null) {
                // Theme and replacement drawables are badged with this process's own user handle
                // and the component's target SDK; any exception leaves entry.icon null.
                try {
                    entry.icon = LauncherIcons.createBadgedIconBitmap(iconDrawable, UserHandleCompat.myUserHandle().getUser(), mContext, targetSdkOf(componentName));
                } catch (Exception e) {
                }
            }

            // Check the DB first.
            LauncherActivityInfoCompat info = null;
            // Records whether the provider was already asked, so the title step below does not
            // resolve the activity a second time after it returned null.
            boolean providerFetchedOnce = false;

            // The DB and the activity are consulted only when no theme or replacement drawable was
            // found.
            if (iconDrawable == null) {
                if (!getEntryFromDB(cacheKey, entry, useLowResIcon)) {
                    // On a DB miss, the activity is resolved and its full-res icon is badged for
                    // the activity's own user.
                    info = cacheLocked.get();
                    providerFetchedOnce = true;

                    if (info != null) {
                        entry.icon = LauncherIcons.createBadgedIconBitmap(getFullResIcon(info),
                                info.getUser().getUser(), mContext, cacheLocked.get().getApplicationInfo().targetSdkVersion);
                    } else {
                        // With no activity, the package-level entry (icon and text) may be
                        // borrowed, and that entry may itself come from the DB or the package
                        // manager.
                        if (usePackageIcon) {
                            CacheEntry packageEntry = getEntryForPackageLocked(
                                    componentName.getPackageName(), user, false);
                            if (packageEntry != null) {
                                entry.icon = packageEntry.icon;
                                entry.title = packageEntry.title;
                                entry.contentDescription = packageEntry.contentDescription;
                            }
                        }
                        // Whatever still has no icon gets the profile's default bitmap, so this
                        // path always ends with an icon.
                        if (entry.icon == null) {
                            entry.icon = getDefaultIcon(user);
                        }
                    }
                }
            }

            // Shape styles apply only to icons not drawn by the theme or a replacement. Each
            // built-in shape theme name picks its own style; any other theme adds its mask,
            // background and scale when it declares a mask or a scale other than 1.
            if (TextUtils.equals(mThemePkgName, "com.oro.launcher.o.round") && iconDrawable == null) {
                if (entry.icon != null)
                    entry.icon = Utilities.addN1Style(mContext, entry.icon);
            } else if (TextUtils.equals(mThemePkgName, "com.oro.launcher.o.teardrop") && iconDrawable == null) {
                if (entry.icon != null)
                    entry.icon = Utilities.addTeardropStyle(mContext, entry.icon);
            } else if (TextUtils.equals(mThemePkgName, "com.oro.launcher.o.square") && iconDrawable == null) {
                if (entry.icon != null)
                    entry.icon = Utilities.addSquareStyle(mContext, entry.icon);
            } else if (TextUtils.equals(mThemePkgName, "com.oro.launcher.o.s8") && iconDrawable == null) {
                if (entry.icon != null)
                    entry.icon = Utilities.addS8Style(mContext, entry.icon);
            } else if (TextUtils.equals(mThemePkgName, "com.oro.launcher.o.ios") && iconDrawable == null) {
                if (entry.icon != null)
                    entry.icon = Utilities.addIOSStyle(mContext, entry.icon);
            } else if (iconDrawable == null) {
                if (entry.icon != null
                        && (mThemeUtil.supportIconMask() || mThemeUtil.getScale() != 1)) {
                    // If styling throws, the exception goes to b.a and entry.icon keeps the
                    // unstyled bitmap.
                    try {
                        entry.icon = attachBelowUponBitmapDrawable(entry.icon,
                                entry.title != null ? entry.title.toString() : null);
                    } catch (Exception e) {
                        b.a(mContext, e);
                    }
                }
            }

            // Title fallback for entries that got no label from the replacement, the DB or the
            // package entry: the activity's label, with a profile-badged content description.
            if (TextUtils.isEmpty(entry.title)) {
                // The provider is asked only if the step above did not already ask it.
                if (info == null && !providerFetchedOnce) {
                    info = cacheLocked.get();
                }
                if (info != null) {
                    entry.title = info.getLabel();
                    entry.contentDescription = mUserManager.getBadgedLabelForUser(entry.title, user);
                }
            }
        }
        return entry;
    }

    /**
     * Builds a copy at one fifth of the size. A colour of 0 scales with filtering and keeps the
     * source config and alpha. Any other colour fills an RGB_565 bitmap with that colour and draws
     * the scaled icon over it, flattening transparency onto the background. Example: a 192x192
     * icon gives 38x38, because the division truncates. The icon must be at least 5 pixels on each
     * side, since a zero size is rejected when the bitmap is created.
     */
    private Bitmap generateLowResIcon(Bitmap icon, int color) {
        Bitmap lowResIcon;
        if (color == 0) {
            // Fast path for transparent color.
            lowResIcon = Bitmap.createScaledBitmap(
                    icon, icon.getWidth() / 5, icon.getHeight() / 5, true);
        } else {
            int width = icon.getWidth() / 5;
            int height = icon.getHeight() / 5;
            lowResIcon = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            // The canvas and paint are shared fields, so binding, drawing and unbinding happen
            // under the instance lock. setBitmap(null) drops the canvas's reference to the new
            // bitmap.
            synchronized (this) {
                mLowResCanvas.setBitmap(lowResIcon);
                mLowResCanvas.drawColor(color);
                mLowResCanvas.drawBitmap(icon,
                        new Rect(0, 0, icon.getWidth(), icon.getHeight()),
                        new Rect(0, 0, width, height), mLowResPaint);
                mLowResCanvas.setBitmap(null);
            }
        }

        return lowResIcon;
    }

    /**
     * Adds a default package entry in the cache. This entry is not persisted.
     */
    public synchronized void cachePackageInstallInfo(String packageName, UserHandle user,
                                                     Bitmap icon, CharSequence title) {
        // Every memory entry of this package and profile is dropped first, including the
        // package-level one, so its activities are rebuilt on their next lookup.
        removeFromMemCacheLocked(packageName, user);

        ComponentKey cacheKey = getPackageKey(packageName, user);
        CacheEntry entry = mCache.get(cacheKey);

        // For icon caching, do not go through DB. Just update the in-memory entry.
        if (entry == null) {
            entry = new CacheEntry();
            mCache.put(cacheKey, entry);
        }
        // An empty title or a null icon leaves that field of the entry as it was.
        if (!TextUtils.isEmpty(title)) {
            entry.title = title;
        }
        if (icon != null) {
            entry.icon = LauncherIcons.createIconBitmap(icon, mContext);
        }
    }

    /**
     * Package-level key: the class name is the package name plus EMPTY_CLASS_NAME. For example,
     * com.example.app flattens to com.example.app/com.example.app., which keeps it apart from
     * activity keys but still lets the package prefix pattern in removeIconsForPkg match it.
     */
    private static ComponentKey getPackageKey(String packageName, UserHandle user) {
        ComponentName cn = new ComponentName(packageName, packageName + EMPTY_CLASS_NAME);
        return new ComponentKey(cn, user);
    }

    /**
     * Matching keys are collected first and removed afterwards, because removing from the map
     * while iterating its key set would throw ConcurrentModificationException.
     */
    private void removeFromMemCacheLocked(String packageName, UserHandle user) {
        HashSet<ComponentKey> forDeletion = new HashSet<>();
        for (ComponentKey key: mCache.keySet()) {
            if (key.componentName.getPackageName().equals(packageName) && key.user.equals(user)) {
                forDeletion.add(key);
            }
        }
        for (ComponentKey condemned: forDeletion) {
            mCache.remove(condemned);
        }
    }

    /**
     * Removes the icons of the given package and adds them again, in memory and persistent DB.
     */
    public synchronized void updateIconsForPkg(String packageName, UserHandle user) {
        // Memory and DB entries are wiped before reloading, so if the package is gone nothing is
        // left behind for it.
        removeIconsForPkg(packageName, user);
        try {
            PackageInfo info = mPackageManager.getPackageInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            long userSerial = mUserManager.getSerialNumberForUser(user);
            // Each launchable activity is rebuilt from scratch. replaceExisting false would reuse
            // memory entries, but those were just removed.
            for (LauncherActivityInfoCompat app : mLauncherApps.getActivityList(packageName, user)) {
                addIconToDBAndMemCache(app, info, userSerial, false /* replaceExisting */);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package ends the method quietly after the removal above.
            return;
        }
    }

    /**
     * Removes the entries related to the given package in memory and persistent DB.
     */
    public synchronized void removeIconsForPkg(String packageName, UserHandle user) {
        // Rows are matched by the prefix package/ that flattenToString gives every component of
        // the package, restricted to this profile's serial number.
        removeFromMemCacheLocked(packageName, user);
        long userSerial = mUserManager.getSerialNumberForUser(user);
        mIconDb.delete(
                "componentName LIKE ? AND profileId = ?",
                new String[]{packageName + "/%", Long.toString(userSerial)});
    }

    /**
     * Loads a resource drawable at mIconDpi; a missing id or a null result falls back to the
     * system default app icon.
     */
    private Drawable getFullResIcon(Resources resources, int iconId) {
        Drawable d;
        try {
            d = resources.getDrawableForDensity(iconId, mIconDpi);
        } catch (Resources.NotFoundException e) {
            d = null;
        }

        return (d != null) ? d : getFullResDefaultActivityIcon();
    }

    /**
     * The platform's default app icon, taken from system resources at the launcher's icon density.
     */
    public Drawable getFullResDefaultActivityIcon() {
        return getFullResIcon(Resources.getSystem(),
                android.R.mipmap.sym_def_app_icon);
    }

    /**
     * An unknown package or an icon id of 0 gives the default icon.
     */
    public Drawable getFullResIcon(String packageName, int iconId) {
        Resources resources;
        try {
            resources = mPackageManager.getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            resources = null;
        }
        if (resources != null) {
            if (iconId != 0) {
                return getFullResIcon(resources, iconId);
            }
        }
        return getFullResDefaultActivityIcon();
    }

    /**
     * Delegates to IconProvider's static getIcon with this cache's density; the configured
     * mIconProvider instance is not used here.
     */
    public Drawable getFullResIcon(LauncherActivityInfoCompat info) {
        return IconProvider.getIcon(info, mIconDpi);
    }

    /**
     * getIconResource returns the activity's own icon or, when it has none, the application's
     * icon; an id of 0 means neither has one, and the default is used.
     */
    public Drawable getFullResIcon(ActivityInfo info) {
        Resources resources;
        try {
            resources = mPackageManager.getResourcesForApplication(info.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            resources = null;
        }
        if (resources != null) {
            int iconId = info.getIconResource();
            if (iconId != 0) {
                return getFullResIcon(resources, iconId);
            }
        }


        return getFullResDefaultActivityIcon();
    }

    /**
     * Add an icon to the in-memory cache and the persistent DB.
     */
    final synchronized void addIconToDBAndMemCache(LauncherActivityInfoCompat app,
                                        PackageInfo info, long userSerial, boolean replaceExisting) {
        // Builds a full-res entry for one activity, caches it, then persists it unless the theme
        // touches the icon. replaceExisting false reuses a cached full-res entry that has an icon;
        // true always rebuilds, which SerializedIconUpdateTask uses for stale rows. Unlike
        // cacheLocked, this method never reads the DB: without a theme or replacement drawable,
        // the icon comes straight from the activity.
        ComponentKey key = new ComponentKey(app.getComponentName(), app.getUser().getUser());
        CacheEntry entry = null;
        if (!replaceExisting) {
            // Check the memory cache first.
            entry = mCache.get(key);
            // Low-res or iconless cached entries are not good enough to persist, so they are
            // rebuilt.
            if (entry == null || entry.isLowResIcon || entry.icon == null) {
                entry = null;
            }
        }
        if (entry == null) {
            entry = new CacheEntry();

            Drawable iconDrawable = null;
            String calendarDrawable = null;
            String drawableName = null;
            ComponentName componentName = app.getComponentName();
            String componentNameStr = componentName.toString();
            // Same lookup order as cacheLocked: calendar or plain theme name, replacement title
            // and bitmap, storage PNG, then theme package resources, with the same
            // storage-versus-package test.
            calendarDrawable = mThemeUtil.getCalendarDrawableName(componentNameStr);

            // A calendar drawable takes the place of the regular theme drawable
            if (calendarDrawable == null) {
                drawableName = mThemeUtil.getDrawableName(componentNameStr);
            } else {
                drawableName = calendarDrawable;
                hasThemeCalendarSupport = true;

            }
            // try change icon first
            String packageName = componentName.getPackageName();
            String className = componentName.getClassName();
            ChangeIconPreference cip = ChangeIconPreference.getInstance(mContext);
            String title = cip.getValue(packageName, className);
            if (title != null) {
                entry.title = title;
                Bitmap smallBitmap = ChangeIconPreference.getBitmap(packageName, className);
                if (smallBitmap == null) {
                    // try the old folder format
                    smallBitmap = ChangeIconPreference.getBitmapOld(packageName, className);
                }
                if (smallBitmap != null) {
                    iconDrawable = new BitmapDrawable(mContext.getResources(), smallBitmap);
                    if (hasThemeCalendarSupport) {
                        hasThemeCalendarSupport = false;
                    }
                }
            }

            if (iconDrawable == null) {
                // try theme from package
                if (!TextUtils.isEmpty(drawableName)) {
                    String pkg = mThemeUtil.getThemePackageName();
                    boolean installed = AppUtil.isInstalledPackage(mContext, mThemePkgName);
                    if (!installed
                            || (!TextUtils.equals(mThemePkgName, "com.oro.launcher.Native")
                            && !TextUtils.equals(mThemePkgName, "com.oro.launcher.o")
                            && !TextUtils.equals(mThemePkgName, "com.oro.launcher.o.round")
                            && !TextUtils.equals(mThemePkgName, "com.oro.launcher.o.teardrop")
                            && !TextUtils.equals(mThemePkgName, "com.oro.launcher.o.s8")
                            && !TextUtils.equals(mThemePkgName, "com.oro.launcher.o.s8_no_unity")
                            && !TextUtils.equals(mThemePkgName, "com.oro.launcher.o.ios")
                            && !TextUtils.equals(mThemePkgName, "com.oro.launcher.o.square"))) {
                        // try config file
                        iconDrawable = getIconFromSdCard(drawableName, mThemeFileName);
                    }

                    if (iconDrawable == null) {
                        Resources res = null;
                        try {
                            res = mPackageManager.getResourcesForApplication(pkg);
                        } catch (PackageManager.NameNotFoundException e) {
                            res = null;
                        }
                        iconDrawable = getOtherThemeIcon(res, pkg, drawableName);
                        if (iconDrawable != null) {
                            Log.e(TAG, ">>><><><><>" + componentNameStr);
                        }
                    }
                }
            }

            // try get theme icon
            if (iconDrawable != null) {
                // Badged with this process's user handle but the app's own target SDK; a failure
                // leaves the icon null.
                try {
                    entry.icon = LauncherIcons.createBadgedIconBitmap(iconDrawable, UserHandleCompat.myUserHandle().getUser(), mContext, app.getApplicationInfo().targetSdkVersion);
                } catch (Exception e) {
                }
            }

            // With no theme or replacement drawable, the activity's full-res icon is badged for
            // the activity's user.
            if (iconDrawable == null) {
                entry.icon = LauncherIcons.createBadgedIconBitmap(getFullResIcon(app),
                        app.getUser().getUser(), mContext, app.getApplicationInfo().targetSdkVersion);
            }


            // Shape styling mirrors cacheLocked and applies only when the icon did not come from
            // the theme or a replacement.
            if (TextUtils.equals(mThemePkgName, "com.oro.launcher.o.round") && iconDrawable == null) {
                if (entry.icon != null) entry.icon =
                        Utilities.addN1Style(mContext, entry.icon);
            } else if (TextUtils.equals(mThemePkgName, "com.oro.launcher.o.teardrop") && iconDrawable == null) {
                if (entry.icon != null) entry.icon =
                        Utilities.addTeardropStyle(mContext, entry.icon);
            } else if (TextUtils.equals(mThemePkgName, "com.oro.launcher.o.square") && iconDrawable == null) {
                if (entry.icon != null) entry.icon =
                        Utilities.addSquareStyle(mContext, entry.icon);
            } else if (TextUtils.equals(mThemePkgName, "com.oro.launcher.o.s8") && iconDrawable == null) {
                if (entry.icon != null) entry.icon =
                        Utilities.addS8Style(mContext, entry.icon);
            } else if (TextUtils.equals(mThemePkgName, "com.oro.launcher.o.ios") && iconDrawable == null) {
                if (entry.icon != null) entry.icon =
                        Utilities.addIOSStyle(mContext, entry.icon);
            } else if (iconDrawable == null) {
                if (entry.icon != null
                        && (mThemeUtil.supportIconMask() || mThemeUtil.getScale() != 1)) {
                    try {
                        entry.icon = attachBelowUponBitmapDrawable(entry.icon,
                                entry.title != null ? entry.title.toString() : null);
                    } catch (Exception e) {
                        b.a(mContext, e);
                    }
                }
            }
        }

        // A replacement title wins; otherwise the activity's label is used. The content
        // description is rebuilt for the activity's user every time, even on a reused entry.
        if (entry.title == null || TextUtils.isEmpty(entry.title)) {
            entry.title = app.getLabel();
        }
        entry.contentDescription = mUserManager.getBadgedLabelForUser(
                entry.title, app.getUser().getUser());

        // The entry is stored in memory even when themed, so the themed result is served from the
        // map.
        mCache.put(key, entry);
        // Only the app's own icon is stored: cacheLocked styles what it reads from the DB.
        if (isThemed(app.getComponentName())) {
            return;
        }

        // The low-res copy is generated from the final full-res icon over the activity background
        // colour, and both go into one row with the title.
        Bitmap lowResIcon = generateLowResIcon(entry.icon, mActivityBgColor);
        ContentValues values =
                newContentValues(entry.icon, lowResIcon, entry.title.toString());
        // info is read for its update time and version code, so callers pass the package's
        // PackageInfo.
        addIconToDB(values, app.getComponentName(), info, userSerial);
    }

    /** Whether the theme in force draws or styles the app's icon: a shape theme, a mask or scale, or its own drawable. */
    private boolean isThemed(ComponentName componentName) {
        // The || chain is true as soon as one clause holds. Since && binds tighter, each
        // mThemeUtil null check guards only its own clause, and a null componentName skips only
        // the drawable-name clause.
        return TextUtils.equals(mThemePkgName, "com.oro.launcher.o.round")
                || TextUtils.equals(mThemePkgName, "com.oro.launcher.o.teardrop")
                || TextUtils.equals(mThemePkgName, "com.oro.launcher.o.square")
                || TextUtils.equals(mThemePkgName, "com.oro.launcher.o.s8")
                || TextUtils.equals(mThemePkgName, "com.oro.launcher.o.ios")
                || mThemeUtil != null && (mThemeUtil.supportIconMask() || mThemeUtil.getScale() != 1)
                || mThemeUtil != null && componentName != null
                && !TextUtils.isEmpty(mThemeUtil.getDrawableName(componentName.toString()));
    }

    /**
     * Updates the title and icon of {@param application} from the cache, unless the cache
     * only has the default icon for it.
     */
    public synchronized void updateTitleAndIcon(AppInfo application) {
        // No activity is supplied and package fallback is off, so a complete miss ends at the
        // default bitmap, which the check below then refuses to apply.
        CacheEntry entry = cacheLocked(application.componentName, Provider.<LauncherActivityInfoCompat>of(null),
                application.user, false /* usePackageIcon */,
                application.usingLowResIcon);
        // isDefaultIcon is a reference check against the per-profile default bitmap, so only that
        // exact instance is rejected.
        if (entry.icon != null && !isDefaultIcon(entry.icon, application.user)) {
            applyCacheEntry(entry, application);
        }
    }

    /**
     * Retrieves the entry from the cache. If the entry is not present, it creates a new entry.
     * This method is not thread safe, it must be called from a synchronized method.
     */
    private CacheEntry getEntryForPackageLocked(String packageName, UserHandle user, boolean useLowResIcon) {
        // Package-level counterpart of cacheLocked: memory first, then the DB row under the
        // package key, then the package manager's application icon and label, which are stored at
        // both resolutions. No theme, replacement or shape styling is applied.
        ComponentKey cacheKey = getPackageKey(packageName, user);
        CacheEntry entry = mCache.get(cacheKey);

        // Same upgrade rule as cacheLocked: a low-res entry is replaced when full-res is wanted.
        if (entry == null || (entry.isLowResIcon && !useLowResIcon)) {
            entry = new CacheEntry();
            boolean entryUpdated = true;

            // Check the DB first.
            if (!getEntryFromDB(cacheKey, entry, useLowResIcon)) {
                try {
                    // Packages for the launcher's own user are looked up with no flags; other
                    // profiles add GET_UNINSTALLED_PACKAGES, so packages absent from the
                    // launcher's own user can still be found.
                    final int flags = android.os.Process.myUserHandle().equals(user) ?
                            0 : PackageManager.GET_UNINSTALLED_PACKAGES;
                    PackageInfo info = mPackageManager.getPackageInfo(packageName, flags);
                    ApplicationInfo appInfo = info.applicationInfo;
                    // A package without ApplicationInfo is treated like a missing one.
                    if (appInfo == null) {
                        throw new PackageManager.NameNotFoundException("ApplicationInfo is null");
                    }
                    Drawable drawable = appInfo.loadIcon(mPackageManager);

                    // The badged full-res bitmap and its low-res copy over the package background
                    // colour are both written; the entry keeps whichever resolution was asked for.
                    Bitmap b = LauncherIcons.createBadgedIconBitmap(drawable, user, mContext, appInfo.targetSdkVersion);
                    Bitmap lowResIcon = generateLowResIcon(b, mPackageBgColor);
                    entry.title = appInfo.loadLabel(mPackageManager);
                    entry.contentDescription = mUserManager.getBadgedLabelForUser(entry.title, user);
                    entry.icon = useLowResIcon ? lowResIcon : b;
                    entry.isLowResIcon = useLowResIcon;
                    ContentValues values = newContentValues(b, lowResIcon, entry.title.toString());
                    addIconToDB(values, cacheKey.componentName, info,
                            mUserManager.getSerialNumberForUser(user));
                } catch (PackageManager.NameNotFoundException e) {
                    entryUpdated = false;
                }
            }
            // Only a DB hit or a successful package load puts the entry in the map. A missing
            // package returns an unstored entry with an empty title and no icon.
            if (entryUpdated) {
                mCache.put(cacheKey, entry);
            }
        }
        return entry;
    }

    public synchronized Bitmap getDefaultIcon(UserHandle user) {
        // Created on the first request for each profile. Later calls return the same instance,
        // which isDefaultIcon depends on.
        if (!mDefaultIcons.containsKey(user)) {
            mDefaultIcons.put(user, LauncherIcons.createBadgedIconBitmap(getFullResDefaultActivityIcon(), user, mContext, Build.VERSION_CODES.O));
        }
        return mDefaultIcons.get(user);
    }

    public boolean isDefaultIcon(Bitmap icon, UserHandle user) {
        // Reference comparison: an equal-looking bitmap from elsewhere is not the default. For a
        // profile whose default has not been created yet, only a null icon matches.
        return mDefaultIcons.get(user) == icon;
    }

    /**
     * Loads the entry for {@param cacheKey} from the persistent DB.
     * Returns true if the entry was found.
     */
    private boolean getEntryFromDB(ComponentKey cacheKey, CacheEntry entry, boolean useLowResIcon) {
        // Reads one row by flattened component, profile serial and current icon system state, so
        // rows written under a different state count as misses. Only the requested resolution is
        // read. A null label becomes an empty title and description, and an SQL error counts as a
        // miss.
        boolean success = false;
        Cursor c = null;
        try {
            c = mIconDb.query(
                    new String[]{useLowResIcon ? "icon_low_res" : "icon", "label"},
                    "componentName = ? AND profileId = ? AND system_state = ?",
                    new String[]{cacheKey.componentName.flattenToString(),
                            Long.toString(mUserManager.getSerialNumberForUser(cacheKey.user)),
                            mIconProvider.getIconSystemState()});
            // On a hit the entry is overwritten even if decoding fails; the resulting null icon is
            // replaced with the default by applyCacheEntry.
            if (c.moveToNext()) {
                entry.icon = loadIconNoResize(c, useLowResIcon ? mLowResOptions : null);
                entry.isLowResIcon = useLowResIcon;
                entry.title = c.getString(1);
                if (entry.title == null) {
                    entry.title = "";
                    entry.contentDescription = "";
                } else {
                    entry.contentDescription = mUserManager.getBadgedLabelForUser(entry.title, cacheKey.user);
                }
                success = true;
            }
        } catch (SQLiteException e) {
            success = false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return success;
    }

    private static Bitmap loadIconNoResize(Cursor c, BitmapFactory.Options options) {
        // Reads column 0, which is whichever icon column getEntryFromDB asked for. Low-res blobs
        // decode with RGB_565 preferred, full-res ones with the defaults. A decode error,
        // including a null blob, gives null.
        byte[] data = c.getBlob(0);
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Every row carries both resolutions, the label, and the icon system state current at write
     * time.
     */
    private ContentValues newContentValues(Bitmap icon, Bitmap lowResIcon, String label) {
        ContentValues values = new ContentValues();
        values.put("icon", Utilities.flattenBitmap(icon));
        values.put("icon_low_res", Utilities.flattenBitmap(lowResIcon));
        values.put("label", label);
        values.put("system_state", mIconProvider.getIconSystemState());
        return values;
    }

    /**
     * Reconciles stored rows with installed packages, one profile at a time. For each row: a
     * vanished package's row is deleted unless it is ignored for the main user; data-only packages
     * are left alone; rows whose version, update time and system state all match are kept; any
     * other row is rewritten if its activity is launchable and unthemed, and deleted otherwise.
     * Unthemed activities with no row are added. Rewrites and additions run later on the worker
     * thread.
     */
    public void updateDbIcons(Set<String> ignorePackagesForMainUser) {
        // Remove all active icon update tasks.
        mWorkerHandler.removeCallbacksAndMessages(ICON_UPDATE_TOKEN);

        // The system state is refreshed first, so the comparisons below and the rows written later
        // both use the new value.
        mIconProvider.updateSystemStateString();
        for (UserHandle user : mUserManager.getUserProfiles()) {
            // Query for the set of apps
            final List<LauncherActivityInfoCompat> apps = mLauncherApps.getActivityList(null, user);
            // Fail if we don't have any apps
            if (apps == null || apps.isEmpty()) {
                // A null or empty activity list ends the whole method, so any profiles after this
                // one are not visited in this pass.
                return;
            }
            // The ignore set applies only to the launcher's own profile; other profiles ignore
            // nothing.
            Set<String> ignorePackages = Collections.emptySet();
            if (android.os.Process.myUserHandle().equals(user)) {
                ignorePackages = ignorePackagesForMainUser;
            }
            // Update icon cache. This happens in background.
            HashMap<String, PackageInfo> packageInfoCacheMap = new HashMap<>();
            // Package info is fetched once per profile and indexed by name for both the row checks
            // and the update task.
            List<PackageInfo> packageInfos = mContext.getPackageManager().getInstalledPackages(
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            for (PackageInfo packageInfo : packageInfos) {
                packageInfoCacheMap.put(packageInfo.packageName, packageInfo);
            }
            final HashMap<ComponentName, LauncherActivityInfoCompat> componentMap = new HashMap<>();
            // Themed apps are left out, so they are never queued for writing, and their outdated
            // rows end up deleted.
            for (LauncherActivityInfoCompat app : apps) {
                if (!isThemed(app.getComponentName())) {
                    componentMap.put(app.getComponentName(), app);
                }
            }

            long userSerial = mUserManager.getSerialNumberForUser(user);

            // Row ids to delete are collected during the scan and removed in one statement after
            // the cursor is closed.
            final HashSet<Integer> itemsToRemove = new HashSet<>();
            final Stack<LauncherActivityInfoCompat> appsToUpdate = new Stack<>();

            Cursor c = null;
            try {
                c = mIconDb.query(
                        new String[]{
                                "rowid",
                                "componentName",
                                "lastUpdated",
                                "version",
                                "system_state",
                        },
                        "profileId = ? ",
                        new String[]{Long.toString(userSerial)});

                final int indexComponent = c.getColumnIndex("componentName");
                final int indexLastUpdate = c.getColumnIndex("lastUpdated");
                final int indexVersion = c.getColumnIndex("version");
                final int rowIndex = c.getColumnIndex("rowid");
                final int systemStateIndex = c.getColumnIndex("system_state");

                while (c.moveToNext()) {
                    String cn = c.getString(indexComponent);
                    // Rows are keyed by flattened names. Package-level rows unflatten to the
                    // package key and are checked against the same package info.
                    ComponentName component = ComponentName.unflattenFromString(cn);
                    PackageInfo info = packageInfoCacheMap.get(component.getPackageName());
                    if (info == null) {
                        // An uninstalled package's row is removed from memory and the DB, unless
                        // the caller asked to keep it for the main profile.
                        if (!ignorePackages.contains(component.getPackageName())) {
                            remove(component, user);
                            itemsToRemove.add(c.getInt(rowIndex));
                        }
                        continue;
                    } else if ((info.applicationInfo.flags & ApplicationInfo.FLAG_IS_DATA_ONLY) != 0) {
                        // Rows of data-only packages are kept as they are.
                        continue;
                    }

                    long updateTime = c.getLong(indexLastUpdate);
                    int version = c.getInt(indexVersion);
                    // Removing the component from componentMap marks it as having a row, so the
                    // activities left afterwards are those with no row at all.
                    LauncherActivityInfoCompat app = componentMap.remove(component);
                    // A row is current only when the version code, the last update time and the
                    // icon system state all match.
                    if (version == info.versionCode && updateTime == info.lastUpdateTime
                            && TextUtils.equals(c.getString(systemStateIndex),
                            mIconProvider.getIconSystemState())) {
                        continue;
                    }
                    // Outdated rows with no unthemed launchable activity are deleted; the others
                    // are queued for rewriting.
                    if (app == null) {
                        remove(component, user);
                        itemsToRemove.add(c.getInt(rowIndex));
                    } else {
                        // The stored icon is outdated, update it
                        appsToUpdate.add(app);
                    }
                }
            } catch (SQLiteException e) {
                // Continue updating whatever we have read so far
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // All collected row ids are removed with a single delete.
            if (!itemsToRemove.isEmpty()) {
                // Remove dead items
                mIconDb.delete(
                        Utilities.createDbSelectionQuery("rowid", itemsToRemove), null);
            }
            if (!componentMap.isEmpty() || !appsToUpdate.isEmpty()) {
                // Insert remaining apps.
                Stack<LauncherActivityInfoCompat> appsToAdd = new Stack<>();
                // The activities still in componentMap have no row, so they are queued as
                // additions.
                appsToAdd.addAll(componentMap.values());
                SerializedIconUpdateTask task = new SerializedIconUpdateTask(userSerial,
                        packageInfoCacheMap, appsToAdd, appsToUpdate);
                // Only the first step is posted here; each step then posts the next.
                task.scheduleNext();
            }
        }
    }

    /**
     * Posts the lookup to the worker thread and returns a handle that can remove it from the queue
     * before it starts. Package items use the package-level entry and other items the activity
     * lookup; both ask for full resolution. The receiver is called on the main thread with the
     * same item object once it has been filled.
     */
    public final IconLoadRequest updateIconInBackground(final ItemInfoUpdateReceiver receiver,
                                                        final ItemInfoWithIcon info) {
        // Loads the title and icon on the worker thread, then hands the item back on the main thread.
        Runnable request = new Runnable() {
            @Override
            public void run() {
                if (info instanceof PackageItemInfo) {
                    getTitleAndIconForApp((PackageItemInfo) info, false);
                } else {
                    getTitleAndIcon(info, false);
                }
                mMainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        receiver.reapplyItemInfo(info);
                    }
                });
            }
        };
        mWorkerHandler.post(request);
        // The handle keeps the same runnable instance that was posted, which is what
        // removeCallbacks matches on.
        return new IconLoadRequest(request, mWorkerHandler);
    }

    /**
     * Combines an icon with the theme's pieces. With a background bitmap, a mutable copy is merged
     * with the background, overlay and mask at the theme scale, and a theme filter, if set,
     * supplies the result instead. With only a mask, the copy is masked. With neither, the icon is
     * returned as it is. A failed copy returns the original bitmap, and a null merge or mask
     * result falls back to the system default icon's bitmap.
     */
    public final Bitmap attachBelowUponBitmapDrawable(Bitmap iconBitmap, String pkgName){
        Bitmap uponBm = null;
        // The casts expect BitmapDrawable instances; any other drawable type throws
        // ClassCastException, which both callers in this class catch.
        final BitmapDrawable iconBgDrawable = (BitmapDrawable) mThemeUtil
                .getIconBackgroundDrawable(pkgName);
        final BitmapDrawable uponDrawable = (BitmapDrawable) mThemeUtil
                .getUponDrawable(pkgName);
        final BitmapDrawable maskDrawable = (BitmapDrawable) mThemeUtil
                .getMaskDrawable();
        BaseFilter filter = mThemeUtil
                .getFilter();
        if (iconBgDrawable != null) {
            final Bitmap background = iconBgDrawable.getBitmap();
            final Bitmap upon = uponDrawable == null?null:uponDrawable.getBitmap();
            final Bitmap mask = maskDrawable == null?null:maskDrawable.getBitmap();
            Bitmap mutableBitmap;
            // Merging works on a mutable ARGB_8888 copy rather than on the input bitmap.
            try {
                mutableBitmap = iconBitmap.copy(Bitmap.Config.ARGB_8888,
                        true);
            } catch (Exception e) {
                return iconBitmap;
            }

            final Bitmap bitmap = ThemeUtil.mergeBitmap(background,
                    mutableBitmap, upon, mask, mThemeUtil.getScale());
            if (bitmap != null) {
                if (filter != null) {
                    final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // create a bitmap of the same size for the merged content
                        final Bitmap scaledBitmap = Bitmap.createBitmap(rect.width(), rect.height(), bitmap.getConfig());

                        final Canvas scaledCanvas = new Canvas(scaledBitmap);

                        // Render the merged bitmap into the new one
                        scaledCanvas.drawBitmap(bitmap, -rect.left, -rect.top, null);
                        uponBm = filter.filter();
                        scaledBitmap.recycle();
                    }
                } else {
                    uponBm = bitmap;
                }
            } else {
                // The default drawable is cast to BitmapDrawable, and its bitmap is returned
                // without badging or styling.
                final BitmapDrawable defaultDrawable = (BitmapDrawable)getFullResDefaultActivityIcon();
                uponBm = defaultDrawable.getBitmap();
            }
        } else if (maskDrawable != null) {
            final Bitmap mask = maskDrawable.getBitmap();
            Bitmap mutableBitmap;

            try {
                mutableBitmap = iconBitmap.copy(Bitmap.Config.ARGB_8888,
                        true);
            } catch (Exception e) {
                return iconBitmap;
            }

            uponBm = ThemeUtil.maskBitmap(mutableBitmap, mask);
            if(uponBm == null){
                final BitmapDrawable defaultDrawable = (BitmapDrawable)getFullResDefaultActivityIcon();
                uponBm = defaultDrawable.getBitmap();
            }
        } else {
            uponBm = iconBitmap;
        }
        return uponBm;
    }

    /**
     * Loads THEME_FILE_PATH + themeName + "/" + drawableName + ".png"; for example, theme folder
     * blue and name ic_phone give THEME_FILE_PATH followed by blue/ic_phone.png. A null argument,
     * a missing file or any load error gives null.
     */
    public static Drawable getIconFromSdCard(String drawableName, String themeName) {
        Drawable drawable = null;
        if ((drawableName != null) && (themeName != null)) {
            StringBuilder stringBuilder = new StringBuilder(FileUtil.THEME_FILE_PATH);
            stringBuilder.append(themeName).append("/").append(drawableName);
            stringBuilder.append(".png");

            try {
                File f = new File(stringBuilder.toString());
                if (f.exists()) {
                    drawable = Drawable.createFromPath(stringBuilder.toString());
                }
            } catch (Exception e) {
            }
        }

        return drawable;
    }

    /**
     * The theme's own all-apps drawable wins. Otherwise a storage PNG named allapps is used only
     * when the theme package is not installed and matches none of the built-in names. The two s8
     * built-ins use the bundled s8 drawable, and every other case returns null.
     */
    public final Drawable getThemeAllAppsIcon() {
        Drawable drawable = this.mThemeUtil.getThemeAllAppsIcon();
        if (drawable == null) {
            if (!AppUtil.isInstalledPackage(this.mContext, this.mThemePkgName)
                    && !TextUtils.equals(this.mThemePkgName,
                    "com.oro.launcher.Native")
                    && !TextUtils.equals(this.mThemePkgName,
                    "com.oro.launcher.o")
                    && !TextUtils.equals(this.mThemePkgName,
                    "com.oro.launcher.o.round")
                    && !TextUtils.equals(this.mThemePkgName,
                    "com.oro.launcher.o.teardrop")
                    && !TextUtils.equals(this.mThemePkgName,
                    "com.oro.launcher.o.s8")
                    && !TextUtils.equals(this.mThemePkgName,
                    "com.oro.launcher.o.s8_no_unity")
                    && !TextUtils.equals(this.mThemePkgName,
                    "com.oro.launcher.o.ios")
                    && !TextUtils.equals(this.mThemePkgName,
                    "com.oro.launcher.o.square")) {
                drawable = getIconFromSdCard("allapps", mThemeFileName);
            } else {
                if (TextUtils.equals(this.mThemePkgName, "com.oro.launcher.o.s8")
                        || TextUtils.equals(this.mThemePkgName, "com.oro.launcher.o.s8_no_unity")) {
                    drawable = mContext.getResources().getDrawable(R.drawable.theme_s8_allapps);
                }
            }
        }
        return drawable;
    }

    /**
     * Looks the name up as a drawable resource of the theme package. An unknown name gives null,
     * while a known id whose density lookup fails gives the system default icon through
     * getFullResIcon.
     */
    private Drawable getOtherThemeIcon(Resources res, String themePkg, String drawableName) {
        if ((res == null) || (TextUtils.isEmpty(drawableName))) {
            return null;
        }
        Drawable drawable = null;
        int id = res.getIdentifier(drawableName, "drawable", themePkg);
        if (id != 0) {
            drawable = getFullResIcon(res, id);
        }
        return drawable;
    }

    /**
     * Fills a package item from the package-level entry, loading and storing that entry if needed.
     */
    public final synchronized void getTitleAndIconForApp(PackageItemInfo info, boolean useLowResIcon) {
        CacheEntry entry = getEntryForPackageLocked(info.packageName, info.user, useLowResIcon);
        applyCacheEntry(entry, info);
    }

    /**
     * Changes an existing memory entry only: unknown keys are ignored and nothing is written to
     * the DB. A null icon keeps the old one, but the title is always replaced with labelResult.
     */
    public final void resetComponentNameCache(ComponentKey key, Bitmap icon,
                                              String labelResult) {
        synchronized (this) {
            CacheEntry entry = mCache.get(key);

            if (entry != null) {
                if (icon != null) {
                    entry.icon = icon;
                }

                entry.title = labelResult;
            }
        }
    }

    /** The target SDK of the component's app, or 0 when it isn't installed. */
    private int targetSdkOf(ComponentName componentName) {
        try {
            return mPackageManager.getApplicationInfo(componentName.getPackageName(), 0).targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public final ThemeUtil getThemeUtil() {
        return mThemeUtil;
    }

    /**
     * Returns the theme package's drawable for the component, badged for this process's user, or
     * else the full-res icon stored in the DB for the launcher's own profile. Calendar names take
     * precedence, as in cacheLocked. Nothing new is added to the map.
     */
    public final synchronized Bitmap getThemeIconFromIconCache(ComponentName componentName) {
        ComponentKey cacheKey = new ComponentKey(componentName, UserHandleCompat.myUserHandle().getUser());
        String themePackageName = mThemeUtil.getThemePackageName();
        Drawable iconDrawable = null;
        String drawableName = null;
        Bitmap iconBitmap = null;

        String componentNameStr = componentName.toString();
        String calendarDrawableName = mThemeUtil
                .getCalendarDrawableName(componentNameStr);

        if (calendarDrawableName == null) {
            drawableName = mThemeUtil.getDrawableName(componentNameStr);
        } else {
            drawableName = calendarDrawableName;
        }

        // When the key is already cached, the DB read below writes into that same memory entry. On
        // a DB miss the entry keeps its earlier icon, which is then returned.
        CacheEntry entry = mCache.get(cacheKey);

        if (entry == null) {
            entry = new CacheEntry();
        }

        Resources packageResources = null;

        try {
            // Theme package resources are read directly, without the storage PNG step the other
            // lookups use; a missing theme package is printed and leads to the DB path.
            packageResources = mPackageManager.getResourcesForApplication(themePackageName);
            iconDrawable = getOtherThemeIcon(packageResources,
                    themePackageName, drawableName);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        if (iconDrawable != null) {
            iconBitmap = LauncherIcons.createBadgedIconBitmap(iconDrawable, UserHandleCompat.myUserHandle().getUser(), mContext, targetSdkOf(componentName));
        } else {
            getEntryFromDB(cacheKey, entry, false);

            if (entry.icon != null) {
                iconBitmap = entry.icon;
            }
        }
        return iconBitmap;
    }

    /**
     * The title and icon kept for one component.
     */
    static final class CacheEntry {
        /**
         * Null until some source supplies a bitmap; applyCacheEntry substitutes the default bitmap
         * for null.
         */
        Bitmap icon;
        /**
         * Titles and descriptions start empty, so an entry that was never filled shows no text.
         */
        CharSequence title = "";
        CharSequence contentDescription = "";
        /**
         * True when icon holds the one-fifth copy; such entries are rebuilt when full resolution
         * is requested.
         */
        boolean isLowResIcon;
    }

    /**
     * Told when an item that was filled in the background is ready to show again.
     */
    public interface ItemInfoUpdateReceiver {
        void reapplyItemInfo(ItemInfoWithIcon info);
    }

    /**
     * A pending background icon load that can be called off.
     */
    public static final class IconLoadRequest {
        private final Runnable mRunnable;
        private final Handler mHandler;

        IconLoadRequest(Runnable runnable, Handler handler) {
            mRunnable = runnable;
            mHandler = handler;
        }

        /**
         * Removes the runnable from the worker queue if it is still waiting. A run already in
         * progress, and any main-thread callback it has posted, are not affected.
         */
        public void cancel() {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    /**
     * Looks the launched activity of an item up only when it is asked for.
     */
    private final class ActivityInfoProvider extends Provider<LauncherActivityInfoCompat> {
        private final Intent mIntent;
        private final UserHandle mUser;

        ActivityInfoProvider(Intent intent, UserHandle user) {
            mIntent = intent;
            mUser = user;
        }

        /**
         * Every get() call resolves the intent again through LauncherApps; nothing is memoized
         * here.
         */
        @Override
        public LauncherActivityInfoCompat get() {
            return mLauncherApps.resolveActivity(mIntent, mUser);
        }
    }

    /**
     * Stores the icons of the queued apps one at a time on the worker thread, outdated ones first,
     * each step a message under ICON_UPDATE_TOKEN so updateDbIcons can call the rest off.
     */
    final class SerializedIconUpdateTask implements Runnable {
        /**
         * Package info keyed by name, from the same snapshot that updateDbIcons compared against.
         */
        private final long mUserSerial;
        private final HashMap<String, PackageInfo> mPkgInfoMap;
        private final Stack<LauncherActivityInfoCompat> mAppsToAdd;
        private final Stack<LauncherActivityInfoCompat> mAppsToUpdate;

        SerializedIconUpdateTask(long userSerial, HashMap<String, PackageInfo> pkgInfoMap,
                                 Stack<LauncherActivityInfoCompat> appsToAdd,
                                 Stack<LauncherActivityInfoCompat> appsToUpdate) {
            mUserSerial = userSerial;
            mPkgInfoMap = pkgInfoMap;
            mAppsToAdd = appsToAdd;
            mAppsToUpdate = appsToUpdate;
        }

        @Override
        public void run() {
            // Outdated rows are handled before additions, and both stacks pop the most recently
            // pushed app first.
            if (!mAppsToUpdate.isEmpty()) {
                LauncherActivityInfoCompat app = mAppsToUpdate.pop();
                addIconToDBAndMemCache(app, mPkgInfoMap.get(app.getComponentName().getPackageName()),
                        mUserSerial, true /* replaceExisting */);
                scheduleNext();
            } else if (!mAppsToAdd.isEmpty()) {
                LauncherActivityInfoCompat app = mAppsToAdd.pop();
                PackageInfo info = mPkgInfoMap.get(app.getComponentName().getPackageName());
                // Apps whose package is missing from the snapshot are skipped rather than written.
                if (info != null) {
                    addIconToDBAndMemCache(app, info, mUserSerial, false /* replaceExisting */);
                }
                scheduleNext();
            }
        }

        void scheduleNext() {
            if (!mAppsToUpdate.isEmpty() || !mAppsToAdd.isEmpty()) {
                // Each step is posted 1 ms later under ICON_UPDATE_TOKEN, so other worker messages
                // can run between apps and a new updateDbIcons pass can remove the rest. Nothing
                // is posted once both stacks are empty.
                mWorkerHandler.postAtTime(this, ICON_UPDATE_TOKEN, SystemClock.uptimeMillis() + 1);
            }
        }
    }

    /**
     * The icon DB: one row per component and profile, with both icon resolutions, the label, and
     * what the row was made from (app version, update time, icon system state).
     */
    static final class IconDB extends SQLiteOpenHelper {
        private static final String TABLE = "icons";

        /**
         * Example: an icon size of 192 gives version 65536 + 192 = 65728.
         */
        IconDB(Context context, int iconPixelSize) {
            // The icon size is part of the version, so a new size starts the icons afresh.
            super(context, "app_icons.db", null, (1 << 16) + iconPixelSize);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // One row per component and profile; the composite primary key is what insertOrReplace
            // replaces on. lastUpdated and version default to 0.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                    + "componentName TEXT NOT NULL, "
                    + "profileId INTEGER NOT NULL, "
                    + "lastUpdated INTEGER NOT NULL DEFAULT 0, "
                    + "version INTEGER NOT NULL DEFAULT 0, "
                    + "icon BLOB, "
                    + "icon_low_res BLOB, "
                    + "label TEXT, "
                    + "system_state TEXT, "
                    + "PRIMARY KEY (componentName, profileId))");
        }

        /**
         * Any version change, up or down, drops the table and starts empty; icons then come back
         * on demand or through updateDbIcons.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            clearDB(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            clearDB(db);
        }

        /**
         * Dropping and recreating the table discards every row for every profile.
         */
        private void clearDB(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }

        void clear() {
            clearDB(getWritableDatabase());
        }

        /**
         * A conflict on (componentName, profileId) replaces the whole row, so any column missing
         * from values is reset to its default.
         */
        void insertOrReplace(ContentValues values) {
            getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        void delete(String selection, String[] selectionArgs) {
            getWritableDatabase().delete(TABLE, selection, selectionArgs);
        }

        /**
         * The caller must close the returned cursor; both readers in this class do so in finally
         * blocks.
         */
        Cursor query(String[] columns, String selection, String[] selectionArgs) {
            return getReadableDatabase().query(TABLE, columns, selection, selectionArgs, null, null, null);
        }
    }
}
