// Stand-in for the outside analytics SDK: it sends nothing and only writes each call to the log.
package com.b.a;

import android.content.Context;
import android.util.Log;

public final class b {
    private static final String TAG = "Analytics";

    /** A page is paused. */
    public static void a(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    /** A page is resumed. */
    public static void b(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    /** An error report. */
    public static void a(Context context, String error) {
        Log.w(TAG, error);
    }

    public static void a(Context context, Throwable error) {
        Log.w(TAG, error);
    }

    /** An event with its label. */
    public static void a(Context context, String eventId, String label) {
        Log.d(TAG, eventId + ": " + label);
    }
}
