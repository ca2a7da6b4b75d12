package com.torrovex.launcher;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * The launcher's background worker.
 */
public class LauncherModel {
    private static HandlerThread sWorkerThread;

    /** The looper of the one worker thread that loads and updates icons. */
    public static synchronized Looper getWorkerLooper() {
        if (sWorkerThread == null || !sWorkerThread.isAlive()) {
            sWorkerThread = new HandlerThread("launcher-loader");
            sWorkerThread.start();
        }
        return sWorkerThread.getLooper();
    }
}
