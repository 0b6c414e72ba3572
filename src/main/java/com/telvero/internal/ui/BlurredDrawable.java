package com.telvero.internal.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A drawable over a bitmap made for it alone (a decoded wallpaper or its blurred copy), so the
 * RecyclingImageView showing it may recycle the bitmap once the drawable is replaced.
 */
public class BlurredDrawable extends BitmapDrawable {

    public BlurredDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    /**
     * A missing or already recycled bitmap is skipped, so a second call does nothing. The drawable
     * must not be drawn afterwards.
     */
    public void recycle() {
        if (getBitmap() != null && !getBitmap().isRecycled()) {
            getBitmap().recycle();
        }
    }
}
