// Stand-in for the outside ad SDK's cloud configuration: no cloud config is fetched, so every
// ad feature reads as switched off.
package com.lib.ch;

import android.content.Context;

public final class ChargingVersionService {
    private static String controlVersionUrl;

    public static void setControlVersionUrl(String url) {
        controlVersionUrl = url;
    }

    public static boolean isLoadVersionData(Context context) {
        return false;
    }

    public static void startService(Context context) {
    }

    public static boolean isLoadFacebookReboot(Context context) {
        return false;
    }

    public static String getWuGanYeahSDK(Context context) {
        return "0";
    }

    public static String getYeahSDKBoostId(Context context) {
        return "0";
    }

    public static String getPopupWhichEnable(Context context) {
        return "";
    }

    public static boolean shouldShowProPopupAd(Context context) {
        return false;
    }

    public static String getPopupAdCtr(Context context) {
        return "0";
    }
}
