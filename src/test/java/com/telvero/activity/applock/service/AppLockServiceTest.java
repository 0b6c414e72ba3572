/*
 * Robolectric test of how the app-lock service fills its database from launcher apps. Two fake
 * launcher activities are registered on the shadow package manager, the launcher query result is
 * passed to addApps twice, and the table is then read back sorted by package name. setUp resets
 * AppLockItemHelper's statics and calls init() on a new service; tearDown closes the shared helper
 * after each test.
 */
package com.telvero.activity.applock.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.telvero.db.applock.AppLockItemHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLockServiceTest {
    Application app;
    AppLockService service;

    @Before
    public void setUp() {
        testutil.Statics.reset(AppLockItemHelper.class);
        app = RuntimeEnvironment.getApplication();
        service = new AppLockService(app);
        service.init();
    }

    @After
    public void tearDown() {
        AppLockItemHelper.getInstance(app).close();
    }

    @Test
    public void addAppsStoresEachLauncherAppOnce() throws Exception {
        for (String pkg : new String[]{"com.example.mail", "com.example.maps"}) {
            ComponentName component = new ComponentName(pkg, pkg + ".Main");
            // Each package needs both the activity and a MAIN/LAUNCHER filter, or the launcher
            // query would not return it.
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        service.addApps(app.getPackageManager().queryIntentActivities(launcher, 0));
        // The second identical call tests duplicates: each package must still be stored once.
        service.addApps(app.getPackageManager().queryIntentActivities(launcher, 0));

        List<String> stored = new ArrayList<>();
        Cursor cursor = AppLockItemHelper.getInstance(app).getReadableDatabase().query(AppLockItemHelper.TABLE,
                new String[]{AppLockItemHelper.PACKAGE_NAME}, null, null, null, null, AppLockItemHelper.PACKAGE_NAME);
        while (cursor.moveToNext()) {
            stored.add(cursor.getString(0));
        }
        cursor.close();
        // Besides the two fake apps, the test's own package is expected once; ordering by
        // PACKAGE_NAME fixes the list order.
        assertEquals("[com.example.mail, com.example.maps, " + app.getPackageName() + "]", stored.toString());
    }
}
