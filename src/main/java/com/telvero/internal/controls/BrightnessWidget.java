/*
 * Drives a SeekBar from the system brightness setting and writes the user's moves back. The bar
 * starts at the stored value, and its listener acts only on changes made by the user. The handler
 * that receives message 0 applies the value.
 */
package com.telvero.internal.controls;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.widget.SeekBar;

/**
 * Brightness slider over Settings.System.SCREEN_BRIGHTNESS (0..255). Moving it switches
 * automatic brightness off, stores the value and sends message 0 to the handler, which applies it
 * to the lock window.
 */
public class BrightnessWidget implements SeekBar.OnSeekBarChangeListener {
    private final Context context;
    private final Handler handler;

    public BrightnessWidget(Context context, SeekBar seekBar, Handler handler) {
        this.context = context;
        this.handler = handler;
        seekBar.setMax(255);
        seekBar.setProgress(getBrightness(context));
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Returns 255, the top of the range, when the setting is missing.
     */
    public static int getBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignores progress changes made by code.
        if (fromUser) {
            // Switches the mode to manual before writing the level, so a later
            // AutoBrightnessWidget.update shows its box unchecked.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
