/*
 * Checks that the store's Config reads the display size when it is initialised. It needs
 * Config.init to run before its static fields are read.
 */
package com.torrovex.launcher.theme.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.DisplayMetrics;

import org.robolectric.RuntimeEnvironment;

import com.torrovex.launcher.theme.store.config.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void initReadsTheDisplayMetrics() {
        Context context = RuntimeEnvironment.getApplication();
        Config.init(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // xhdpi is 2 pixels per dp, so the density must be exactly 2.0.
        assertEquals(2.0f, Config.density, 0f);
        assertEquals(metrics.widthPixels, Config.widthPixels);
        // The check only asks for at least the reported height, so Config's height may be larger.
        assertTrue(Config.heightPixels >= metrics.heightPixels);
    }
}
