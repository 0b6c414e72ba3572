package com.g.gifdialog;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the colour that covers most of a bitmap: the GIF's own background, which the panel around
 * it takes so that the GIF sits on it seamlessly.
 */
public class ColorExtractor {

    /**
     * Returns the most frequent colour, exact ARGB values with no tolerance. On a tie the colour
     * that first reached the top count wins: for A, B, A, B it is A.
     */
    public static int extract(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<Integer, Integer> counts = new HashMap<>();
        // The starting value is replaced by the first pixel counted, since its count of 1 beats 0.
        int best = pixels[0];
        int bestCount = 0;
        for (int pixel : pixels) {
            Integer seen = counts.get(pixel);
            int count = seen == null ? 1 : seen + 1;
            counts.put(pixel, count);
            if (count > bestCount) {
                best = pixel;
                bestCount = count;
            }
        }
        return best;
    }
}
