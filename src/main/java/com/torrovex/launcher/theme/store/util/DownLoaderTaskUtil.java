/*
 * A background task that streams a URL into a file inside the given folder, named after the URL's
 * last path segment. When the returned byte count is positive, onPostExecute on the UI thread
 * hands the file to ZipExtractorTaskUtil. That task unpacks it beside the file, into a folder
 * named as the file without its extension. Any exception during the download makes the count -1,
 * which skips extraction.
 */
package com.torrovex.launcher.theme.store.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a theme zip into a folder, then unzips it beside itself, into a folder named as the
 * zip without its extension.
 */
public final class DownLoaderTaskUtil extends AsyncTask<Void, Integer, Long> {
    private final String mUrl;
    private final File mFile;
    private final Context mContext;

    public DownLoaderTaskUtil(String url, String out, Context context) {
        mUrl = url;
        mContext = context;
        // For example, a URL ending in /themes/blue.zip gives blue.zip.
        String name = url.substring(url.lastIndexOf('/') + 1);
        mFile = new File(out, name);
    }

    @Override
    protected Long doInBackground(Void... params) {
        InputStream in = null;
        OutputStream out = null;
        long result = 0;
        try {
            // The folder is made first, since FileOutputStream fails when the parent directory is
            // missing.
            mFile.getParentFile().mkdirs();
            URLConnection connection = new URL(mUrl).openConnection();
            in = connection.getInputStream();
            out = new FileOutputStream(mFile);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                result += n;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        } finally {
            IOUtil.close(in);
            IOUtil.close(out);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Long result) {
        if (result > 0) {
            String name = mFile.getName();
            int dot = name.lastIndexOf('.');
            // For example, blue.zip unpacks into blue. A name with no dot, or only a leading dot,
            // keeps the whole name.
            String folder = new File(mFile.getParentFile(), dot > 0 ? name.substring(0, dot) : name).getPath();
            new ZipExtractorTaskUtil(mFile.getPath(), folder, mContext).execute();
        }
    }
}
