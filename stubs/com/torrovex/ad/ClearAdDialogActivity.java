// Stand-in for the outside ad module's ad dialog: there is no ad, so no dialog opens.
package com.torrovex.ad;

import android.content.Context;

public final class ClearAdDialogActivity {
    public static void a(Context context) {
    }

    public static void a(Context context, String entryPoint) {
    }
}
