package com.telvero.internal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageButton;

import neymar.jr.wallpaper.fanclub.backgrounds.barcelona.psg.lionel.messi.suares.R;

/**
 * Button of the lock screen's quick settings. Its background colour shows the state of what it
 * controls, and its content description is drawn on it as its label.
 */
public class KImageButton extends ImageButton {
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public KImageButton(Context context) {
        this(context, null);
    }

    public KImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        // Given in scaled pixels, so the label follows the user's font size setting.
        labelPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** Colours the button as on (widget_on) or off (widget_off). */
    public void setActive(boolean active) {
        setColor(active ? R.color.widget_on : R.color.widget_off);
    }

    /**
     * Takes a colour resource id, not a colour value.
     */
    public void setColor(int colorRes) {
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The label is drawn after the image, so it lies on top.
        super.onDraw(canvas);
        CharSequence label = getContentDescription();
        if (label != null) {
            // ascent is negative, so this centres the text vertically. Example: height 100, ascent
            // -10 and descent 3 give a baseline of 53.5.
            float y = (getHeight() - labelPaint.ascent() - labelPaint.descent()) / 2f;
            canvas.drawText(label.toString(), getWidth() / 2f, y, labelPaint);
        }
    }
}
