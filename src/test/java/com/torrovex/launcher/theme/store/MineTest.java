/*
 * Tests the store's Mine tab: its grid of built-in, downloaded and installed themes, the menu that
 * opens on tapping a theme, and the grid of saved wallpapers. Each test fills the theme folder,
 * wallpaper folder, package manager or local store server, then builds MineTabActivity. It drives
 * the activity through taps, menu rows and activity results. The wallpaper set by applying a theme
 * is seen through HostWallpaperManager.sBitmap. A before-each step initialises the store's Config
 * first.
 */
package com.torrovex.launcher.theme.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.launcher.oreo.R;
import com.torrovex.launcher.testing.HostWallpaperManager;
import com.torrovex.launcher.theme.store.beans.ThemeDataBeans;
import com.torrovex.launcher.theme.store.beans.WallapaperDataBeans;
import com.torrovex.launcher.theme.store.util.DownLoaderTaskUtil;
import com.torrovex.launcher.theme.store.util.WallpaperUtil;
import com.torrovex.launcher.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostWallpaperManager.class)
public class MineTest {

    /**
     * Store code reads Config's values, so it is set up before every test.
     */
    @Before
    public void storeStarted() {
        // As KKStoreTabHostActivity does when the store starts.
        com.torrovex.launcher.theme.store.config.Config.init(RuntimeEnvironment.getApplication());
    }

    /** Picks a row of the menu that a tap on a Mine theme opens. */
    private static void menu(GridView grid, int position, String row) {
        // Taps the grid cell, finds the ListView that is the first child of the latest dialog's
        // custom area, and clicks every row whose view tag equals the given label. If no tag
        // matches, nothing is picked.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        ListView list = (ListView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (row.equals(view.getTag())) {
                list.performItemClick(view, i, i);
            }
        }
    }

    @Test
    public void listsBuiltInAndDownloadedThemesAppliesAndDeletes() throws Exception {
        // Returns the local server's base URL, which the download below uses.
        String base = StoreTestSupport.startServer();
        ThemeStoreTest.openThemeTab();
        // Downloads the Sunset zip into the theme folder. waitFor then holds until appfilter.xml
        // has appeared in the Sunset folder.
        new DownLoaderTaskUtil(base + "/zips/Sunset.zip", FileUtil.THEME_FILE_PATH, RuntimeEnvironment.getApplication()).execute();
        final File folder = new File(FileUtil.THEME_FILE_PATH, "Sunset");
        StoreTestSupport.waitFor("download", () -> new File(folder, "appfilter.xml").exists());

        MineTabActivity mine = Robolectric.buildActivity(MineTabActivity.class).setup().get();
        GridView grid = (GridView) mine.mMineThemeView.findViewById(R.id.grid_view);
        // Three themes come before the download in the grid, so the fourth cell, at index 3, is
        // Sunset.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("Sunset", ((ThemeDataBeans) grid.getAdapter().getItem(3)).mThemeName);

        menu(grid, 3, "Apply");
        Intent apply = null;
        // Keeps the last apply broadcast sent; if there was none, apply stays null and the next
        // line fails.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("aosp.ACTION_APPLY_THEME".equals(sent.getAction())) {
                apply = sent;
            }
        }
        // A downloaded theme is announced under its name prefixed with com.launcher.theme.
        assertEquals("com.launcher.theme.Sunset", apply.getStringExtra("EXTRA_THEME_PKG"));
        // Applying also sets the theme's wallpaper, which this waits for.
        StoreTestSupport.waitFor("theme wallpaper", () -> HostWallpaperManager.sBitmap != null);

        menu(grid, 3, "Uninstall");
        // Uninstall's work is posted, so the looper runs before the folder and the grid are
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(folder.exists());
        assertEquals(3, grid.getAdapter().getCount());
    }

    /** An installed theme package whose activity answers the theme intents given. */
    private static void themePackage(String packageName, String... actions) {
        for (String action : actions) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = packageName;
            info.activityInfo.name = packageName + ".Theme";
            info.activityInfo.nonLocalizedLabel = packageName;
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = packageName;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
        }
    }

    @Test
    public void themePackagesFoundTwiceKeepTheirPlacesAndAnApplyLeftPendingEndsWithTheScreen() {
        // The first package answers two theme intents and so is found twice; the second answers
        // one.
        themePackage("com.example.theme.first", "com.gau.go.launcherex.theme", "org.adw.launcher.THEMES");
        themePackage("com.example.theme.second", "org.adw.launcher.THEMES");
        ActivityController<MineTabActivity> controller = Robolectric.buildActivity(MineTabActivity.class).setup();
        GridView grid = (GridView) controller.get().mMineThemeView.findViewById(R.id.grid_view);
        int second = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("com.example.theme.second".equals(((ThemeDataBeans) grid.getAdapter().getItem(i)).mThemePackageName)) {
                second = i;
            }
        }
        // mPosition must equal the grid index, so finding a package twice does not leave gaps or
        // duplicates that shift later themes.
        assertEquals(second, ((ThemeDataBeans) grid.getAdapter().getItem(second)).mPosition);

        // The screen ends before the apply that it put off runs.
        menu(grid, second, "Apply");
        controller.pause().stop().destroy();
        // Runs the delayed apply after the activity is destroyed. The test passes if that raises
        // nothing.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void aDownloadedThemeWithASpaceInItsNameAppliesItsWallpaper() throws Exception {
        File folder = new File(FileUtil.THEME_FILE_PATH, "Dark Sea");
        folder.mkdirs();
        // Copies a real wallpaper from the store server's data, so the folder looks like a
        // downloaded theme.
        Files.copy(new File("stubs/store_server/data/themes/Blue/wallpaper.jpg").toPath(),
                new File(folder, "wallpaper.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The theme list file names the theme that has a space in its name, with empty previews
        // and categories.
        Files.write(new File(FileUtil.THEME_FILE_PATH, "theme_config_new2").toPath(),
                "{\"themes\":[{\"theme_name\":\"Dark Sea\",\"theme_preview\":[],\"category_name\":[]}]}".getBytes("UTF-8"));
        try {
            MineTabActivity mine = Robolectric.buildActivity(MineTabActivity.class).setup().get();
            GridView grid = (GridView) mine.mMineThemeView.findViewById(R.id.grid_view);
            assertEquals("Dark Sea", ((ThemeDataBeans) grid.getAdapter().getItem(3)).mThemeName);
            menu(grid, 3, "Apply");
            // Succeeds only when the wallpaper is set and the applied toast has been shown.
            StoreTestSupport.waitFor("theme wallpaper", () -> HostWallpaperManager.sBitmap != null
                    && "Theme applied, go back to desktop to use".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Deletes the theme folder even when the test fails; the theme list file is not
            // removed here.
            FileUtil.deleteFolder(folder.getPath());
        }
    }

    @Test
    public void listsSavedWallpapersAndOpensAPickedOne() throws Exception {
        // Makes the wallpaper folders that saveImage writes into.
        WallpaperUtil.initDir();
        WallapaperDataBeans saved = new WallapaperDataBeans();
        saved.WallpaperName = "sea";
        // Saves a small blank bitmap under the name sea. The grid is expected to list it and open
        // its thumb/sea.png.
        WallpaperSetActivity.saveImage(Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888), saved);

        MineTabActivity mine = Robolectric.buildActivity(MineTabActivity.class).setup().get();
        GridView photos = (GridView) mine.findViewById(R.id.photo_grid);
        // The gallery picker cell, then the saved wallpaper.
        assertEquals(2, photos.getAdapter().getCount());
        // Tapping the saved wallpaper opens its thumbnail file.
        photos.performItemClick(photos.getAdapter().getView(1, null, photos), 1, 1);
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertTrue(open.getData().getPath().endsWith("thumb/sea.png"));

        // The picker cell asks the system to open a document. A picked file then starts
        // WallpaperSetActivity.
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        Intent pick = shadowOf(mine).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(mine).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(new File(WallpaperUtil.Path, "sea.jpg"))));
        assertEquals(WallpaperSetActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());

        // Several pictures picked: the first opens.
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        pick = shadowOf(mine).getNextStartedActivity();
        android.net.Uri first = android.net.Uri.fromFile(new File(WallpaperUtil.Path, "sea.jpg"));
        android.content.ClipData clip = new android.content.ClipData("pictures", new String[]{"image/*"}, new android.content.ClipData.Item(first));
        clip.addItem(new android.content.ClipData.Item(android.net.Uri.fromFile(new File(WallpaperUtil.Path, "other.jpg"))));
        Intent picked = new Intent();
        picked.setClipData(clip);
        // With several pictures in ClipData and no single data URI, the first item's URI is the
        // one that opens.
        shadowOf(mine).receiveResult(pick, Activity.RESULT_OK, picked);
        assertEquals(first, shadowOf(mine).getNextStartedActivity().getData());
    }
}
