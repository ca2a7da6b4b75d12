// Stand-in for the outside ad module's Facebook native ad holder: it never has an ad.
package com.torrovex.ad;

import android.content.Context;

import com.facebook.ads.aq;

public final class r {
    public static r a(Context context) {
        return new r();
    }

    public aq a() {
        return null;
    }
}
