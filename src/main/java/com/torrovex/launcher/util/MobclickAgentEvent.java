package com.torrovex.launcher.util;

import android.content.Context;

import com.b.a.b;

/**
 * Sends a store or launcher event, with its label, to the analytics SDK.
 */
public final class MobclickAgentEvent {

    public static void onEvent(Context context, String eventId, String label) {
        b.a(context, eventId, label);
    }
}
