// Stand-in for the outside ad module's drawer ad loader: nothing is loaded.
package com.torrovex.ad;

import android.content.Context;

public final class l {
    public static l a(Context context) {
        return new l();
    }

    public void a() {
    }
}
