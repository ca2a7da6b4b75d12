/*
 * Exercises the wallpaper side of the store under Robolectric with native graphics and the
 * HostWallpaperManager shadow. The tests open the WALLPAPER tab against the local store server and
 * step through a category to the set screen. They pan and set an online picture, set and crop
 * local pictures, and save pictures into WallpaperUtil.Path. Config.init runs before each test.
 * Local pictures are blank PNGs of given sizes, written to external storage and passed as file
 * Uris.
 */
package com.torrovex.launcher.theme.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.launcher.oreo.R;
import com.torrovex.launcher.testing.HostWallpaperManager;
import com.torrovex.launcher.theme.store.beans.WallapaperDataBeans;
import com.torrovex.launcher.theme.store.config.Config;
import com.torrovex.launcher.theme.store.config.ServiceRunner;
import com.torrovex.launcher.theme.store.util.WallpaperUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = HostWallpaperManager.class)
public class WallpaperStoreTest {

    /**
     * Several assertions compare against Config.widthPixels and Config.heightPixels, and this call
     * runs before any test.
     */
    @Before
    public void storeStarted() {
        // As KKStoreTabHostActivity does when the store starts.
        Config.init(RuntimeEnvironment.getApplication());
    }

    /** Opens the WALLPAPER tab once; it lists the config that its config service fetches. */
    private static WallpaperTabActivity openWallpaperTab() throws Exception {
        // startServer launches the server only on first use but re-points the store property on
        // every call, so calling it for each test costs little.
        StoreTestSupport.startServer();
        WallpaperTabActivity activity = Robolectric.buildActivity(WallpaperTabActivity.class).setup().get();
        ServiceRunner.runStartedConfigService();
        return activity;
    }

    private static WallpaperSetActivity openWallpaper(Activity from, String category) throws Exception {
        // Clicks the cell whose tag matches the category, then builds the category screen from the
        // Intent that click started. Each category used here must hold exactly one picture, and
        // that picture is clicked to reach the set screen.
        GridView categories = (GridView) from.findViewById(R.id.category_grid);
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            View cell = categories.getAdapter().getView(i, null, categories);
            if (category.equals(cell.getTag())) {
                categories.performItemClick(cell, i, i);
            }
        }
        WallpaperEachCategoryActivity each = Robolectric.buildActivity(WallpaperEachCategoryActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        GridView photos = (GridView) each.findViewById(R.id.photo_grid);
        assertEquals(1, photos.getAdapter().getCount());
        View photo = photos.getAdapter().getView(0, null, photos);
        photos.performItemClick(photo, 0, 0);
        // Robolectric's visible() also attaches the window, so the set screen's views take part in
        // layout.
        return Robolectric.buildActivity(WallpaperSetActivity.class, shadowOf(each).getNextStartedActivity())
                .setup().visible().get();
    }

    @Test
    public void latestAndCategoriesListTheServersWallpapers() throws Exception {
        WallpaperTabActivity activity = openWallpaperTab();
        ListView rows = (ListView) activity.findViewById(R.id.wallpaper_item_list);
        // A name row and a grid row for each of the two latest categories, newest index first.
        assertEquals(4, rows.getAdapter().getCount());
        View name = rows.getAdapter().getView(0, null, rows);
        assertEquals("Space", ((TextView) name.findViewById(R.id.wallpaperitem)).getText().toString());
        // Row 3 is the grid row of the second category, and it holds two pictures.
        View grid = rows.getAdapter().getView(3, null, rows);
        assertEquals(2, ((GridView) grid.findViewById(R.id.photo_grid)).getAdapter().getCount());

        WallpaperSetActivity set = openWallpaper(activity, "Animal");
        assertEquals("cat", set.dataBean.WallpaperName);
    }

    @Test
    public void onlineWallpaperPansSetsAndIsSaved() throws Exception {
        final WallpaperSetActivity set = openWallpaper(openWallpaperTab(), "City");
        // Waits for the downloaded picture itself, recognised by its 540-pixel intrinsic width,
        // rather than for any non-null drawable.
        StoreTestSupport.waitFor("picture", () -> set.image.getDrawable() != null
                && set.image.getDrawable().getIntrinsicWidth() == 540);
        // Lays the image out at 200 by 400 so panning has a size to work within. Calling
        // onXChanged at 0 and at the slide button's maximum must yield different image matrices.
        set.image.layout(0, 0, 200, 400);
        set.onXChanged(0);
        Matrix left = new Matrix(set.image.getImageMatrix());
        set.onXChanged(((SlideButton) set.findViewById(R.id.slide_button)).slideIconStartLeftMax);
        assertNotEquals(left, set.image.getImageMatrix());

        // Setting the wallpaper finishes the activity, so isFinishing marks that it is done. The
        // wallpaper is twice the screen width, and both the picture and a PNG thumbnail are saved,
        // so towers.jpg gets thumb/towers.png.
        set.findViewById(R.id.wallpaperset).performClick();
        StoreTestSupport.waitFor("set", set::isFinishing);
        assertEquals(Config.widthPixels * 2, HostWallpaperManager.sBitmap.getWidth());
        assertTrue(new File(WallpaperUtil.Path, "towers.jpg").exists());
        assertTrue(WallpaperUtil.listAllWallPaperThumbFileName().contains(WallpaperUtil.Path + "thumb/towers.png"));
    }

    /**
     * Writes a blank ARGB_8888 bitmap of the given size as a PNG in external storage and returns
     * its file Uri. A name that includes a folder needs that folder created first.
     */
    private static Uri localPicture(String name, int width, int height) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void localPictureIsSetAndCopiedIntoTheStore() throws Exception {
        Intent intent = new Intent().setData(localPicture("beach.png", 300, 200));
        // Prepares WallpaperUtil's folders before the set screen is built.
        WallpaperUtil.initDir();
        final WallpaperSetActivity set = Robolectric.buildActivity(WallpaperSetActivity.class, intent).setup().get();
        // The 300-pixel intrinsic width shows the local file was loaded at its own size. After
        // setting, the file is copied under its own name and a same-named thumbnail is written
        // under thumb.
        assertEquals(300, set.image.getDrawable().getIntrinsicWidth());
        set.findViewById(R.id.wallpaperset).performClick();
        StoreTestSupport.waitFor("set", set::isFinishing);
        assertNotNull(HostWallpaperManager.sBitmap);
        assertTrue(new File(WallpaperUtil.Path, "beach.png").exists());
        assertTrue(new File(WallpaperUtil.Path, "thumb/beach.png").exists());
    }

    @Test
    public void cropperCropsStaticAndScrolling() throws Exception {
        Intent intent = new Intent().setData(localPicture("wide.png", 1600, 800));
        WallpaperSetActivity set = Robolectric.buildActivity(WallpaperSetActivity.class, intent).setup().get();
        // The edit button starts the cropper, which is built from the Intent it fired.
        set.findViewById(R.id.edit).performClick();
        WallpaperCropperActivity crop = Robolectric.buildActivity(WallpaperCropperActivity.class,
                shadowOf(set).getNextStartedActivity()).setup().get();
        ((RadioButton) crop.findViewById(R.id.static_type)).performClick();
        // The static choice must give a bitmap shaped like the screen, within 0.02. For example, a
        // 1080 by 1920 screen gives a ratio of 0.5625.
        Bitmap still = crop.image.a();
        assertEquals(Config.widthPixels / (float) Config.heightPixels, still.getWidth() / (float) still.getHeight(), 0.02f);
        ((RadioButton) crop.findViewById(R.id.scroll_type)).performClick();
        Bitmap scrolling = crop.image.a();
        // The scrolling choice must give twice the screen's ratio, so 1.125 for that same screen.
        assertEquals(2f * Config.widthPixels / Config.heightPixels, scrolling.getWidth() / (float) scrolling.getHeight(), 0.02f);

        crop.findViewById(R.id.wallpaperset).performClick();
        StoreTestSupport.waitFor("set", crop::isFinishing);
        // A scrolling wallpaper is set at twice the screen width, which is read back from
        // HostWallpaperManager.sWidth.
        assertEquals(Config.widthPixels * 2, HostWallpaperManager.sWidth);
        assertNotNull(HostWallpaperManager.sBitmap);

        // The host fails to set it: the wait ends with the failure message.
        HostWallpaperManager.sFailure = new java.io.IOException("no space");
        // sFailure is reset in finally, so later tests can set wallpapers again.
        try {
            final WallpaperCropperActivity failing = Robolectric.buildActivity(WallpaperCropperActivity.class,
                    crop.getIntent()).setup().get();
            failing.findViewById(R.id.wallpaperset).performClick();
            StoreTestSupport.waitFor("failure message", () -> "Failed to set the wallpaper".equals(ShadowToast.getTextOfLatestToast()));
            // After the failure the progress view named watting is invisible again, so the screen
            // does not stay in its waiting state.
            assertEquals(View.INVISIBLE, failing.findViewById(R.id.watting).getVisibility());
        } finally {
            HostWallpaperManager.sFailure = null;
        }
    }

    @Test
    public void picturesWithoutAnExtensionAreSavedAndSavingMakesTheWallpaperFolder() throws Exception {
        WallpaperUtil.initDir();
        new File(Environment.getExternalStorageDirectory(), "shots.d").mkdirs();
        // Files named without an extension still save, and the thumbnail takes the file's name
        // plus .png, so sand becomes thumb/sand.png.
        Uri sand = localPicture("shots.d/sand", 30, 20);
        assertTrue(WallpaperSetActivity.saveWallpaper(RuntimeEnvironment.getApplication(), sand));
        assertTrue(new File(WallpaperUtil.Path, "thumb/sand.png").exists());
        Uri dune = localPicture("shots.d/dune", 30, 20);
        assertTrue(WallpaperCropperActivity.saveWallpaper(RuntimeEnvironment.getApplication(), dune));
        assertTrue(new File(WallpaperUtil.Path, "thumb/dune.png").exists());

        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        WallapaperDataBeans bean = new WallapaperDataBeans();
        bean.WallpaperName = "first";
        // Deleting the whole wallpaper folder before each saveImage call checks that saving
        // recreates it, thumb folder included.
        com.torrovex.launcher.util.FileUtil.deleteFolder(WallpaperUtil.Path);
        WallpaperSetActivity.saveImage(bitmap, bean);
        assertTrue(new File(WallpaperUtil.Path, "thumb/first.png").exists());
        com.torrovex.launcher.util.FileUtil.deleteFolder(WallpaperUtil.Path);
        WallpaperCropperActivity.saveImage(bitmap, bean);
        assertTrue(new File(WallpaperUtil.Path, "thumb/first.png").exists());
    }
}
