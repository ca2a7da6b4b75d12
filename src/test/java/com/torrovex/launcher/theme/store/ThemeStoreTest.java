/*
 * Checks the THEME tab's lists. openThemeTab builds the tab activity and then runs the config
 * service it started, so the config is fetched before any list is read. Tests use either the
 * shared store server from StoreTestSupport or a small in-process server whose JSON bodies are
 * built with the theme helper. They cover the Latest grid, one category's own screen, the
 * test-mode broadcast and an unreachable server. In every case here the Latest grid holds the
 * listed themes plus one more cell that leads to the categories.
 */
package com.torrovex.launcher.theme.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.launcher.oreo.R;
import com.torrovex.launcher.theme.store.beans.ThemeDataBeans;
import com.torrovex.launcher.theme.store.config.ServiceRunner;
import com.torrovex.launcher.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest {

    /** Opens the THEME tab's activity and runs the config service it starts. */
    static ThemeTabActivity openThemeTab() throws Exception {
        ThemeTabActivity activity = Robolectric.buildActivity(ThemeTabActivity.class).setup().get();
        // Runs the config service that the activity started, so its fetch is done before the
        // caller reads any grid.
        ServiceRunner.runStartedConfigService();
        return activity;
    }

    static ListAdapter grid(android.view.View page, int id) {
        return ((GridView) page.findViewById(id)).getAdapter();
    }

    @Test
    public void latestAndCategoriesListTheServersThemes() throws Exception {
        StoreTestSupport.startServer();
        ThemeTabActivity activity = openThemeTab();

        ListAdapter latest = grid(activity.mThemeLatestView, R.id.grid_view);
        // The one "Latest" theme, then the cell that leads to the categories.
        assertEquals(2, latest.getCount());
        assertEquals("Blue", ((ThemeDataBeans) latest.getItem(0)).mThemeName);

        GridView categories = (GridView) activity.mThemeCategroiesView.findViewById(R.id.grid_view);
        int cool = -1;
        // Builds each category cell to find the one tagged Cool and clicks it. The Intent that
        // click started then opens that category's screen.
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            android.view.View cell = categories.getAdapter().getView(i, null, categories);
            if ("Cool".equals(cell.getTag())) {
                cool = i;
                categories.performItemClick(cell, i, i);
            }
        }
        assertTrue(cool >= 0);
        Intent each = shadowOf(activity).getNextStartedActivity();
        ThemeEachCategoryActivity coolThemes = Robolectric.buildActivity(ThemeEachCategoryActivity.class, each).setup().get();
        // The category screen's grid is looked up from its decor view. Only Forest falls under
        // Cool on the store server.
        ListAdapter listed = grid(coolThemes.getWindow().getDecorView(), R.id.photo_grid);
        assertEquals(1, listed.getCount());
        assertEquals("Forest", ((ThemeDataBeans) listed.getItem(0)).mThemeName);
    }

    /**
     * Builds one theme's JSON with a fixed id and like count. Previews and categories are passed
     * as raw JSON arrays, and the zip URL ends with the name; for example, theme("Sea", "[]",
     * "[\"Cool\"]") points at /zips/Sea.zip.
     */
    private static String theme(String name, String previews, String categories) {
        return "{\"theme_name\":\"" + name + "\",\"theme_id\":1,\"theme_like\":1,\"theme_preview\":" + previews
                + ",\"category_name\":" + categories + ",\"zip_url\":\"http://h/zips/" + name + ".zip\"}";
    }

    @Test
    public void aMissingTestConfigAndThemesWithoutPreviewsOrCategoriesLeaveTheOthersListed() throws Exception {
        Map<String, String> bodies = new HashMap<>();
        // The config answer names a theme config URL, and only its path, /Themes_cfg_cn.txt, is
        // served. Every other path, including any test config, gets 404.
        bodies.put("/cfg/get_new_cfg.php", "{\"theme_cfg\":\"http://h/Themes_cfg_cn.txt\",\"wallpaper_cfg\":\"http://h/w.txt\"}");
        // Plain has no previews, Loose has no categories and Sea has no previews. Latest must
        // still show Plain plus the categories cell, and Cool must show Sea.
        bodies.put("/Themes_cfg_cn.txt", "{\"config_version\":3,\"themes\":[" + theme("Plain", "[]", "[\"Latest\"]") + ","
                + theme("Loose", "[\"http://h/l.png\"]", "[]") + "," + theme("Sea", "[]", "[\"Cool\"]") + "]}");
        HttpServer server = StoreTestSupport.serve(bodies, new HashMap<>());
        try {
            ThemeTabActivity activity = openThemeTab();
            ListAdapter latest = grid(activity.mThemeLatestView, R.id.grid_view);
            assertEquals(2, latest.getCount());
            assertEquals("Plain", ((ThemeDataBeans) latest.getItem(0)).mThemeName);
            // The category screen is opened directly, with the category name under the
            // wallpaper_data extra.
            Intent each = new Intent(activity, ThemeEachCategoryActivity.class).putExtra("wallpaper_data", "Cool");
            ThemeEachCategoryActivity cool = Robolectric.buildActivity(ThemeEachCategoryActivity.class, each).setup().get();
            ListAdapter listed = grid(cool.getWindow().getDecorView(), R.id.photo_grid);
            assertEquals(1, listed.getCount());
            assertEquals("Sea", ((ThemeDataBeans) listed.getItem(0)).mThemeName);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void testModeBroadcastListsTheTestThemes() throws Exception {
        StoreTestSupport.startServer();
        ThemeTabActivity activity = openThemeTab();
        activity.sendBroadcast(new Intent(ThemeOnlineView.ACTION_TEST_MODE));
        // The broadcast is delivered through the main looper, so idling it lets the receiver run
        // before the flag and the grid are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ThemeTabActivity.isTestMode);
        // All three test themes, then the categories cell.
        assertEquals(4, grid(activity.mThemeLatestView, R.id.grid_view).getCount());
    }

    @Test
    public void unreachableServerLeavesTheListEmptyWithTheTimeoutMessage() throws Exception {
        StoreTestSupport.useUnreachableServer();
        // Deleting theme_config_new2 before opening the tab leaves the list with only the
        // categories cell when nothing answers.
        new File(FileUtil.THEME_FILE_PATH, "theme_config_new2").delete();
        ThemeTabActivity activity = openThemeTab();
        assertEquals(1, grid(activity.mThemeLatestView, R.id.grid_view).getCount());
        // update(false) starts another fetch against the dead port. Idling the main clock for 11
        // seconds lets the timeout toast appear.
        activity.mThemeLatestView.update(false);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        assertEquals("Time out, please check later", ShadowToast.getTextOfLatestToast());
        assertNotNull(activity);
    }
}
