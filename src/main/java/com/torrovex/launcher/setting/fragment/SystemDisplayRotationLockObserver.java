/*
 * Keeps the launcher's rotation entry in step with Android's auto-rotate setting. Each change
 * enables the entry while auto-rotate is on, and otherwise disables it with a summary saying why.
 */
package com.torrovex.launcher.setting.fragment;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.provider.Settings;

import com.launcher.oreo.R;

/**
 * The rotation entry can be changed only while Android's auto-rotate is on.
 */
final class SystemDisplayRotationLockObserver extends ContentObserver {
    private final Preference mPreference;
    private final ContentResolver mResolver;

    SystemDisplayRotationLockObserver(Preference preference, ContentResolver resolver) {
        // Binding to the main looper runs onChange on the UI thread, where the preference may be
        // changed.
        super(new Handler(Looper.getMainLooper()));
        mPreference = preference;
        mResolver = resolver;
    }

    @Override
    public void onChange(boolean selfChange) {
        // A missing setting counts as 1, so the entry stays enabled. Setting the summary to null
        // while enabled clears the blocked message.
        boolean enabled = Settings.System.getInt(mResolver, Settings.System.ACCELEROMETER_ROTATION, 1) == 1;
        mPreference.setEnabled(enabled);
        mPreference.setSummary(enabled ? null : mPreference.getContext().getString(R.string.allow_rotation_blocked));
    }
}
