/*
 * Checks the wallpaper helpers under Robolectric. It parses the online wallpaper config into beans
 * and reads its version number, copies a picture that can't be read, and checks the size test that
 * decides whether a downloaded thumbnail counts as present. The last two tests call initDir first,
 * so the folders under Path exist before files are written there.
 */
package com.torrovex.launcher.theme.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrovex.launcher.theme.store.beans.WallapaperDataBeans;
import com.torrovex.launcher.theme.store.util.WallpaperUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperUtilTest {

    @Test
    public void configCategoriesSplitIntoLatestIndexAndName() {
        // A category of the form new_<index>_<name> marks a latest wallpaper and is split into its
        // index and name, while a plain category such as City is not latest. The second entry has
        // no wallpaper_url and is still kept.
        String config = "{\"config_version\":7,\"wallpapers\":["
                + "{\"wallpaper_name\":\"a\",\"wallpaper_url\":\"http://h/w/a b.jpg\",\"wallpaper_preview_url\":\"http://h/p/a1.jpg\",\"category_name\":[\"new_3_Nature\"]},"
                + "{\"wallpaper_name\":\"b\",\"wallpaper_preview_url\":\"http://h/p/b2.jpg\",\"category_name\":[\"City\"]},"
                + "{\"category_name\":[\"City\"]}]}";
        List list = WallpaperUtil.getOnLineWallpaperUri(config);
        // The third has no name: parsing stops there, keeping the first two.
        assertEquals(2, list.size());
        WallapaperDataBeans latest = (WallapaperDataBeans) list.get(0);
        assertTrue(latest.isLatest);
        assertEquals(3, latest.CategoryIndex);
        assertEquals("Nature", latest.CategoryName);
        // The space in the wallpaper URL comes back encoded as %20.
        assertEquals("http://h/w/a%20b.jpg", latest.WallpaperUri);
        // The thumbnail path is built under Path + Net from the preview URL's file name, with the
        // extension changed to .png: a1.jpg becomes Net/a1.png.
        assertEquals(WallpaperUtil.Path + "Net/a1.png", latest.WallpaperThumbPath);
        WallapaperDataBeans city = (WallapaperDataBeans) list.get(1);
        assertFalse(city.isLatest);
        assertEquals("City", city.CategoryName);
        assertEquals(7, WallpaperUtil.getOnLineWallpaperVersions(config));
        // Text that isn't JSON yields version 0 instead of throwing.
        assertEquals(0, WallpaperUtil.getOnLineWallpaperVersions("not json"));
    }

    @Test
    public void aCopyFromAPictureThatCantBeReadLeavesNoFile() {
        WallpaperUtil.initDir();
        // The Uri points at a file that doesn't exist, so reading it fails, and no file may be
        // left under the target name.
        WallpaperUtil.copyWallpaper(RuntimeEnvironment.getApplication(),
                android.net.Uri.fromFile(new File(WallpaperUtil.Path, "missing/gone.jpg")), "gone.jpg");
        assertFalse(new File(WallpaperUtil.Path, "gone.jpg").exists());
    }

    @Test
    public void thumbOfOneKilobyteOrLessCountsAsBrokenAndIsDeleted() throws Exception {
        WallpaperUtil.initDir();
        File small = new File(WallpaperUtil.Path + "Net/small.png");
        File big = new File(WallpaperUtil.Path + "Net/big.png");
        try (FileOutputStream a = new FileOutputStream(small); FileOutputStream b = new FileOutputStream(big)) {
            // The two sizes sit on either side of the limit: 2047 bytes counts as broken and 2048
            // counts as a real thumbnail.
            a.write(new byte[2047]);
            b.write(new byte[2048]);
        }
        assertFalse(WallpaperUtil.NetWallpaperThumbExists(small.getPath()));
        // A thumbnail judged broken is also deleted from disk, not just reported as missing.
        assertFalse(small.exists());
        assertTrue(WallpaperUtil.NetWallpaperThumbExists(big.getPath()));
    }
}
