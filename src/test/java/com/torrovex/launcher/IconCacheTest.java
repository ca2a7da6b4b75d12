package com.torrovex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.Process;

import com.launcher.oreo.R;
import com.torrovex.launcher.compat.LauncherActivityInfoCompat;
import com.torrovex.launcher.compat.LauncherAppsCompat;
import com.torrovex.launcher.testing.Apps;
import com.torrovex.launcher.testing.IconPackResources;
import com.torrovex.launcher.theme.ThemeUtil;
import com.torrovex.launcher.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconCacheTest {
    public static final ComponentName MAIL = new ComponentName("com.example.mail", "com.example.mail.Main");
    static final ComponentName CHROME = new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main");
    static final int SLATE = Color.parseColor("#455a64");

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static IconCache newIconCache() {
        return new IconCache(context(), new InvariantDeviceProfile(context()));
    }

    public static AppInfo app(IconCache cache, ComponentName component) {
        for (LauncherActivityInfoCompat info : LauncherAppsCompat.getInstance(context())
                .getActivityList(component.getPackageName(), Process.myUserHandle())) {
            return new AppInfo(info, cache);
        }
        throw new AssertionError("not installed: " + component);
    }

    public static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static void applyTheme(String packageName, String fileName) {
        ThemeUtil.setThemePackageName(context(), packageName);
        ThemeUtil.setThemeFileName(context(), fileName);
    }

    /** The Blue theme as the store's zip carries it, unpacked under THEME_FILE_PATH. */
    static void downloadBlue() throws Exception {
        File folder = new File(FileUtil.THEME_FILE_PATH, "Blue");
        folder.mkdirs();
        for (File file : new File("stubs/store_server/data/themes/Blue").listFiles()) {
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        applyTheme("com.launcher.theme.Blue", "Blue");
    }

    static int rows(IconCache cache, String packageName) {
        try (Cursor c = cache.mIconDb.query(new String[]{"label"}, "componentName LIKE ?", new String[]{packageName + "/%"})) {
            return c.getCount();
        }
    }

    static void idleWorker() {
        shadowOf(LauncherModel.getWorkerLooper()).runToEndOfTasks();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appsGetTheirTitleAndIcon() {
        Apps.install(MAIL, "Mail", R.drawable.theme_preview_native);
        AppInfo info = app(newIconCache(), MAIL);
        assertEquals("Mail", info.title.toString());
        assertEquals(new InvariantDeviceProfile(context()).iconBitmapSize, info.iconBitmap.getWidth());
        assertEquals(SLATE, centre(info.iconBitmap));
    }

    @Test
    public void afterARestartTheIconComesFromTheIconDb() {
        Apps.install(MAIL, "Mail", R.drawable.theme_preview_native);
        IconCache cache = newIconCache();
        ShortcutInfo shortcut = new ShortcutInfo(app(cache, MAIL));
        cache.updateDbIcons(Collections.<String>emptySet());
        idleWorker();
        assertEquals(1, rows(cache, "com.example.mail"));

        // The app's own label and icon can't be read any more: only the DB has them.
        Apps.uninstall(MAIL);
        shortcut.title = null;
        shortcut.iconBitmap = null;
        newIconCache().getTitleAndIcon(shortcut, false);
        assertEquals("Mail", shortcut.title.toString());
        assertEquals(SLATE, centre(shortcut.iconBitmap));
    }

    @Test
    public void updateDbIconsDropsARemovedPackageAndAddsANewOne() {
        Apps.install(MAIL, "Mail", R.drawable.theme_preview_native);
        IconCache cache = newIconCache();
        cache.updateDbIcons(Collections.<String>emptySet());
        idleWorker();
        Apps.uninstall(MAIL);
        Apps.install(CHROME, "Chrome", R.drawable.theme_preview_android_o_round);
        cache.updateDbIcons(Collections.<String>emptySet());
        idleWorker();
        assertEquals(0, rows(cache, "com.example.mail"));
        assertEquals(1, rows(cache, "com.android.chrome"));
    }

    @Test
    public void updateAndRemoveIconsForAPackage() {
        Apps.install(MAIL, "Mail", R.drawable.theme_preview_native);
        IconCache cache = newIconCache();
        cache.updateIconsForPkg("com.example.mail", Process.myUserHandle());
        assertEquals(1, rows(cache, "com.example.mail"));
        cache.removeIconsForPkg("com.example.mail", Process.myUserHandle());
        assertEquals(0, rows(cache, "com.example.mail"));
    }

    @Test
    public void anInstalledIconPacksIconReplacesTheAppsOwn() {
        Apps.install(MAIL, "Mail", R.drawable.theme_preview_native);
        Apps.install(new ComponentName("com.example.pack", "com.example.pack.Main"), "Pack", R.drawable.icon_default);
        ShadowPackageManager.resources.put("com.example.pack", new IconPackResources(
                "<resources><item component=\"" + MAIL + "\" drawable=\"mail\"/></resources>")
                .drawable("mail", Color.GREEN).drawable("allapps", Color.YELLOW));
        applyTheme("com.example.pack", null);
        IconCache cache = newIconCache();
        assertEquals(Color.GREEN, centre(app(cache, MAIL).iconBitmap));
        assertEquals(Color.GREEN, centre(cache.getThemeIconFromIconCache(MAIL)));
        assertNotNull(cache.getThemeAllAppsIcon());
    }

    @Test
    public void aDownloadedThemesPngReplacesTheAppsIcon() throws Exception {
        Apps.install(CHROME, "Chrome", R.drawable.theme_preview_android_o_round);
        downloadBlue();
        IconCache cache = newIconCache();
        Bitmap png = android.graphics.BitmapFactory.decodeFile(FileUtil.THEME_FILE_PATH + "Blue/chrome.png");
        int themed = centre(app(cache, CHROME).iconBitmap);
        // The theme's PNG, drawn at the icon size.
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(centre(png) >>> shift & 0xff, themed >>> shift & 0xff, 2);
        }
        assertNotNull(cache.getThemeAllAppsIcon());
    }

    @Test
    public void maskBackgroundUponAndScaleComposeAnUnlistedApp() throws Exception {
        Apps.install(MAIL, "Mail", R.drawable.theme_preview_native);
        downloadBlue();
        Bitmap icon = app(newIconCache(), MAIL).iconBitmap;
        // The theme's 96 px images give an icon of the launcher's size.
        assertEquals(new InvariantDeviceProfile(context()).iconBitmapSize, icon.getWidth());
        // The app's icon at 0.8 of the size, on the white background, under the upon layer.
        assertEquals(SLATE, icon.getPixel(icon.getWidth() / 2, icon.getHeight() * 3 / 4));
        assertEquals(Color.WHITE, icon.getPixel(icon.getWidth() / 24, icon.getHeight() / 2));
        assertNotEquals(SLATE, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 5));
    }

    @Test
    public void theIconDbFollowsTheThemeInForce() throws Exception {
        Apps.install(MAIL, "Mail", R.drawable.theme_preview_native);
        Apps.install(CHROME, "Chrome", R.drawable.theme_preview_android_o_round);
        applyTheme("com.oro.launcher.o.round", null);
        IconCache cache = newIconCache();
        cache.updateIconsForPkg(MAIL.getPackageName(), Process.myUserHandle());
        assertTrue(app(newIconCache(), MAIL).iconBitmap.sameAs(app(cache, MAIL).iconBitmap));

        // The icon pack's icon stays with the pack.
        downloadBlue();
        newIconCache().updateIconsForPkg(CHROME.getPackageName(), Process.myUserHandle());
        applyTheme(ThemeUtil.DEFAULT_THEME_PACKAGE, null);
        assertEquals(Color.parseColor("#43a047"), centre(app(newIconCache(), CHROME).iconBitmap));
    }

    @Test
    public void eachBuiltInShapeChangesThePixels() {
        Apps.install(MAIL, "Mail", R.drawable.theme_preview_native);
        Bitmap plain = app(newIconCache(), MAIL).iconBitmap;
        assertEquals(SLATE, plain.getPixel(0, 0));
        Bitmap round = null;
        for (String shape : new String[]{"round", "teardrop", "square", "s8", "ios"}) {
            applyTheme("com.oro.launcher.o." + shape, null);
            Bitmap styled = app(newIconCache(), MAIL).iconBitmap;
            assertEquals(shape, 0, Color.alpha(styled.getPixel(0, 0)));
            assertEquals(shape, SLATE, centre(styled));
            if (round == null) {
                round = styled;
            } else {
                assertFalse(shape, round.sameAs(styled));
            }
        }
    }

    @Test
    public void aCustomTitleAndIconWin() throws Exception {
        Apps.install(MAIL, "Mail", R.drawable.theme_preview_native);
        context().getSharedPreferences("change_icon_pref", Context.MODE_PRIVATE).edit()
                .putString(MAIL.getPackageName() + "/" + MAIL.getClassName(), "My mail").commit();
        File png = new File(FileUtil.getBasePath() + "/icons/" + MAIL.getPackageName(), MAIL.getClassName() + ".png");
        png.getParentFile().mkdirs();
        Bitmap green = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(png)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppInfo info = app(newIconCache(), MAIL);
        assertEquals("My mail", info.title.toString());
        assertEquals(Color.GREEN, centre(info.iconBitmap));
    }

    @Test
    public void backgroundLoadHandsTheFilledItemBackOnTheMainThread() {
        Apps.install(MAIL, "Mail", R.drawable.theme_preview_native);
        IconCache cache = newIconCache();
        ShortcutInfo shortcut = new ShortcutInfo(app(cache, MAIL));
        shortcut.title = null;
        final ItemInfoWithIcon[] handedBack = new ItemInfoWithIcon[1];
        final Thread[] on = new Thread[1];
        cache.updateIconInBackground(info -> {
            handedBack[0] = info;
            on[0] = Thread.currentThread();
        }, shortcut);
        shadowOf(LauncherModel.getWorkerLooper()).idle();
        assertNull(handedBack[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(shortcut, handedBack[0]);
        assertSame(Looper.getMainLooper().getThread(), on[0]);
        assertEquals("Mail", shortcut.title.toString());
    }

    @Test
    public void anUnknownComponentGetsTheDefaultIcon() {
        Apps.install(MAIL, "Mail", R.drawable.theme_preview_native);
        IconCache cache = newIconCache();
        ShortcutInfo shortcut = new ShortcutInfo(app(cache, MAIL));
        shortcut.intent.setComponent(new ComponentName("com.example.gone", "com.example.gone.Main"));
        cache.getTitleAndIcon(shortcut, false);
        assertTrue(cache.isDefaultIcon(shortcut.iconBitmap, Process.myUserHandle()));
    }

    @Test
    public void packageEntriesAndInPlaceUpdatesOfTheCache() {
        Apps.install(MAIL, "Mail", R.drawable.theme_preview_native);
        IconCache cache = newIconCache();
        AppInfo mail = app(cache, MAIL);
        com.torrovex.launcher.model.PackageItemInfo pkg = new com.torrovex.launcher.model.PackageItemInfo("com.example.mail");
        cache.getTitleAndIconForApp(pkg, false);
        assertEquals("Mail", pkg.title.toString());
        assertEquals(1, rows(cache, "com.example.mail"));

        Bitmap green = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        cache.resetComponentNameCache(new com.torrovex.launcher.util.ComponentKey(MAIL, Process.myUserHandle()), green, "Renamed");
        cache.updateTitleAndIcon(mail);
        assertEquals("Renamed", mail.title.toString());
        assertEquals(Color.GREEN, centre(mail.iconBitmap));
        cache.remove(MAIL, Process.myUserHandle());
        assertEquals("Mail", app(cache, MAIL).title.toString());

        cache.cachePackageInstallInfo("com.example.mail", Process.myUserHandle(), green, "Installing");
        cache.getTitleAndIconForApp(pkg, false);
        assertEquals("Installing", pkg.title.toString());
        assertEquals(Color.GREEN, centre(pkg.iconBitmap));

        cache.clear();
        assertEquals(0, rows(cache, "com.example.mail"));
    }
}
