/*
 * A serializable, mutable record for one wallpaper entry: full and thumbnail locations, local
 * thumbnail path, name, description, category data, a status number and flags. recycle returns an
 * instance to its freshly constructed state for reuse.
 */
package com.torrovex.launcher.theme.store.beans;

import java.io.Serializable;

public final class WallapaperDataBeans implements Serializable {
    public String WallpaperUri;
    public String WallpaperThumbUri;
    public String WallpaperThumbPath;
    public String WallpaperName;
    public boolean isFress = true;
    public String describtion;
    public String WallpaperCategory;
    public int stat = 0;
    public String CategoryName;
    public int CategoryIndex;
    public boolean isLatest;

    /**
     * Every field goes back to its initial value, including isFress, which is reset to true rather
     * than false.
     */
    public final void recycle() {
        this.WallpaperUri = null;
        this.WallpaperThumbUri = null;
        this.WallpaperThumbPath = null;
        this.WallpaperName = null;
        this.describtion = null;
        this.isFress = true;
        this.WallpaperCategory = null;
        this.stat = 0;
        this.CategoryName = null;
        this.CategoryIndex = 0;
        this.isLatest = false;
    }

    /**
     * CategoryName, CategoryIndex and isLatest are left out of the output.
     */
    public String toString() {
        return "WallapaperDataBeans{WallpaperUri='" + this.WallpaperUri + '\'' + ", WallpaperThumbUri='" + this.WallpaperThumbUri + '\'' + ", WallpaperThumbPath='" + this.WallpaperThumbPath + '\'' + ", WallpaperName='" + this.WallpaperName + '\'' + ", isFress=" + this.isFress + ", stat=" + this.stat + ", describtion='" + this.describtion + '\'' + ", WallpaperCategory='" + this.WallpaperCategory + '\'' + '}';
    }
}
