/*
 * Closes the cropper screen on click by finishing the activity it was built with, without setting
 * any result.
 */
package com.torrovex.launcher.theme.store;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    final WallpaperCropperActivity activity;

    BackClickListener(WallpaperCropperActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
