/*
 * Test helper that takes the next service intent the app started and builds whichever of the two
 * config services it names. It runs that service's onHandleIntent directly on the test thread,
 * then drains the main looper so posted results are visible when the call returns.
 */
package com.torrovex.launcher.theme.store.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the store config service that the app last started, on the started intent. */
public final class ServiceRunner {
    public static void runStartedConfigService() {
        Application app = RuntimeEnvironment.getApplication();
        // This consumes the intent from Robolectric's queue of started services, so each call
        // handles a different start.
        Intent intent = shadowOf(app).getNextStartedService();
        String name = intent.getComponent().getClassName();
        if (name.equals(ThemeConfigService.class.getName())) {
            Robolectric.buildService(ThemeConfigService.class, intent).create().get().onHandleIntent(intent);
        } else {
            // Any other started component fails the test here instead of running.
            assertEquals(WpaperConfigService.class.getName(), name);
            Robolectric.buildService(WpaperConfigService.class, intent).create().get().onHandleIntent(intent);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
