package com.torrovex.launcher;

import android.content.Context;
import android.preference.PreferenceManager;

import com.launcher.oreo.R;

/**
 * Start-up set-up of the launcher's stored settings.
 */
public final class LauncherProvider {

    /**
     * Writes the default value of every setting the settings screens hold that has none yet.
     * Returns true once they are written.
     */
    public static boolean preSetDefaultPreferences(Context context) {
        int[] screens = {R.xml.preference_headers, R.xml.preference_theme, R.xml.preference_desktop,
                R.xml.preference_app_hide_and_privary};
        for (int screen : screens) {
            PreferenceManager.setDefaultValues(context, screen, true);
        }
        return true;
    }
}
