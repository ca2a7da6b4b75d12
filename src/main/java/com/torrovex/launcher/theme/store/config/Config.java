/*
 * Reads the device's display metrics and total memory into static fields once. init must run
 * before any field is read, because until then every field holds zero. On API 19 and above, the
 * height is raised to the real display height, which getRealMetrics reports without subtracting
 * system decorations. Any failure while reading memory is swallowed, so memory stays at its
 * previous value.
 */
package com.torrovex.launcher.theme.store.config;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 从手机中读取解析机型基础数据
 */
public final class Config {
    public static int widthPixels;
    public static int heightPixels;
    public static long memory;
    public static float density;
    public static int densityDpi;
    public static float scaledDensity;
    public static float xdpi;
    public static float ydpi;

    /**
     * Takes the first line of /proc/meminfo and parses the text between the first ':' and the
     * first 'k'. For example, "MemTotal:  2048000 kB" yields 2048000. If the read fails, firstLine
     * stays null and the substring call throws; init catches that.
     */
    private static Long getMemory() {
        String firstLine = null;
        BufferedReader bufferedReader = null;
        try {
            // The second argument is an 8-character read buffer, which is enough because only one
            // line is read.
            bufferedReader = new BufferedReader(new FileReader("/proc/meminfo"), 8);
            firstLine = bufferedReader.readLine();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return Long.valueOf(firstLine.substring(firstLine.indexOf(":") + 1, firstLine.indexOf("k")).trim());
    }

    public static void init(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        density = displayMetrics.density;
        densityDpi = displayMetrics.densityDpi;
        heightPixels = displayMetrics.heightPixels;
        widthPixels = displayMetrics.widthPixels;
        scaledDensity = displayMetrics.scaledDensity;
        xdpi = displayMetrics.xdpi;
        ydpi = displayMetrics.ydpi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            DisplayMetrics displayMetrics2 = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(displayMetrics2);
            // Only raises the height; the smaller value from getDisplayMetrics is never kept if
            // the real height is larger.
            if (heightPixels < displayMetrics2.heightPixels) {
                heightPixels = displayMetrics2.heightPixels;
            }
        }
        // Any parse or read exception leaves memory unchanged.
        try {
            memory = getMemory();
        } catch (Exception ignored) {
        }
    }
}
