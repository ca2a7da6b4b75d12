package com.torrovex.launcher.setting.fragment;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.provider.Settings;

import com.launcher.oreo.R;

/**
 * Shows Android's notification dots setting in the icon badging entry.
 */
final class IconBadgingObserver extends ContentObserver {
    private final Preference mPreference;
    private final ContentResolver mResolver;

    IconBadgingObserver(Preference preference, ContentResolver resolver) {
        super(new Handler(Looper.getMainLooper()));
        mPreference = preference;
        mResolver = resolver;
    }

    @Override
    public void onChange(boolean selfChange) {
        boolean enabled = Settings.Secure.getInt(mResolver, "notification_badging", 1) == 1;
        mPreference.setSummary(enabled ? R.string.icon_badging_on : R.string.icon_badging_off);
    }
}
