// Stand-in for the outside Facebook ad loader: nothing is loaded.
package com.lib.facebookad;

import android.content.Context;

public final class a {
    public static void a(Context context) {
    }
}
