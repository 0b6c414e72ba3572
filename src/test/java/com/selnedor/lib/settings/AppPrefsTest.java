/*
 * Checks AppPrefs defaults that callers depend on, that written values outlive the cached
 * instance, the category file name chosen by type, and the last-update day kept per category.
 */
package com.selnedor.lib.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {
    AppPrefs prefs;

    @Before
    public void setUp() {
        // Resets both singletons so the defaults are read from fresh storage and not from an
        // earlier test.
        testutil.Statics.reset(AppPrefs.class, com.selnedor.lib.PreferenceStore.class);
        prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void defaultsThatCallersRelyOn() {
        assertTrue(prefs.getShowRateApp());
        assertTrue(prefs.getAutoUpdateApp());
        assertEquals(1, prefs.getLastNewVersion());
        assertEquals(0, prefs.getOpenCounter());
        assertEquals(0L, prefs.getDateFirstLaunch());
        assertEquals("", prefs.getAlbumWallpapers());
        assertEquals("", prefs.getLastUseYyyymmdd());
        assertFalse(prefs.getNewWallpaperAvailable());
        prefs.setShowRateApp(false);
        prefs.setAlbumWallpapers("1,2");
        // Dropping the cached instance makes getInstance build a new one, so the reads below come
        // from storage rather than from the old object.
        AppPrefs.instance = null;
        AppPrefs again = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(again.getShowRateApp());
        assertEquals("1,2", again.getAlbumWallpapers());
    }

    @Test
    public void fileCategoryByType() {
        assertEquals("app_exchange_category_tool.json", prefs.getFileCategory(0));
        assertEquals("app_exchange_category_wallpaper.json", prefs.getFileCategory(1));
        // A type with no file, 7 here, gives an empty name.
        assertEquals("", prefs.getFileCategory(7));
    }

    @Test
    public void lastUpdateIsKeyedByCategory() {
        prefs.setLastUpdateAppExchange(42, "tool");
        // The one-argument setter writes under the empty category, which is read back with "".
        prefs.setLastUpdateAppExchange(7);
        assertEquals(42, prefs.getLastUpdateAppExchange("tool"));
        // A category that was never set reads 0.
        assertEquals(0, prefs.getLastUpdateAppExchange("wallpaper"));
        assertEquals(7, prefs.getLastUpdateAppExchange(""));
    }
}
