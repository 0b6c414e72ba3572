/*
 * Reads the system's memory figures once, when the widget is built, and writes them into the two
 * text views. Nothing refreshes them afterwards.
 */
package com.telvero.internal.controls;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.TextView;

import java.util.Locale;

import neymar.jr.wallpaper.fanclub.backgrounds.barcelona.psg.lionel.messi.suares.R;

/**
 * Memory in use: "used/totalG" in the status text and the share in use in the other.
 */
public class RamWidget {
    private static final float GIB = 1024f * 1024 * 1024;

    public RamWidget(Context context, TextView statusText, TextView percentText) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // When totalMem is zero, both texts keep their layout values and the percentage division
        // is skipped.
        if (info.totalMem > 0) {
            long used = info.totalMem - info.availMem;
            statusText.setText(String.format(Locale.US, "%.1f/%.1fG", used / GIB, info.totalMem / GIB));
            // With 6 GiB total and 2 GiB available, used is 4 GiB and the text is 4*100/6,
            // truncated to 66. The multiplication runs in long arithmetic before the division.
            percentText.setText(context.getString(R.string.ram_percent, (int) (used * 100 / info.totalMem)));
        }
    }
}
