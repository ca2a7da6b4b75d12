/*
 * A background task that unpacks a theme zip entry by entry into an output folder. When bytes were
 * written, it broadcasts ACTION_INSTALLED_THEME on the UI thread. doInBackground only calls unzip.
 * Unzip's byte count decides two things: whether a folder made by this run is deleted, and whether
 * the broadcast is sent.
 */
package com.torrovex.launcher.theme.store.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.torrovex.launcher.theme.store.ThemeInstalledView;
import com.torrovex.launcher.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a downloaded theme into its folder, then tells the store that a theme was installed.
 */
public final class ZipExtractorTaskUtil extends AsyncTask<Void, Integer, Long> {
    private final File mInput;
    private final File mOutput;
    private final Context mContext;

    public ZipExtractorTaskUtil(String in, String out, Context context) {
        mInput = new File(in);
        mOutput = new File(out);
        mContext = context;
    }

    @Override
    protected Long doInBackground(Void... params) {
        return unzip();
    }

    /**
     * Returns the bytes written, or -1 when the zip can't be read or holds nothing; then no new
     * folder is left that would pass for an installed theme.
     */
    final long unzip() {
        long written = 0;
        // This is checked before any write, so the cleanup removes the folder only when this run
        // created it.
        boolean existed = mOutput.exists();
        ZipInputStream zip = null;
        try {
            zip = new ZipInputStream(new FileInputStream(mInput));
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Each entry keeps its path from inside the zip, under the output folder.
                File file = new File(mOutput, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made because a file entry may come before, or without, its
                // folder entry.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int n;
                    // Reads on a ZipInputStream end at the end of the current entry, so each file
                    // gets only its own bytes.
                    while ((n = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        written += n;
                    }
                } finally {
                    // Each entry's stream is closed even when a write throws, before the outer
                    // catch sets -1.
                    IOUtil.close(out);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            written = -1;
        } finally {
            IOUtil.close(zip);
        }
        // A failed read, or a zip holding only folders or empty files, writes 0 bytes or fewer and
        // removes a folder that this run created. A folder that already existed is kept.
        if (written <= 0 && !existed) {
            FileUtil.deleteFolder(mOutput.getPath());
        }
        // 0 is mapped to -1, so callers see a single failure value.
        return written > 0 ? written : -1;
    }

    @Override
    protected void onPostExecute(Long result) {
        // unzip returns only a positive count or -1, so the broadcast goes out only after bytes
        // were written.
        if (result >= 0 && mContext != null) {
            mContext.sendBroadcast(new Intent(ThemeInstalledView.ACTION_INSTALLED_THEME));
        }
    }
}
