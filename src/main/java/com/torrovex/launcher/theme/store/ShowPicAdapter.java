/*
 * Shows a ViewPager of images downloaded from an array of URLs. instantiateItem inflates an
 * ImageView for each page, sends taps to an optional finish callback, and starts a
 * LoadOnlineImageTask for that page. The task shows the default drawable on the UI thread, fetches
 * the bitmap with Picasso on a background thread, then sets it back on the UI thread. It holds the
 * view and the context only weakly, and uses the view's tag to accept a result only for the URL it
 * was started with. The inflated ImageView itself is the page key for destroyItem and
 * isViewFromObject.
 */
package com.torrovex.launcher.theme.store;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.launcher.oreo.R;
import com.torrovex.launcher.theme.store.util.LogUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;

public final class ShowPicAdapter extends PagerAdapter {
    /**
     * Must be an Activity, because the constructor casts the context; the image task finishes it
     * when decoding runs out of memory.
     */
    Activity mContext;
    final Drawable mDefaultDrawable;
    /**
     * Optional; while it is null, tapping a page does nothing.
     */
    OnFinishCallBack mOnFinishCallBack;
    private String[] mImageUrl;
    private LayoutInflater mLayoutInflater;

    public interface OnFinishCallBack {
        void finishShowPic();
    }

    public ShowPicAdapter(Context context, String[] imageUrl) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mImageUrl = imageUrl;
        this.mDefaultDrawable = ContextCompat.getDrawable(context, R.drawable.icon_default);
        mContext = (Activity) context;
    }

    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Counts only non-null URLs, but instantiateItem indexes the array by position, so pages
     * 0..count-1 map straight to array slots 0..count-1. The used URLs are therefore expected to
     * come before any nulls; for {a, b, null} the pager shows a and b.
     */
    public final int getCount() {
        int count = 0;
        for (int i = 0; i < mImageUrl.length; i++) {
            if (mImageUrl[i] != null) {
                ++count;
            }
        }
        return count;
    }

    public final Object instantiateItem(ViewGroup container, int position) {
        String pic = mImageUrl[position];
        ImageView imageView = (ImageView) this.mLayoutInflater.inflate(R.layout.item_image_view, container, false);
        imageView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                if (mOnFinishCallBack != null) {
                    mOnFinishCallBack.finishShowPic();
                }
            }
        });
        // Each page gets its own task, and the tag it sets ties this view to pic.
        new LoadOnlineImageTask(this, mContext, imageView, pic).execute(new Void[0]);
        container.addView(imageView);
        return imageView;
    }

    public final boolean isViewFromObject(View view, Object object) {
        // The ImageView returned by instantiateItem serves as both the page view and its key
        // object.
        return view == object;
    }

    public final void setOnFinishCallBack(OnFinishCallBack onFinishCallBack) {
        this.mOnFinishCallBack = onFinishCallBack;
    }

    static final class LoadOnlineImageTask extends AsyncTask {
        String mImageUrl;
        final ShowPicAdapter adapter;
        private int mImageViewHeight;
        private int mImageViewWidth;
        /**
         * Weak references let the page view and the activity be collected while a download is
         * still running; every callback re-reads them and skips its work when they are gone.
         */
        private WeakReference mContextWRF;
        private WeakReference mImageViewWRF;

        public LoadOnlineImageTask(ShowPicAdapter showPicAdapter, Context context, ImageView imageView, String imageUrl) {
            this.adapter = showPicAdapter;
            this.mImageViewWRF = new WeakReference(imageView);
            this.mContextWRF = new WeakReference(context);
            this.mImageUrl = imageUrl;
        }

        private Bitmap loadBitmap() {
            ImageView imageView = (ImageView) this.mImageViewWRF.get();
            Context context = (Context) this.mContextWRF.get();
            Bitmap bitmap;
            // Returns null without loading when the view or context has been collected, when the
            // task was cancelled, or when there is no URL.
            if (imageView != null && context != null && !isCancelled() && this.mImageUrl != null) {
                if (TextUtils.isEmpty(this.mImageUrl)) {
                    bitmap = null;
                } else {
                    try {
                        // Picasso's synchronous get blocks this background thread until the bitmap
                        // is decoded or an IOException, such as a network failure, is thrown.
                        bitmap = Picasso.with(context).load(this.mImageUrl).get();
                    } catch (OutOfMemoryError e) {
                        LogUtil.showLog(e);
                        e.printStackTrace();
                        // After an out-of-memory error the viewer activity is closed rather than
                        // retried.
                        System.gc();
                        this.adapter.mContext.finish();
                        bitmap = null;
                    } catch (IOException e) {
                        LogUtil.showLog(e);
                        e.printStackTrace();
                        bitmap = null;
                    }
                }
            } else {
                bitmap = null;
            }
            return bitmap;
        }

        protected final Object doInBackground(Object[] objects) {
            return loadBitmap();
        }

        protected final void onPostExecute(Object result) {
            Bitmap loadedBitmap = (Bitmap) result;
            super.onPostExecute(loadedBitmap);
            ImageView imageView = (ImageView) this.mImageViewWRF.get();
            // The result is accepted only while the view still carries this task's URL as its tag,
            // so a view whose tag was never set (null URL) keeps the placeholder. A null bitmap
            // here means loading failed, so a toast asks the user to try again.
            if ((imageView != null && imageView.getTag() != null) && imageView.getTag().equals(this.mImageUrl)) {
                if (loadedBitmap != null) {
                    imageView.setImageBitmap(loadedBitmap);
                } else {
                    Toast.makeText((Context) this.mContextWRF.get(), "Ooops! Time Out,try agian please!", Toast.LENGTH_LONG).show();
                }
            }
        }

        protected final void onPreExecute() {
            super.onPreExecute();
            ImageView imageView = (ImageView) this.mImageViewWRF.get();
            if (!(imageView == null || this.mImageUrl == null)) {
                // The placeholder is shown for every non-null URL, including an empty one.
                imageView.setImageDrawable(this.adapter.mDefaultDrawable);
                if (TextUtils.isEmpty(this.mImageUrl)) {
                    // With an empty URL the task is cancelled up front; AsyncTask then calls
                    // onCancelled instead of onPostExecute, so the placeholder stays.
                    cancel(false);
                } else {
                    this.mImageViewHeight = imageView.getHeight();
                    this.mImageViewWidth = imageView.getWidth();
                    if (this.mImageViewHeight == 0 || this.mImageViewWidth == 0) {
                        imageView.measure(0, 0);
                        this.mImageViewWidth = imageView.getMeasuredWidth();
                        this.mImageViewHeight = imageView.getMeasuredHeight();
                    }
                }
                // onPostExecute compares against this tag, so it is set only when both the view
                // and the URL exist.
                imageView.setTag(this.mImageUrl);
            }
        }
    }
}
