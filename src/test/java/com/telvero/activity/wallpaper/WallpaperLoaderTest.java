/*
 * Robolectric test of WallpaperLoader fetching an album's JSON list from the test server. The load
 * helper clears the previous result, asks the shared loader for an album, waits for the listener
 * and checks that it ran on the main thread. An unknown album or a stopped server must still
 * produce a callback, with an empty list.
 */
package com.telvero.activity.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.selnedor.lib.appexchange.UpdateService;
import com.telvero.model.WallpaperItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import testutil.ServerRule;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class WallpaperLoaderTest {
    @Rule
    public ServerRule web = new ServerRule();
    List<WallpaperItem> loaded;
    Thread deliveredOn;

    List<WallpaperItem> load(String album) throws Exception {
        // Cleared first so the wait below cannot succeed on the previous call's result.
        loaded = null;
        WallpaperLoader.getInstance(RuntimeEnvironment.getApplication()).load(new WallpaperLoader.WallpaperLoadListener() {
            @Override
            public void onWallpapersLoaded(List<WallpaperItem> items) {
                deliveredOn = Thread.currentThread();
                loaded = new ArrayList<>(items);
            }
        }, album);
        Wait.until(() -> loaded != null);
        assertSame(Looper.getMainLooper().getThread(), deliveredOn);
        return loaded;
    }

    @Test
    public void loadsTheAlbumFromTheServerAndIsEmptyWhenItCannot() throws Exception {
        web.put("wallpapers/a1.json", "[{\"image\":\"wallpapers/a1/1.png\",\"time\":20},{\"image\":\"wallpapers/a1/2.png\",\"time\":10}]");
        List<WallpaperItem> items = load("a1");
        assertEquals(2, items.size());
        assertEquals("http://" + UpdateService.serverHost + "/wallpapers/a1/1.png", items.get(0).getImage());
        assertEquals("a1", items.get(1).getAlbum());
        assertEquals(10L, items.get(1).getTime());

        assertTrue(load("missing").isEmpty());
        web.server.stop();
        assertTrue(load("a1").isEmpty());
    }
}
