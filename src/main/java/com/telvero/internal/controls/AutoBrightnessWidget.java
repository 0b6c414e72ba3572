/*
 * Binds a CheckBox to the system's automatic-brightness mode in both directions. update reads the
 * mode into the box, and a user toggle writes it back. show paints the box's background in the on
 * or off colour.
 */
package com.telvero.internal.controls;

import android.content.Context;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import neymar.jr.wallpaper.fanclub.backgrounds.barcelona.psg.lionel.messi.suares.R;

/**
 * Automatic brightness (Settings.System.SCREEN_BRIGHTNESS_MODE) on a check box. update() reads
 * the setting again, as after the brightness slider has switched it to manual.
 */
public class AutoBrightnessWidget implements CompoundButton.OnCheckedChangeListener {
    private final Context context;
    private final CheckBox checkBox;

    public AutoBrightnessWidget(Context context, CheckBox checkBox) {
        this.context = context;
        this.checkBox = checkBox;
        // update runs before the listener is attached, so setting the initial checked state does
        // not write the setting back.
        update();
        checkBox.setOnCheckedChangeListener(this);
    }

    public void update() {
        // A missing setting counts as manual.
        boolean auto = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        checkBox.setChecked(auto);
        show(auto);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, isChecked
                ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // The colour follows the requested state; the setting is not read back to confirm the
        // write.
        show(isChecked);
    }

    private void show(boolean auto) {
        checkBox.setBackgroundColor(ContextCompat.getColor(context, auto ? R.color.widget_on : R.color.widget_off));
    }
}
