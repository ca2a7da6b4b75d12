// Stand-in for the outside side bar module's unit helper: dp to pixels.
package com.launcher.sidebar.utils;

import android.content.Context;

public final class k {
    public static int a(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
