// Stand-in for the outside charging-screen module: nothing to register.
package com.charging.b;

import android.content.Context;

public final class h {
    public static h b(Context context) {
        return new h();
    }

    public void a(Context context) {
    }
}
