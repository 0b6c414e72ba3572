/*
 * Exercises UpdateService under Robolectric against the local web server that ServerRule provides.
 * It covers the periodic start, which counts opens and days of use and downloads the files due
 * that day. It covers the version check, which writes app settings into AppPrefs and posts
 * EventBus messages. It also covers the loaders that build exchange item and category lists from
 * saved JSON or a bundled fallback. Downloads are awaited by polling with Wait.until, and the
 * absence of a download is asserted only after a short sleep.
 */
package com.selnedor.lib.appexchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.selnedor.lib.PreferenceStore;
import com.selnedor.lib.model.AppCategory;
import com.selnedor.lib.model.AppExchangeItem;
import com.selnedor.lib.model.EventMessage;
import com.selnedor.lib.settings.AppConstants;
import com.selnedor.lib.settings.AppPrefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import testutil.ServerRule;
import testutil.Statics;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    /**
     * Paths put on the server are saved under the app's files directory with the slash turned into
     * an underscore; for example "exchange/fullscreen_general.json" is read back as
     * "exchange_fullscreen_general.json".
     */
    @Rule
    public ServerRule web = new ServerRule();
    Application app;
    AppPrefs prefs;
    String pkg;

    @Before
    public void setUp() {
        // Clears the cached singletons so this test gets a fresh AppPrefs bound to its own
        // Application instead of one left over, with its counters, from an earlier test.
        Statics.reset(AppPrefs.class, PreferenceStore.class);
        app = RuntimeEnvironment.getApplication();
        prefs = AppPrefs.getInstance(app);
        pkg = app.getPackageName();
    }

    /** A start that counts as the given day of use, enough opens and days after the first launch. */
    void startOnDay(int dayUsed, int daysSinceFirstLaunch) {
        // Five earlier opens; the start adds one, so the first test reads 6.
        prefs.setOpenCounter(5);
        // One day is 86400000 ms, so daysSinceFirstLaunch 4 puts the first launch four days back.
        prefs.setDateFirstLaunch(System.currentTimeMillis() - daysSinceFirstLaunch * 86400000L);
        // Stored one lower because the start advances it when it counts as a new day; dayUsed 5
        // stores 4 and reads back 5.
        prefs.setDateUsed(dayUsed - 1);
        // An empty last-use date makes this start count as a new calendar day, so the day-of-use
        // counter moves on.
        prefs.setLastUseYyyymmdd("");
        UpdateService.startPeriodicChecks(app, new Handler(Looper.getMainLooper()));
        // Runs the main looper's fake clock 16 seconds ahead so the work that startPeriodicChecks
        // posted to this handler is executed now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
    }

    File saved(String name) {
        return new File(app.getFilesDir(), name);
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void startCountsAndDownloadsTheDueFileOncePerDay() throws Exception {
        web.put("exchange/fullscreen_general.json", "v1");
        startOnDay(5, 4);
        assertEquals(6, prefs.getOpenCounter());
        assertEquals(5, prefs.getDateUsed());
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // The last update is kept per saved file name as a day of the year; reaching today means
        // the download has finished.
        Wait.until(() -> prefs.getLastUpdateAppExchange("exchange_fullscreen_general.json") == today);
        assertEquals("v1", read(saved("exchange_fullscreen_general.json")));

        // The second start keeps the stored last-use date, so it is the same day: the counter
        // still rises to 7, but the day of use stays 5 and "v2" is not fetched over "v1".
        web.put("exchange/fullscreen_general.json", "v2");
        UpdateService.startPeriodicChecks(app, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // Gives any download that should not happen time to land before the file is checked.
        Thread.sleep(300);
        assertEquals(7, prefs.getOpenCounter());
        assertEquals(5, prefs.getDateUsed());
        assertEquals("v1", read(saved("exchange_fullscreen_general.json")));
    }

    @Test
    public void theFourthDayOfUseChecksTheVersion() throws Exception {
        // On the fourth day of use the version check fetches the app's own detail file and stores
        // its exchange_exit_id.
        web.put("apps/" + pkg + ".json", "{\"exchange_exit_id\":\"exit\"}");
        startOnDay(4, 4);
        Wait.until(() -> "exit".equals(prefs.getExchangeExitId()));
    }

    @Test
    public void rulesPickTheDownloadsOfTheDay() throws Exception {
        String[] files = {"exchange/BitMainProduct.json", "exchange/fullscreen_general.json",
                "exchange/exit_general.json", "apps/" + pkg + ".json"};
        for (String file : files) {
            web.put(file, "{}");
        }
        // With only one day since the first launch, even day 20 downloads nothing, so "pattern" is
        // the only entry in the files directory.
        startOnDay(20, 1);
        Thread.sleep(300);
        assertEquals(Arrays.asList("pattern"), Arrays.asList(app.getFilesDir().list()));

        // Day 9 with four days since the first launch fetches the exit list and the app detail,
        // but not the other two exchange files.
        startOnDay(9, 4);
        Wait.until(() -> saved("exchange_exit_general.json").length() > 0 && saved("apps_" + pkg + ".json").length() > 0);
        assertFalse(saved("exchange_BitMainProduct.json").exists());
        assertFalse(saved("exchange_fullscreen_general.json").exists());

        // Restarting day 9 as a new day does not fetch the deleted exit list again, because its
        // per-file update day is already today.
        saved("exchange_exit_general.json").delete();
        startOnDay(9, 4);
        Thread.sleep(300);
        assertFalse(saved("exchange_exit_general.json").exists());
    }

    /**
     * Keeps list order, so the equality checks below also check the order of the items.
     */
    static List<String> packages(List<AppExchangeItem> items) {
        List<String> result = new ArrayList<>();
        for (AppExchangeItem item : items) {
            result.add(item.getPackageName());
        }
        return result;
    }

    @Test
    public void exchangeItemsAreTheFilesActiveAppsLessTheInstalledOnes() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(app.getPackageManager()).installPackage(installed);
        AppRegistry.init(app);
        // Four entries: a is active, b is inactive, c is active but installed, and d is active in
        // category "tool".
        Files.write(saved("exchange_app_icon.json").toPath(), ("{\"AppExchange\":{\"values\":{"
                + "\"a\":{\"packageName\":\"com.example.a\",\"status\":\"active\"},"
                + "\"b\":{\"packageName\":\"com.example.b\",\"status\":\"inactive\"},"
                + "\"c\":{\"packageName\":\"com.example.installed\",\"status\":\"active\"},"
                + "\"d\":{\"packageName\":\"com.example.d\",\"status\":\"active\",\"category\":\"tool\"}}}}").getBytes("UTF-8"));

        String url = AppConstants.appIconUrl;
        // With no category, b is dropped as inactive and c as installed, which leaves a and d.
        assertEquals(Arrays.asList("com.example.a", "com.example.d"), packages(UpdateService.loadAppExchange(app, url, null, null)));
        assertEquals(Arrays.asList("com.example.d"), packages(UpdateService.loadAppExchange(app, url, "tool", null)));
        saved("exchange_app_icon.json").delete();
        // With the saved file gone, the file name given as the fourth argument supplies three
        // items instead.
        assertEquals(3, UpdateService.loadAppExchange(app, url, null, "app_exchange_exit.json").size());
    }

    public static class Events {
        final List<String> got = new ArrayList<>();

        @Subscribe
        public void on(EventMessage message) {
            got.add(message.getEvent() + ":" + message.getMessage());
        }
    }

    @Test
    public void versionCheckStoresTheAppSettingsAndPostsEvents() throws Exception {
        // The %s fills exchange_exit_id, so each check can be told apart by the value it stores.
        String detail = "{\"app_id\":\"7\",\"wallpaper_album\":\"11,12\",\"album_version\":\"2\",\"app_version\":\"99\",\"exchange_exit_id\":\"%s\"}";
        web.put("apps/" + pkg + ".json", String.format(detail, "exit"));
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            UpdateService service = new UpdateService(app);
            final boolean[] needUpdate = {false};
            // Each report is ORed into the array, so a single true report sticks; the array lets
            // the lambda write to it.
            service.setListener(need -> needUpdate[0] |= need);
            service.checkVersion();
            Wait.until(() -> !events.got.isEmpty());
            // The first check stores album version 2 and posts one album event with a null
            // message.
            assertEquals(Arrays.asList("EVENT_UPDATE_WALLPAPER_ALBUM:null"), events.got);
            assertEquals("11,12", prefs.getAlbumWallpapers());
            assertEquals(2, prefs.getAlbumVersion());
            assertTrue(prefs.getNewWallpaperAvailable());
            assertEquals("exit", prefs.getExchangeExitId());
            assertTrue(needUpdate[0]);

            // the same album version again posts nothing
            web.put("apps/" + pkg + ".json", String.format(detail, "exit2"));
            service.checkVersion();
            // No event is expected here, so the changed exit id is what shows that the check
            // finished.
            Wait.until(() -> "exit2".equals(prefs.getExchangeExitId()));
            assertEquals(1, events.got.size());

            events.got.clear();
            // A missing file comes back as an error; the message starts with "response has error"
            // and carries more detail, hence the startsWith.
            web.remove("apps/" + pkg + ".json");
            service.checkVersion();
            Wait.until(() -> !events.got.isEmpty());
            assertTrue(events.got.get(0), events.got.get(0).startsWith("EVENT_UPDATE_APP_FAILED:response has error"));

            events.got.clear();
            web.put("apps/" + pkg + ".json", "not json");
            service.checkVersion();
            Wait.until(() -> !events.got.isEmpty());
            assertEquals("EVENT_UPDATE_APP_FAILED:response failure", events.got.get(0));
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void categoriesComeFromTheFileElseTheAsset() throws Exception {
        // With no saved categories.json, the bundled asset of that name gives three categories.
        assertEquals(3, UpdateService.loadCategories(app, "categories.json").size());
        // The entry with index 0 and no value is left out, so only "Tools" is listed.
        Files.write(saved("categories.json").toPath(), ("{\"AppCategory\":{\"values\":["
                + "{\"name\":\"Tools\",\"value\":\"tool\",\"index\":1},{\"name\":\"Hidden\",\"index\":0}]}}").getBytes("UTF-8"));
        List<AppCategory> categories = UpdateService.loadCategories(app, "categories.json");
        assertEquals(1, categories.size());
        assertEquals("Tools", categories.get(0).getName());
    }
}
