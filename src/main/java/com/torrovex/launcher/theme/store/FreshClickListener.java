/*
 * On click, passes the activity's bm field back to image.a; bm stays null when the screen was
 * opened only with online wallpaper data.
 */
package com.torrovex.launcher.theme.store;

import android.view.View;

final class FreshClickListener implements View.OnClickListener {
    final WallpaperCropperActivity activity;

    FreshClickListener(WallpaperCropperActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.image.a(activity.bm);
    }
}
