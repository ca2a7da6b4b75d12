/*
 * Performs the actual wallpaper change when the set button is pressed. A worker thread reads the
 * cropped bitmap from image.a() and suggests wallpaper dimensions matching the checked crop type.
 * It then scales the bitmap to screen height, sets it through WallpaperManager and copies the
 * source into the app's wallpaper store. On success the activity finishes with RESULT_OK. On
 * failure a message to the activity's handler hides the indicator on the UI thread.
 */
package com.torrovex.launcher.theme.store;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.launcher.oreo.R;
import com.torrovex.launcher.theme.store.config.Config;
import com.torrovex.launcher.util.MobclickAgentEvent;
import com.torrovex.launcher.util.WallpaperUtils;

import java.io.IOException;

final class SetWallpaperClickListener implements View.OnClickListener {
    final WallpaperCropperActivity activity;

    SetWallpaperClickListener(WallpaperCropperActivity activity) {
        this.activity = activity;
    }

    /**
     * The save runs on a new thread. Only exceptions other than OutOfMemoryError and IOException
     * send the failure message, which hides the wait indicator.
     */
    public final void onClick(View v) {
        // The indicator stays visible until the activity finishes on success or the failure
        // message hides it.
        activity.findViewById(R.id.watting).setVisibility(View.VISIBLE);
        // Decoding, scaling, setBitmap and the Picasso get() below all block, so the work runs off
        // the UI thread.
        new Thread(new Runnable() {
            public final void run() {
                try {
                    Bitmap bm = activity.image.a();
                    // The factors match CropTypeListener, so the suggested size equals the crop
                    // size; with no button checked, no dimensions are suggested and the save still
                    // proceeds.
                    switch (activity.group.getCheckedRadioButtonId()) {
                        case R.id.static_type:
                            activity.manager.suggestDesiredDimensions(Config.widthPixels, Config.heightPixels);
                            WallpaperUtils.saveSuggestWallpaperDimension(activity.getApplicationContext(), new PointF(Config.widthPixels, Config.heightPixels));
                            break;
                        case R.id.scroll_type:
                            activity.manager.suggestDesiredDimensions(Config.widthPixels * 2, Config.heightPixels);
                            WallpaperUtils.saveSuggestWallpaperDimension(activity.getApplicationContext(), new PointF( Config.widthPixels * 2, Config.heightPixels));
                            break;
                    }
                    // adjust returns a new bitmap of screen height, for example 3840x2160 with a
                    // 1920-pixel screen becomes 3413x1920; the bitmap from image.a() is not
                    // recycled here.
                    bm = WallpaperCropperActivity.adjust(bm);
                    activity.manager.setBitmap(bm);
                    // A local source is copied into the wallpaper store; the boolean result is
                    // ignored.
                    if (null != activity.uri) {
                        WallpaperCropperActivity.saveWallpaper(activity,activity.uri);
                    }
                    if (null != activity.dataBean) {
                        // The online image is fetched again synchronously, and a network failure
                        // surfaces as the IOException caught below.
                        WallpaperCropperActivity.saveImage(Picasso.with(activity).load(activity.dataBean.WallpaperUri).get(), activity.dataBean);
                    }
                    // Recycled only after setBitmap and the saves have finished with it.
                    if (null != bm && !bm.isRecycled()) {
                        bm.recycle();
                    }
                    Intent intent = new Intent();
                    // The "order" extra tells the caller the wallpaper was set, so it can close as
                    // well.
                    intent.putExtra("order", "finish");
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } catch (OutOfMemoryError e) {
                    System.gc();
                    e.printStackTrace();
                    if (activity.mHandler != null) {
                        activity.mHandler.sendEmptyMessage(WallpaperSetActivity.MyHandler.MSG_SET_WALLPAPER_FAIL);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (activity.mHandler != null) {
                        activity.mHandler.sendEmptyMessage(WallpaperSetActivity.MyHandler.MSG_SET_WALLPAPER_FAIL);
                    }
                } catch (Exception e) {
                    if (activity.mHandler != null) {
                        activity.mHandler.sendEmptyMessage(WallpaperSetActivity.MyHandler.MSG_SET_WALLPAPER_FAIL);
                    }
                }
                // Reached after both success and failure, so the event is logged on every press.
                MobclickAgentEvent.onEvent(activity.getApplicationContext(), "KKPlay", "cropWallpaper");
            }
        }).start();
    }
}
