package com.telvero.internal.widget;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import neymar.jr.wallpaper.fanclub.backgrounds.barcelona.psg.lionel.messi.suares.R;

/**
 * The lock screen's bluetooth indicator, coloured on or off as the adapter's state changes. The
 * receiver is registered with the view's context (the lock screen service), which unregisters it.
 */
public class BluetoothWidget extends TextView {
    /**
     * Public so the lock screen service can unregister it.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            show();
        }
    };

    public BluetoothWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.widget_bluetooth);
        // Registered once per instance; each instance needs its own unregister.
        context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        show();
    }

    private void show() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no adapter reads as off.
        boolean on = adapter != null && adapter.isEnabled();
        setTextColor(ContextCompat.getColor(getContext(), on ? R.color.status_on : R.color.status_off));
    }
}
