/*
 * Robolectric test that tapping a bundled wallpaper on the local wallpaper screen stores it as the
 * lock-screen background and closes the screen. AppSettings' statics are reset first, so the
 * background path starts out null.
 */
package com.telvero.activity.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ScrollView;

import com.telvero.util.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperLocalActivityTest {
    @Before
    public void setUp() {
        testutil.Statics.reset(AppSettings.class);
    }

    @Test
    public void tapMakesTheBundledWallpaperTheLockScreenBackground() {
        WallpaperLocalActivity activity = Robolectric.buildActivity(WallpaperLocalActivity.class,
                WallpaperLocalActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        AppSettings settings = AppSettings.getInstance(activity);
        assertNull(settings.getBackgroundPath());

        ViewGroup content = activity.findViewById(android.R.id.content);
        // Reached by position: content's first child is a ScrollView whose first child holds one
        // view per wallpaper, and tapping the last one is expected to store wall3.
        ViewGroup list = (ViewGroup) ((ScrollView) content.getChildAt(0)).getChildAt(0);
        assertTrue(list.getChildCount() >= 2);
        list.getChildAt(list.getChildCount() - 1).performClick();

        assertEquals("wall3", settings.getBackgroundPath());
        assertTrue(activity.isFinishing());
    }
}
