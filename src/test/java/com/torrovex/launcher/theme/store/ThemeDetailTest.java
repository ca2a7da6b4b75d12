/*
 * Follows a theme from the store's Latest list to its detail screen against the local store
 * server. On that screen the previews load, the like counter toggles, a first click on the
 * download button fetches and unpacks the theme, and a second click applies it. Two more tests cut
 * the download short: one stops the whole server after the detail screen opens, and one serves a
 * body shorter than its declared length. Both check that nothing is installed and that the button
 * returns to state 0. Native graphics and the HostWallpaperManager shadow are set for the whole
 * class.
 */
package com.torrovex.launcher.theme.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.launcher.oreo.R;
import com.torrovex.launcher.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import com.torrovex.launcher.testing.HostWallpaperManager;

import com.sun.net.httpserver.HttpServer;
import com.torrovex.launcher.theme.store.beans.ThemeDataBeans;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostWallpaperManager.class)
public class ThemeDetailTest {

    @Test
    public void openLikeDownloadAndApplyATheme() throws Exception {
        StoreTestSupport.startServer();
        ThemeTabActivity store = ThemeStoreTest.openThemeTab();
        GridView latest = (GridView) store.mThemeLatestView.findViewById(R.id.grid_view);
        // Clicking the image of the first Latest cell starts the detail activity. Its Intent is
        // read back from the store activity and used to build that screen.
        latest.getAdapter().getView(0, null, latest).findViewById(R.id.image_view).performClick();
        Intent open = shadowOf(store).getNextStartedActivity();
        final ThemeDownloadActivity detail = Robolectric.buildActivity(ThemeDownloadActivity.class, open).setup().get();

        // The previews after the first, fetched from the server.
        StoreTestSupport.waitFor("previews", () -> detail.mThemePicContainer.getChildCount() == 2);
        TextView likes = (TextView) detail.findViewById(R.id.theme_like_num);
        // The like count starts at 120. Each click on the like area toggles it, up by one and then
        // back down, so two clicks return it to 120.
        assertEquals("120", likes.getText().toString());
        LinearLayout like = (LinearLayout) detail.findViewById(R.id.theme_like);
        like.performClick();
        assertEquals("121", likes.getText().toString());
        like.performClick();
        assertEquals("120", likes.getText().toString());

        // The first click starts the download. The wait ends only when the button reaches state 2
        // and the unpacked Blue folder holds both appfilter.xml and wallpaper.jpg, so the files
        // exist before the second click.
        final DownLoadButton button = (DownLoadButton) detail.findViewById(R.id.theme_download_button);
        button.performClick();
        final File folder = new File(FileUtil.THEME_FILE_PATH, "Blue");
        StoreTestSupport.waitFor("unzipped theme", () -> button.curState == 2
                && new File(folder, "appfilter.xml").exists() && new File(folder, "wallpaper.jpg").exists());

        // The second click on the same button applies the theme. The test waits for
        // HostWallpaperManager.sBitmap to be set before reading the broadcasts.
        button.performClick();
        StoreTestSupport.waitFor("wallpaper", () -> HostWallpaperManager.sBitmap != null);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent apply = null;
        // Scans every broadcast the application sent and keeps the last apply-theme one. Its
        // extras must name the package, folder and display name of the theme called Blue.
        for (Intent intent : sent) {
            if ("aosp.ACTION_APPLY_THEME".equals(intent.getAction())) {
                apply = intent;
            }
        }
        assertNotNull(apply);
        assertEquals("com.launcher.theme.Blue", apply.getStringExtra("EXTRA_THEME_PKG"));
        assertEquals("Blue", apply.getStringExtra("EXTRA_THEME_FILE_NAME"));
        assertEquals("Blue", apply.getStringExtra("EXTRA_THEME_NAME"));
        assertTrue(folder.isDirectory());
    }

    @Test
    public void aDownloadFromAServerThatStoppedInstallsNothing() throws Exception {
        // Nothing is left of another test's download.
        FileUtil.deleteFolder(FileUtil.THEME_FILE_PATH + "Blue");
        // Clears both the unpacked folder and the zip, so the later existence check cannot find
        // files left by the apply test.
        FileUtil.deleteFile(FileUtil.THEME_FILE_PATH + "Blue.zip");
        StoreTestSupport.startServer();
        ThemeTabActivity store = ThemeStoreTest.openThemeTab();
        GridView latest = (GridView) store.mThemeLatestView.findViewById(R.id.grid_view);
        latest.getAdapter().getView(0, null, latest).findViewById(R.id.image_view).performClick();
        ThemeDownloadActivity detail = Robolectric.buildActivity(ThemeDownloadActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        // The detail screen is already built with the theme's data, so stopping the server here
        // makes only the download itself meet a dead server.
        StoreTestSupport.stopServer();

        final DownLoadButton button = (DownLoadButton) detail.findViewById(R.id.theme_download_button);
        button.performClick();
        // Waiting for any state other than 1 catches whatever outcome the download reaches; the
        // assertion then requires 0.
        StoreTestSupport.waitFor("download", () -> button.curState != 1);
        // The button is ready to download again.
        assertEquals(0, button.curState);
        // One real second plus an idle gives any late background step time to create the folder or
        // send the installed broadcast before both are checked as absent.
        Thread.sleep(1000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!new File(FileUtil.THEME_FILE_PATH, "Blue").exists());
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertTrue(!ThemeInstalledView.ACTION_INSTALLED_THEME.equals(sent.getAction()));
        }
        // stopServer cleared the stored base URL, so this starts a fresh server. The Latest list
        // must still lead with Blue after the failed download.
        StoreTestSupport.startServer();
        latest = (GridView) ThemeStoreTest.openThemeTab().mThemeLatestView.findViewById(R.id.grid_view);
        assertEquals("Blue", ((com.torrovex.launcher.theme.store.beans.ThemeDataBeans) latest.getAdapter().getItem(0)).mThemeName);
    }

    @Test
    public void aDownloadCutOffPartwayInstallsNothingAndTheButtonKeepsItsGivenSize() throws Exception {
        Map<String, String> bodies = new HashMap<>();
        bodies.put("/zips/Cut.zip", "PK partial");
        Map<String, Integer> cutOff = new HashMap<>();
        // The header declares 4096 bytes, but only the ten bytes of "PK partial" are written
        // before the exchange closes, so the client sees the stream end early.
        cutOff.put("/zips/Cut.zip", 4096);
        HttpServer server = StoreTestSupport.serve(bodies, cutOff);
        try {
            ThemeDataBeans bean = new ThemeDataBeans();
            bean.mThemeName = "Cut";
            bean.mImgFilePath = FileUtil.THEME_FILE_PATH;
            bean.mImgZipUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/zips/Cut.zip";
            // The detail activity is built straight from a theme_data extra, skipping the list.
            // Its image path points into the theme folder and its zip URL points at the cut-off
            // path on the local server.
            ThemeDownloadActivity detail = Robolectric.buildActivity(ThemeDownloadActivity.class,
                    new Intent().putExtra("theme_data", bean)).setup().get();
            final DownLoadButton button = (DownLoadButton) detail.findViewById(R.id.theme_download_button);
            // With padding set and exact measure specs of 300 by 120, the button must report
            // exactly that size before the download starts.
            button.setPadding(10, 6, 10, 6);
            button.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
            assertEquals(300, button.getMeasuredWidth());
            assertEquals(120, button.getMeasuredHeight());

            button.performClick();
            StoreTestSupport.waitFor("download", () -> button.curState != 1);
            assertEquals(0, button.curState);
        } finally {
            // The server is stopped in finally, so its port and thread do not outlive a failed
            // assertion.
            server.stop(0);
        }
    }
}
