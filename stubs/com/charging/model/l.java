// Stand-in for the outside ad SDK's AdMob holder: it loads nothing and has no ad.
package com.charging.model;

import android.content.Context;

public final class l {
    public static l a(Context context) {
        return new l();
    }

    public void a(String boostId, String extra, String placement) {
    }

    public boolean b() {
        return false;
    }
}
