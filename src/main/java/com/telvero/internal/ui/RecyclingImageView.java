package com.telvero.internal.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that frees the bitmap of a BlurredDrawable it no longer shows: when another
 * drawable replaces it, or when the view leaves its window. Other drawables, such as resource
 * images shared through the resource cache, are left alone.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Read before super replaces it, the last point at which it can be read.
        Drawable previous = getDrawable();
        super.setImageDrawable(drawable);
        // Setting the same drawable again must not recycle the bitmap still on screen.
        if (previous != drawable && previous instanceof BlurredDrawable) {
            ((BlurredDrawable) previous).recycle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Goes through setImageDrawable, so a BlurredDrawable still shown is recycled on detach.
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }
}
