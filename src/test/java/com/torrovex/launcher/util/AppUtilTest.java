/*
 * Exercises AppUtil under Robolectric. It splits a semicolon list into component names, builds and
 * starts a store link, and runs the premium checks for a device without the prime package
 * installed.
 */
package com.torrovex.launcher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    @Test
    public void componentListSkipsEmptySegmentsAndKeepsUnparsableOnes() {
        // Empty segments are dropped, but bad, which has no slash, stays as a null entry, giving
        // three items. A class name starting with a dot is prefixed with its package, so a/.B
        // gives a.B.
        ArrayList list = AppUtil.getComponentNameList("a/.B;;c/.D;bad;");
        assertEquals(3, list.size());
        assertEquals(new ComponentName("a", "a.B"), list.get(0));
        assertNull(list.get(2));
        // A null intent yields an empty string and a null value yields a null URI, instead of
        // throwing.
        assertEquals("", AppUtil.getIntentString(null, "p"));
        assertNull(AppUtil.getIntentURI("market", null));
    }

    @Test
    public void storeLinkOpensTheStoreAppInANewTask() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtil.gotoGooglePlay(app, "com.example.theme");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.example.theme", opened.getDataString());
        // The link is started from an application context, which needs FLAG_ACTIVITY_NEW_TASK.
        // Masking checks for that flag whatever other flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void premiumDialogStaysShutForAUserWithoutThePrimePackage() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(AppUtil.isPrimeUser(app));
        assertFalse(AppUtil.showPremiumDialog(app, "setting"));
        assertFalse(AppUtil.showPremiumDialog(app, null));
    }
}
