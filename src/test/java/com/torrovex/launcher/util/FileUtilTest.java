/*
 * Checks FileUtil under Robolectric. It deletes a nested folder tree under THEME_FILE_PATH
 * recursively and reads a raw resource of package names into a list of lines.
 */
package com.torrovex.launcher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Test
    public void deleteFolderRemovesNestedFilesAndTheFolder() throws Exception {
        // The nanoTime suffix gives each run its own folder, so leftovers from an earlier run
        // can't make mkdirs return false.
        File root = new File(FileUtil.THEME_FILE_PATH, "t" + System.nanoTime());
        File inner = new File(root, "a/b");
        assertTrue(inner.mkdirs());
        assertTrue(new File(inner, "x.png").createNewFile());
        assertTrue(new File(root, "y.txt").createNewFile());

        FileUtil.deleteFolder(root.getPath());

        assertFalse(root.exists());
        // A null path reports false instead of throwing.
        assertFalse(FileUtil.isExistsFile(null));
    }

    @Test
    public void rawPackageListIsReadLineByLine() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList lines = FileUtil.readRawRandPkgFile(context);
        assertEquals("com.android.chrome", lines.get(0));
        // Each line of the raw resource becomes one list entry, kept in file order.
        assertEquals(3, lines.size());
    }
}
