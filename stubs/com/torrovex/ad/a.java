// Stand-in for the outside ad module's start-up: nothing to start.
package com.torrovex.ad;

import android.content.Context;

public final class a {
    public static void a(Context context) {
    }
}
