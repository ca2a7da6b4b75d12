// Stand-in for the outside CloudTech ad SDK: nothing is initialised.
package com.cloudtech.ads.core;

import android.content.Context;

public final class CTService {
    public static void init(Context context, String key) {
    }
}
