/*
 * Downloads one wallpaper image off the main thread and hands it to the cropper activity.
 * onPreExecute shows the wait indicator, doInBackground fetches the Uri synchronously through
 * Picasso, and onPostExecute runs on the UI thread. There it either passes the bitmap to image.a,
 * or finishes the activity with a timeout toast. Either way it hides the indicator.
 */
package com.torrovex.launcher.theme.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.launcher.oreo.R;

import java.io.IOException;

final class LoadOnlineImageTask extends AsyncTask<Uri, Integer, Bitmap> {
    final WallpaperCropperActivity activity;
    public Context context;

    public LoadOnlineImageTask(WallpaperCropperActivity activity, Context context) {
        super();
        this.activity = activity;
        this.context = context;
    }

    protected final void onPostExecute( Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // A null bitmap means the fetch threw IOException or ran out of memory, since both catches
        // leave it null.
        if(null!=bitmap){
            activity.image.a(bitmap);
        }else{
            activity.finish();
            Toast.makeText(context, "Ooops! Time Out,try agian please!",
                    Toast.LENGTH_LONG).show();
        }
        activity.findViewById(R.id.watting).setVisibility(View.GONE);
    }

    protected final void onPreExecute() {
        super.onPreExecute();
        activity.findViewById(R.id.watting).setVisibility(View.VISIBLE);
    }

    protected Bitmap doInBackground(Uri... params) {
        Bitmap bitmap= null;
        try {
            // Only params[0] is used; get() blocks, which is allowed because this runs on the
            // executor thread.
            bitmap= Picasso.with(context).load(params[0]).get();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            activity.finish();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
