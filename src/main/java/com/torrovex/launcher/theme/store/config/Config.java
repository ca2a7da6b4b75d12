package com.torrovex.launcher.theme.store.config;

import android.annotation.SuppressLint;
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

    @SuppressLint("UseValueOf")
    private static Long getMemory() {
        String str2 = null;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader("/proc/meminfo"), 8);
            String readLine = bufferedReader.readLine();
            if (readLine != null) {
                str2 = readLine;
            }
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
        return new Long(str2.substring(str2.indexOf(":") + 1, str2.indexOf("k")).trim());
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
        if (Build.VERSION.SDK_INT >= 19) {
            DisplayMetrics displayMetrics2 = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(displayMetrics2);
            if (heightPixels < displayMetrics2.heightPixels) {
                heightPixels = displayMetrics2.heightPixels;
            }
        }
        try {
            memory = getMemory();
        } catch (Exception ignored) {
        }
    }
}
