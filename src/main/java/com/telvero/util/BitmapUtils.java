package com.telvero.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers for the lock screen background: decoding an image file at about the size it is
 * shown, and blurred copies for the pattern page.
 */
public class BitmapUtils {

    /**
     * Decodes the file with the largest power-of-two sample size that keeps both sides at least
     * the requested size. Null when the file is not an image.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        decode(path, options);
        int sample = 1;
        // Example: a 4000x3000 file for 900x700 doubles to sample 2 (2000x1500), then 4
        // (1000x750), and stops at 8, because 500 is below 900; it decodes at about 1000x750.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // The second pass decodes the pixels and gives null when the file cannot be read or is not
        // an image.
        return decode(path, options);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // decodeStream gives null, not an exception, for data that is not an image.
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static Bitmap blurDrawable(Context context, BitmapDrawable drawable, float radius) {
        return blurBitmap(context, drawable.getBitmap(), radius);
    }

    /**
     * A new bitmap of the same size, blurred by two rounds of horizontal and vertical box blur of
     * half the radius each, which comes close to a Gaussian blur. The source is left as it is.
     */
    public static Bitmap blurBitmap(Context context, Bitmap source, float radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Two int buffers of width*height each, so the blur takes 8 bytes per pixel on top of the
        // source.
        int[] pixels = new int[width * height];
        int[] turned = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // The box is never below 1; a radius of 10 gives a box of 5, so each pass averages 11
        // pixels.
        int box = Math.max(1, Math.round(radius / 2));
        for (int round = 0; round < 2; round++) {
            blurRows(pixels, turned, width, height, box);
            // The second call transposes back, so after each round pixels again holds the image
            // the right way round.
            blurRows(turned, pixels, height, width, box);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Averages each pixel of every row with its r neighbours on each side (the edge pixel repeats
     * past the ends) and writes the result transposed, so a second call blurs the columns and
     * turns the image back.
     */
    private static void blurRows(int[] in, int[] out, int width, int height, int r) {
        // The window spans r pixels on each side plus the centre.
        int count = 2 * r + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                // Clamping the index repeats the edge pixel for neighbours past either end of the
                // row.
                int c = in[row + Math.min(Math.max(i, 0), width - 1)];
                // The unsigned shift keeps alpha in the 0 to 255 range; a signed shift would carry
                // the sign bit.
                a += c >>> 24;
                red += (c >> 16) & 0xff;
                green += (c >> 8) & 0xff;
                blue += c & 0xff;
            }
            for (int x = 0; x < width; x++) {
                // Integer division truncates. The write goes to column y of row x, which
                // transposes the image.
                out[x * height + y] = (a / count) << 24 | (red / count) << 16 | (green / count) << 8 | blue / count;
                // The window slides by adding the pixel that enters and subtracting the one that
                // leaves, so each row costs O(width) whatever r is.
                int entering = in[row + Math.min(x + r + 1, width - 1)];
                int leaving = in[row + Math.max(x - r, 0)];
                a += (entering >>> 24) - (leaving >>> 24);
                red += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                green += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                blue += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }
}
