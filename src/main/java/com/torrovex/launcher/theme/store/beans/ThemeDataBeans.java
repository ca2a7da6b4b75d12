/*
 * A serializable, mutable record for one theme entry. It holds the theme's names and package,
 * whether it is applied, its cached and remote image locations, its list position, id and new/hot
 * type, and its zip location. It also holds style, test and like flags, a like count, category
 * names and preview entries. recycle lets one instance be reset and reused, and toString dumps the
 * fields for logging.
 */
package com.torrovex.launcher.theme.store.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class ThemeDataBeans implements Serializable {
    public String mThemeName;
    public String mThemePackageName;
    public boolean mIsApply = false;
    public String mImgFilePath; // 缓存图片
    public String mImgUrl;      // 图片Url
    public int mPosition;       // 位置
    public int mThemeId;
    public int mNewHotType = 0;
    public String mImgZipUrl;   // 压缩包地址
    public boolean mIsNewStyleTheme;
    public long mThemeFileLastModified;
    public boolean mIsTestTheme;
    public int mThemeLike;
    /**
     * Both lists are created with the object, so they start non-null and empty.
     */
    public List<String> mCategoryNames = new ArrayList<String>();
    public List<String> mThemePreview = new ArrayList<String>();
    public String mCategoryName;
    public boolean mIsLike;

    /**
     * Resets only part of the state. mImgUrl, mPosition, mThemeId, mImgZipUrl, mIsNewStyleTheme,
     * mThemeFileLastModified, mIsTestTheme and mIsLike keep their old values. The lists are
     * cleared in place, so any earlier holder of those list references also sees them empty.
     */
    public final void recycle() {
        this.mThemeName = null;
        this.mThemePackageName = null;
        this.mImgFilePath = null;
        this.mIsApply = false;
        this.mNewHotType = 0;
        this.mThemeLike = 0;
        this.mCategoryNames.clear();
        this.mThemePreview.clear();
        this.mCategoryName = null;
    }

    /**
     * mIsLike is not included in the output.
     */
    public String toString() {
        return "ThemeDataBeans{mThemeName='" + this.mThemeName + '\'' + ", mThemePackageName='" + this.mThemePackageName + '\'' + ", mIsApply=" + this.mIsApply + ", mImgFilePath='" + this.mImgFilePath + '\'' + ", mImgUrl='" + this.mImgUrl + '\'' + ", mPosition=" + this.mPosition + ", mThemeId=" + this.mThemeId + ", mNewHotType=" + this.mNewHotType + ", mImgZipUrl='" + this.mImgZipUrl + '\'' + ", mIsNewStyleTheme=" + this.mIsNewStyleTheme + ", mThemeFileLastModified=" + this.mThemeFileLastModified + ", mIsTestTheme=" + this.mIsTestTheme + ", mThemeLike=" + this.mThemeLike + ", mCategoryNames=" + this.mCategoryNames + ", mThemePreview=" + this.mThemePreview + ", mCategoryName='" + this.mCategoryName + '\'' + '}';
    }
}
