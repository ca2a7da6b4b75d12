// Stand-in for the outside ad SDK's advertising id: none is available, so it answers "".
package com.charging.util;

import android.content.Context;

public final class a {
    public static String a(Context context) {
        return "";
    }
}
