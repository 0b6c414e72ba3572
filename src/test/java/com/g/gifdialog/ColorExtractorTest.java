/*
 * Checks, in a Robolectric test with native graphics, that ColorExtractor.extract picks the colour
 * held by most pixels.
 */
package com.g.gifdialog;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorExtractorTest {

    @Test
    public void takesTheColourCoveringMostOfTheBitmapNotItsCornerOrAverage() {
        // One row of three pixels, one red and two blue. The first pixel is a red corner and the
        // mean is a red-blue mix, so only a majority choice returns blue.
        Bitmap bitmap = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.RED);
        bitmap.setPixel(1, 0, Color.BLUE);
        bitmap.setPixel(2, 0, Color.BLUE);

        assertEquals(Color.BLUE, ColorExtractor.extract(bitmap));
    }
}
