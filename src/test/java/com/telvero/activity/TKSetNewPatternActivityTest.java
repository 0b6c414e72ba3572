/*
 * Robolectric tests of the screen that records a new unlock pattern: drawing the same pattern
 * twice must store its hash and enable it, while a mismatch stores nothing and shows the mismatch
 * text. Each test resets AppSettings' static state, builds the activity, drains the main looper
 * and then feeds strokes to the newPattern view through PatternDrawer.
 */
package com.telvero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.telvero.internal.Point;
import com.telvero.internal.widget.PatternHasher;
import com.telvero.util.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import neymar.jr.wallpaper.fanclub.backgrounds.barcelona.psg.lionel.messi.suares.R;
import testutil.PatternDrawer;

@RunWith(RobolectricTestRunner.class)
public class TKSetNewPatternActivityTest {
    TKSetNewPatternActivity activity;
    View patternView;
    AppSettings settings;

    @Before
    public void setUp() {
        // Reset before getInstance so the settings read by the assertions start without a stored
        // pattern.
        testutil.Statics.reset(AppSettings.class);
        settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(TKSetNewPatternActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        patternView = activity.findViewById(R.id.newPattern);
    }

    @Test
    public void drawnAndConfirmedPatternIsStoredAndTurnedOn() {
        PatternDrawer.draw(patternView, 0, 1, 2, 5);
        PatternDrawer.draw(patternView, 0, 1, 2, 5);
        // Dots are numbered row by row on a grid three wide, so dot 5 is Point(1, 2): 5 / 3 = 1
        // and 5 % 3 = 2.
        String hash = PatternHasher.patternToHash(Arrays.asList(
                new Point(0, 0), new Point(0, 1), new Point(0, 2), new Point(1, 2)));
        assertEquals(hash, settings.getPattern());
        assertTrue(settings.isPatternEnabled());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mismatchOrShortPatternStoresNothing() {
        PatternDrawer.draw(patternView, 0, 1, 2);
        PatternDrawer.draw(patternView, 0, 1, 2, 5);
        // Ends on a stroke that differs from the one before it; the test expects no saved pattern,
        // the activity still open and the mismatch message shown.
        PatternDrawer.draw(patternView, 6, 7, 8, 5);
        assertEquals("", settings.getPattern());
        assertFalse(settings.isPatternEnabled());
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.pattern_mismatch), activity.infoText.getText().toString());
    }
}
