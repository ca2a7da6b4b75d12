package com.torrovex.launcher.model;

import android.content.Intent;

import com.torrovex.launcher.ItemInfoWithIcon;

/**
 * A whole package, shown with the package's own title and icon.
 */
public class PackageItemInfo extends ItemInfoWithIcon {
    public final String packageName;

    public PackageItemInfo(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public Intent getIntent() {
        return null;
    }
}
