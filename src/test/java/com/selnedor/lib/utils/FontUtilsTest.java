/*
 * Checks that FontUtils.init with a light and a regular font asset replaces Typeface.DEFAULT with
 * a new typeface, the same object that SANS_SERIF then holds.
 */
package com.selnedor.lib.utils;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontUtilsTest {
    @Test
    public void initMakesTheRegularFontTheDefault() {
        Typeface before = Typeface.DEFAULT;
        FontUtils.init(RuntimeEnvironment.getApplication(), "fonts/Roboto-Light.ttf", "fonts/Roboto-Regular.ttf");
        assertNotSame(before, Typeface.DEFAULT);
        // assertSame checks identity, so both statics must hold one object.
        assertSame(Typeface.DEFAULT, Typeface.SANS_SERIF);
    }
}
