/*
 * Ties a quick-settings button to the system auto-rotate setting. The constructor colours the
 * button from the stored value. Each click writes the opposite value, then recolours the button
 * from a fresh read.
 */
package com.telvero.internal.controls;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.View;

import com.telvero.internal.widget.KImageButton;

/**
 * Turns auto-rotation (Settings.System.ACCELEROMETER_ROTATION) on and off.
 */
public class RotateButton implements View.OnClickListener {
    private final ContentResolver resolver;
    private final KImageButton button;

    public RotateButton(Context context, KImageButton button) {
        this.button = button;
        resolver = context.getContentResolver();
        button.setOnClickListener(this);
        button.setActive(isOn());
    }

    private boolean isOn() {
        // A missing setting reads as 0, so the button then starts in its off colour.
        return Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    @Override
    public void onClick(View v) {
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, isOn() ? 0 : 1);
        // Reads the setting back rather than reusing the value just written, so the colour follows
        // what the system holds after the write.
        button.setActive(isOn());
    }
}
