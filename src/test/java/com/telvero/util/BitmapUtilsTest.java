package com.telvero.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {
    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fileIsDecodedAtAboutTheRequestedSize() throws Exception {
        File file = new File(context.getCacheDir(), "bg.png");
        Bitmap big = Bitmap.createBitmap(800, 1200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            big.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap sampled = BitmapUtils.decodeSampledBitmap(file.getPath(), 300, 500);
        assertEquals(400, sampled.getWidth());
        assertEquals(600, sampled.getHeight());
        assertNull(BitmapUtils.decodeSampledBitmap(new File(context.getCacheDir(), "none").getPath(), 360, 640));
    }

    @Test
    public void blurMakesANewSoftenedCopy() {
        Bitmap source = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLACK);
        for (int y = 0; y < 40; y++) {
            for (int x = 20; x < 40; x++) source.setPixel(x, y, Color.WHITE);
        }
        Bitmap blurred = BitmapUtils.blurBitmap(context, source, 21f);
        assertEquals(40, blurred.getWidth());
        int edge = Color.red(blurred.getPixel(20, 20));
        assertTrue("edge " + edge, edge > 40 && edge < 215);
        assertEquals(255, Color.alpha(blurred.getPixel(20, 20)));
        assertEquals(Color.WHITE, source.getPixel(20, 20));
    }
}
