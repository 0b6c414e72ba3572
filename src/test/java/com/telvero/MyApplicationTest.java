/*
 * Runs MyApplication.onCreate on an empty install and checks its first-run work: the stored
 * language, launcher apps recorded in the app-lock database, the lock enabled with a 30s leave
 * time, pattern images copied to the files directory, and the image loader started. Further tests
 * cover the mapping from leave-time text to milliseconds and the shared camera and lock service.
 * setUp clears singletons, the initialised flag, the image loader and both preference files, so
 * each onCreate acts as a first run.
 */
package com.telvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.hardware.Camera;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvero.db.applock.AppLockItemHelper;
import com.telvero.db.wallpaper.WallpaperItemHelper;
import com.telvero.util.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    MyApplication app;

    /** Each test starts from an empty install; the test itself runs onCreate as each start. */
    @Before
    public void setUp() {
        testutil.Statics.reset(AppSettings.class, AppLockItemHelper.class, WallpaperItemHelper.class);
        // Cleared together with the singletons so onCreate sees the first-run state.
        MyApplication.instanceInitialized = false;
        // Destroyed only when already started, so the first test can show that onCreate starts it
        // again.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        app = (MyApplication) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        app.getSharedPreferences("app_settings", 0).edit().clear().commit();
    }

    @Test
    public void firstRunStoresTheLanguageRegistersTheLauncherAppsAndStartsTheImageLoader() throws Exception {
        // One activity answering MAIN with LAUNCHER, so onCreate finds exactly one launcher app to
        // record.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);

        app.onCreate();

        assertEquals("en", AppSettings.getInstance(app).getLanguage(null));
        // Exactly one row names that package in the lock table.
        assertEquals(1, DatabaseUtils.queryNumEntries(AppLockItemHelper.getInstance(app).getReadableDatabase(),
                AppLockItemHelper.TABLE, AppLockItemHelper.PACKAGE_NAME + " = ?", new String[]{"com.example.mail"}));
        assertTrue(app.isAppLockEnabled());
        assertEquals("30s", app.getLeaveTime());
        assertTrue(new File(app.getFilesDir(), "pattern/picture_add_center.png").length() > 0);
        assertTrue(ImageLoader.getInstance().isInited());
    }

    @Test
    public void leaveTimeRules() {
        // Parallel arrays: each stored time, how it reads back, and its milliseconds; "2m" gives
        // 120000, and the unknown "later" reads as "" and 0.
        String[] times = {"10s", "30s", "1m", "2m", "5m", "later"};
        String[] read = {"10s", "30s", "1m", "2m", "5m", ""};
        long[] millis = {10000, 30000, 60000, 120000, 300000, 0};
        for (int i = 0; i < times.length; i++) {
            app.setLeaveTime(times[i]);
            assertEquals(read[i], app.getLeaveTime());
            assertEquals(millis[i], app.getLeaveTimeMillis());
        }
    }

    @Test
    public void lockStateAndTheSharedCameraAndService() {
        // Both setters return true here, and the state reads back as set.
        assertTrue(app.setAppLockState(false) && !app.isAppLockEnabled());
        assertTrue(app.setUnlocked(true) && app.isUnlocked());
        assertSame(app.getAppLockService(), app.getAppLockService());

        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A single back camera at id 0; opening twice gives the same instance, and releasing it
        // leaves none.
        ShadowCamera.addCameraInfo(0, back);
        Camera camera = app.openCamera();
        assertTrue(camera != null && camera == app.openCamera());
        app.releaseCamera();
        assertNull(app.getCamera());
    }
}
