/*
 * Renders the launcher's home, settings and theme-store screens under Robolectric so each can be
 * looked at as an image. Each test builds the state its screen needs, then hands the started
 * activity to shoot. shoot lays out the window's decor view at a fixed pixel size, draws it onto a
 * bitmap and saves it as a PNG. printTexts then walks the view tree and prints every visible
 * non-empty text. The home test needs the HostWallpaperManager shadow. The store test needs the
 * local store server started and Config initialised before the activity is built.
 */
package com.torrovex.launcher;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.content.ComponentName;

import com.launcher.oreo.R;
import com.torrovex.launcher.testing.Apps;
import com.torrovex.launcher.testing.HostWallpaperManager;
import com.torrovex.launcher.theme.store.StoreTestSupport;
import com.torrovex.launcher.theme.store.ThemeTabActivity;
import com.torrovex.launcher.theme.store.config.ServiceRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts each of the app's screens under Robolectric, writes a PNG of it to target/screens/ and
 * prints the texts on it. Run one with: mvn test -Dtest=Screens#store (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Screens {

    /**
     * Draws the activity's whole window, not just its content view, so bars and backgrounds appear
     * in the image. The PNG's name is the given name, and the caller must already have made the
     * activity visible.
     */
    static void shoot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // 720 by 1280 pixels is the class qualifier's 360dp by 640dp at xhdpi, where 1dp is 2px.
        // Measuring and laying out by hand gives the window a real size before it is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // A dark backdrop stands for the wallpaper behind the home screen.
        bitmap.eraseColor(0xff263238);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on the first shot; later shots find it already there.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + name + ": " + file.getAbsolutePath());
        // The texts follow the PNG's path in the output, so each screen's words appear under its
        // name.
        printTexts(root);
    }

    /**
     * Depth-first walk that prints in tree order. isShown skips texts that are hidden themselves
     * or under a hidden parent, so the output matches what the image shows.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    @Config(shadows = HostWallpaperManager.class)
    public void home() throws Exception {
        // Three launchable apps give the home screen icons to draw; their icons reuse this app's
        // theme preview drawables.
        Apps.install(new ComponentName("com.example.mail", "com.example.mail.Main"), "Mail", R.drawable.theme_preview_native);
        Apps.install(new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main"), "Chrome",
                R.drawable.theme_preview_android_o_round);
        Apps.install(new ComponentName("com.android.dialer", "com.android.dialer.Main"), "Phone", R.drawable.theme_preview_android_s8);
        // Makes the Phone app the handler of tel: URIs, so code that looks for a dialer by scheme
        // finds it.
        Apps.opens(new ComponentName("com.android.dialer", "com.android.dialer.Main"), "tel");
        shoot(Robolectric.buildActivity(Launcher.class).setup().visible().get(), "home");
    }

    @Test
    public void settings() throws Exception {
        shoot(Robolectric.buildActivity(com.torrovex.launcher.setting.SettingsActivity.class).setup().visible().get(), "settings");
    }

    @Test
    public void store() throws Exception {
        // The store loads its data from this local server, so it must run before the activity
        // starts.
        StoreTestSupport.startServer();
        // As the store's host activity does on start.
        com.torrovex.launcher.theme.store.config.Config.init(org.robolectric.RuntimeEnvironment.getApplication());
        ThemeTabActivity themes = Robolectric.buildActivity(ThemeTabActivity.class).setup().visible().get();
        // Runs the config service that the store's activity started, so its data is fetched in
        // this test's thread of control.
        ServiceRunner.runStartedConfigService();
        final long until = System.currentTimeMillis() + 2000;
        // The condition only checks the clock, so this simply waits about two seconds for the step
        // labelled previews before the shot.
        StoreTestSupport.waitFor("previews", () -> System.currentTimeMillis() > until);
        shoot(themes, "store");
    }
}
