/*
 * Holds storage path constants and file helpers. The constants are computed once when the class
 * loads. deleteFolder and deleteAllFiles call each other to delete a directory tree bottom-up, so
 * recursion depth follows nesting depth. readRawRandPkgFile reads a bundled raw text resource into
 * a list of lines. Every helper swallows its exceptions.
 */
package com.torrovex.launcher.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;

import com.launcher.oreo.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class FileUtil {

    public static final String THEME_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ThemePlay/";

    public static final String DATA_LAUNCHER_PATH = Environment.getDataDirectory() + "/data/";

    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * THEME_FILE_PATH already ends in '/', so this gives ".../.ThemePlay/.DIYTemp".
     */
    public static final String DIY_THEME_TEMP_PATH = THEME_FILE_PATH + ".DIYTemp";

    /**
     * Empties the directory without removing it. listFiles returns null for a non-directory or an
     * I/O error, and then nothing happens.
     */
    private static void deleteAllFiles(String path) {
        try {
            File file = new File(path);
            File[] tempList = file.listFiles();
            if (tempList != null) {
                for (File temp : tempList) {
                    if (temp.isFile()) {
                        temp.delete();
                    } else {
                        deleteFolder(temp.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The boolean result of delete is ignored. File.delete does not remove a non-empty directory.
     */
    public static void deleteFile(String path) {
        try {
            File file = new File(path);
            file.delete();
        } catch (Exception e) {
        }
    }

    /**
     * The contents go first because File.delete fails on a non-empty directory. A missing path is
     * skipped.
     */
    public static void deleteFolder(String path) {
        try {
            File folder = new File(path);
            if (folder.exists()) {
                deleteAllFiles(path);
                folder.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike ROOT_PATH, this uses getPath and appends a fixed folder name after a separator.
     */
    public static String getBasePath() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + "launcher_oro";
    }

    public static boolean isExistsFile(String filepath) {
        if (filepath == null) {
            return false;
        }
        return new File(filepath).exists();
    }

    /**
     * Decodes the resource as GBK text, one list entry per line. If reading fails partway, the
     * lines read so far are returned.
     */
    public static ArrayList readRawRandPkgFile(Context context) {
        InputStream file = null;
        BufferedReader br = null;
        ArrayList<String> lines = new ArrayList<>();
        Resources res = context.getResources();
        try {
            file = res.openRawResource(R.raw.rank_100);
            br = new BufferedReader(new InputStreamReader(file, "GBK"));
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                lines.add(line);
            }
        } catch (Exception e) {
        } finally {
            // The raw stream is closed before the reader wrapping it, and close errors are
            // ignored.
            try {
                if (file != null) {
                    file.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (Exception e2) {
            }
        }
        return lines;
    }
}
