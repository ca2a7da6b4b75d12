package com.torrovex.launcher;

import android.os.Handler;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's notification listener: tells the home screen how many notifications each package
 * shows (2016), and when a package has none left (2017).
 */
public class NotificationBadgeListener extends NotificationListenerService {
    /** The home screen's handler, set by Launcher.registerBadgeListener. */
    static Handler sHandler;
    private final HashMap<String, Set<String>> mKeys = new HashMap<>();

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Set<String> keys = mKeys.get(sbn.getPackageName());
        if (keys == null) {
            keys = new HashSet<>();
            mKeys.put(sbn.getPackageName(), keys);
        }
        keys.add(sbn.getKey());
        send(2016, sbn.getPackageName(), keys.size());
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Set<String> keys = mKeys.get(sbn.getPackageName());
        if (keys != null && keys.remove(sbn.getKey())) {
            send(keys.isEmpty() ? 2017 : 2016, sbn.getPackageName(), keys.size());
        }
    }

    private static void send(int what, String packageName, int count) {
        if (sHandler != null) {
            sHandler.obtainMessage(what, count, 0, packageName).sendToTarget();
        }
    }
}
