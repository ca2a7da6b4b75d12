/*
 * Handles the crop-type radio group by passing a target size to image.a: the screen size for
 * static_type, or double the screen width for scroll_type, so 1080x1920 becomes 2160x1920. Any
 * other checked id is ignored.
 */
package com.torrovex.launcher.theme.store;

import android.widget.RadioGroup;

import com.launcher.oreo.R;
import com.torrovex.launcher.theme.store.config.Config;

final class CropTypeListener implements  RadioGroup.OnCheckedChangeListener {
    final WallpaperCropperActivity activity;

    CropTypeListener(WallpaperCropperActivity activity) {
        this.activity = activity;
    }

    public final void onCheckedChanged(RadioGroup group, int checkId) {
        boolean success = true;
        // Screen size is read lazily, and if Config.init still leaves a non-positive dimension the
        // change is dropped rather than passing a zero size.
        if (Config.widthPixels <= 0 || Config.heightPixels <= 0) {
            Config.init(activity);
            success = !(Config.widthPixels <= 0 || Config.heightPixels <= 0);
        }
        if (success){
            if (checkId == R.id.static_type) {
                activity.image.a(Config.widthPixels, Config.heightPixels);
            } else if (checkId == R.id.scroll_type) {
                activity.image.a(Config.widthPixels * 2, Config.heightPixels);
            }
        }
    }
}
