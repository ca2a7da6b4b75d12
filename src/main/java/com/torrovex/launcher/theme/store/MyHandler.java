package com.torrovex.launcher.theme.store;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.launcher.oreo.R;

/**
 * Created in onCreate on the main thread, so the save thread's failure message hides the indicator
 * and shows the failure toast on the UI thread. Other message codes are ignored.
 */
final class MyHandler extends Handler {
    final WallpaperCropperActivity activity;

    MyHandler(WallpaperCropperActivity activity) {
        this.activity = activity;
    }

    public final void handleMessage(Message msg) {
        if (msg.what == WallpaperSetActivity.MyHandler.MSG_SET_WALLPAPER_FAIL) {
            activity.findViewById(R.id.watting).setVisibility(View.INVISIBLE);
            Toast.makeText(activity.getApplicationContext(),
                    R.string.error_set_wallpaper_fail, Toast.LENGTH_SHORT).show();
        }
        super.handleMessage(msg);
    }
}
