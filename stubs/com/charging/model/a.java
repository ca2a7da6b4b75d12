// Stand-in for the outside ad SDK's start-up: nothing to start.
package com.charging.model;

import android.content.Context;

public final class a {
    public static void a(Context context) {
    }
}
