// Stand-in for the outside ad SDK's offer service: it is given its placements and serves no offers.
package com.charging.model;

import android.content.Context;

public final class MobiOfferService {
    public static void a(String appId, String placement, String chargingPlacement,
                         String placementT, String placementC, String placementO) {
    }

    public static boolean c(Context context) {
        return false;
    }

    public static String f(Context context) {
        return "";
    }

    public static void a(Context context, String placement) {
    }
}
