/*
 * Checks that four older store tab views can each be built on a bare Robolectric activity, then
 * created and started. Config.init runs on that activity before any view is made. After both calls
 * the test checks the adapters of their grids, and it builds the picture adapter, pager and grid
 * helpers to show that their constructors do not throw.
 */
package com.torrovex.launcher.theme.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.GridView;

import com.launcher.oreo.R;
import com.torrovex.launcher.theme.store.config.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OlderStoreViewsTest {

    @Test
    public void olderStoreViewsAreCreatedAndStarted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Config.init(activity);
        ThemeOnlineView online = new ThemeOnlineView(activity, null);
        ThemeInstalledView installed = new ThemeInstalledView(activity, null);
        WallpaperOnLineView wallpapers = new WallpaperOnLineView(activity, null);
        WallpaperLocalView local = new WallpaperLocalView(activity, null);
        // Each view gets onCreate before onStart. Both calls happen before any grid is looked up.
        for (TabView view : new TabView[]{online, installed, wallpapers, local}) {
            view.onCreate(null);
            view.onStart();
        }
        assertNotNull(((GridView) online.findViewById(R.id.grid_view)).getAdapter());
        assertNotNull(((GridView) installed.findViewById(R.id.grid_view)).getAdapter());
        // The local view's first cell is the gallery picker.
        assertEquals(1, ((GridView) local.findViewById(R.id.photo_grid)).getAdapter().getCount());
        // Two names in, two cells out: the picture adapter's count follows the length of the array
        // it is given.
        assertEquals(2, new ShowPicAdapter(activity, new String[]{"a", "b"}).getCount());
        // These are only constructed; the test passes as long as the constructors do not throw.
        new HackyViewPager(activity, null);
        new MyGridView(activity);
    }
}
