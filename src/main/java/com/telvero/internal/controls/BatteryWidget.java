/*
 * Fills two text views once, in the constructor, from the last battery broadcast. No receiver
 * stays registered, so the values do not update later.
 */
package com.telvero.internal.controls;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.widget.TextView;

import neymar.jr.wallpaper.fanclub.backgrounds.barcelona.psg.lionel.messi.suares.R;

/**
 * Battery level and charging state, read once from the sticky battery broadcast.
 */
public class BatteryWidget {

    public BatteryWidget(Context context, TextView statusText, TextView levelText) {
        // Passing a null receiver only returns the sticky intent, without registering. The call
        // returns null if no such broadcast exists, and then both views stay unchanged.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Scales the level to a percent with integer division; for example, level 45 of scale
            // 50 gives 90.
            levelText.setText(context.getString(R.string.battery_percent, level * 100 / scale));
            int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            // Any status other than charging or full, including unknown, shows as discharging.
            statusText.setText(status == BatteryManager.BATTERY_STATUS_CHARGING ? R.string.battery_charging
                    : status == BatteryManager.BATTERY_STATUS_FULL ? R.string.battery_full : R.string.battery_discharging);
        }
    }
}
