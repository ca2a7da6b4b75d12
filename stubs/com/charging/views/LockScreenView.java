// Stand-in for the outside ad SDK's lock screen; only the country look-up is called.
package com.charging.views;

import android.content.Context;

import java.util.Locale;

public final class LockScreenView {
    /** The country code of the device's locale. */
    public static String b(Context context) {
        return Locale.getDefault().getCountry();
    }
}
