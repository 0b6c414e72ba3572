/*
 * Robolectric tests of the wallpaper list fragment as hosted by MainActivity: first-run album
 * loading from the server, paging from SQLite on later starts, the offline view, the local
 * wallpapers button and the icon ad. setUp resets the statics of AppPrefs, PreferenceStore,
 * AppSettings and WallpaperItemHelper, clears the fragment's static list, cache and page index,
 * and turns FreeApp_Activity off, because that state outlives a single test. Each test sets prefs,
 * server files or network state before start() builds the host, and tearDown unregisters from
 * EventBus and tears the host down.
 */
package com.telvero.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.selnedor.lib.PreferenceStore;
import com.selnedor.lib.ads.FreeApp_Activity;
import com.selnedor.lib.model.EventMessage;
import com.selnedor.lib.settings.AppPrefs;
import com.telvero.activity.MainActivity;
import com.telvero.activity.wallpaper.WallpaperLocalActivity;
import com.telvero.db.wallpaper.WallpaperItemHelper;
import com.telvero.model.WallpaperItem;
import com.telvero.util.AppSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import neymar.jr.wallpaper.fanclub.backgrounds.barcelona.psg.lionel.messi.suares.R;
import testutil.ServerRule;
import testutil.Statics;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class WallpaperRecommendedFragmentTest {
    @Rule
    public ServerRule web = new ServerRule();
    Application app;
    AppPrefs prefs;
    ActivityController<MainActivity> host;
    View root;
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        Statics.reset(AppPrefs.class, PreferenceStore.class, AppSettings.class, WallpaperItemHelper.class);
        // These fields are static on the fragment; without clearing them, one test's wallpapers
        // and page would carry into the next.
        WallpaperRecommendedFragment.allItems.clear();
        WallpaperRecommendedFragment.cachedItems = null;
        WallpaperRecommendedFragment.pageIndex = 0;
        FreeApp_Activity.enabled = false;
        app = RuntimeEnvironment.getApplication();
        prefs = AppPrefs.getInstance(app);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (host != null) {
            host.pause().stop().destroy();
        }
    }

    @Subscribe
    public void onEvent(EventMessage message) {
        events.add(message.getEvent());
    }

    /** The launcher activity, which hosts the fragment and answers a missing album with a version check. */
    void start() {
        host = Robolectric.buildActivity(MainActivity.class).setup();
        // Draining the main looper lets work posted during startup finish before root is read.
        shadowOf(Looper.getMainLooper()).idle();
        root = host.get().findViewById(R.id.rl_fragment_wallpaper);
    }

    ExpandableListView list() {
        return (ExpandableListView) root.findViewById(R.id.expandListview);
    }

    int listed() {
        // Counts the children of group 0, the only group read here, and gives 0 while there is no
        // adapter or no group yet.
        return list().getExpandableListAdapter() == null || list().getExpandableListAdapter().getGroupCount() == 0
                ? 0 : list().getExpandableListAdapter().getChildrenCount(0);
    }

    /**
     * Serves a JSON array of count items; album("a1", 2) puts entries for wallpapers/a1/0.png at
     * time 0 and wallpapers/a1/1.png at time 1 under wallpapers/a1.json.
     */
    void album(String name, int count) throws Exception {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < count; i++) {
            json.append(i == 0 ? "" : ",").append("{\"image\":\"wallpapers/").append(name).append('/').append(i)
                    .append(".png\",\"time\":").append(i).append('}');
        }
        web.put("wallpapers/" + name + ".json", json.append(']').toString());
    }

    /**
     * Fakes the active network as connected or disconnected Wi-Fi; the last argument is the
     * shadow's connected flag.
     */
    void network(boolean up) {
        shadowOf((ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, up));
    }

    @Test
    public void firstStartStoresTheAlbumsThenListsAndSavesThemOneByOne() throws Exception {
        EventBus.getDefault().register(this);
        // With no albums stored, startup is expected to post EVENT_LOAD_ALBUMS_INVALID, fetch this
        // app JSON and save its album list a1,a2.
        web.put("apps/" + app.getPackageName() + ".json", "{\"wallpaper_album\":\"a1,a2\",\"album_version\":\"2\"}");
        album("a1", 60);
        album("a2", 3);
        start();
        // The list must reach exactly 60, a1 alone, before a2's 3 items appear, which happens only
        // after 10 s of looper time.
        Wait.until(() -> listed() == 60);
        assertEquals("a1,a2", prefs.getAlbumWallpapers());
        assertTrue(events.contains("EVENT_LOAD_ALBUMS_INVALID") && events.contains("EVENT_UPDATE_WALLPAPER_ALBUM"));
        assertEquals(View.VISIBLE, list().getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Wait.until(() -> listed() == 63);
        // Scrolling to the last row must not add anything, since 63 is the whole set.
        list().setSelection(62);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(63, listed());
        // Page 1 of 50 covers rows 50 to 62, so 13 rows there means all 63 wallpapers were saved
        // to SQLite.
        assertEquals(13, WallpaperItemHelper.getInstance(app).getAllWallpaperTimesDesc(1, 50).size());
        assertTrue(AppSettings.getInstance(app).getAlbumFlags().getBoolean("a2", false));
    }

    @Test
    public void laterStartListsFromSqliteAndPagesOnScroll() {
        // With the server stopped, the list can only come from the 120 saved rows.
        web.server.stop();
        List<WallpaperItem> saved = new ArrayList<>();
        for (int i = 0; i < 120; i++) {
            // Times fall from 1000 to 881, so newest-first order runs h/0 to h/119.
            saved.add(new WallpaperItem("a1", "http://h/" + i + ".png", 1000 - i));
        }
        WallpaperItemHelper.getInstance(app).saveWallpapers(saved);
        prefs.setAlbumWallpapers("a1");
        AppSettings.getInstance(app).getAlbumFlags().putBoolean("a1", true);
        start();

        // Pages hold 50: scrolling to row 40 loads the second page, giving 100, and row 90 loads
        // the last 20, giving 120.
        assertEquals(50, listed());
        list().setSelection(40);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, listed());
        list().setSelection(90);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120, listed());
        for (int i = 0; i < 120; i++) {
            assertEquals("http://h/" + i + ".png", ((WallpaperItem) list().getExpandableListAdapter().getChild(0, i)).getImage());
        }
    }

    @Test
    public void offlineShowsTheOfflineViewAndComingOnlineLoads() throws Exception {
        album("a1", 2);
        prefs.setAlbumWallpapers("a1");
        network(false);
        start();
        assertEquals(View.VISIBLE, root.findViewById(R.id.network_unavailable_layout).getVisibility());
        assertEquals(View.GONE, list().getVisibility());

        network(true);
        // Sending the CONNECTIVITY_ACTION broadcast after the network is faked up is what starts
        // the load of the two items.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Wait.until(() -> listed() == 2);
        assertEquals(View.GONE, root.findViewById(R.id.network_unavailable_layout).getVisibility());
        assertEquals(View.VISIBLE, list().getVisibility());
    }

    @Test
    public void localWallpapersButtonOpensTheLocalScreen() {
        start();
        root.findViewById(R.id.imbLocalWallpaper).performClick();
        Intent next = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(WallpaperLocalActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void onlyAFrequentUserSeesTheIconAd() {
        start();
        assertEquals(View.GONE, root.findViewById(R.id.rl_iconad).getVisibility());
        // The first host is torn down before a second one is built with the new date count.
        host.pause().stop().destroy();

        // With setDateUsed(11) the icon ad is shown and clickable; with the default it stays GONE.
        prefs.setDateUsed(11);
        start();
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_iconad).getVisibility());
        assertTrue(root.findViewById(R.id.imageViewIconAds).hasOnClickListeners());
    }
}
