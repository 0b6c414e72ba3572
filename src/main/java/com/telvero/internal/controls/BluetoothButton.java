/*
 * Keeps a KImageButton in step with the default bluetooth adapter. Clicks flip the adapter, and a
 * receiver for state changes calls refresh whenever the state moves. The receiver is registered in
 * the constructor and stays registered until release is called.
 */
package com.telvero.internal.controls;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.telvero.internal.widget.KImageButton;

/**
 * Turns bluetooth on and off and follows the adapter's state until release().
 */
public class BluetoothButton implements View.OnClickListener {
    private final Context context;
    private final KImageButton button;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    public BluetoothButton(Context context, KImageButton button) {
        this.context = context;
        this.button = button;
        button.setOnClickListener(this);
        context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        refresh();
    }

    @Override
    public void onClick(View v) {
        // On a device with no adapter, clicks do nothing.
        if (adapter == null) {
            return;
        }
        if (adapter.isEnabled()) {
            adapter.disable();
        } else {
            adapter.enable();
        }
        // enable and disable only start the change. This refresh may see a turning state, and the
        // receiver refreshes again as the state changes.
        refresh();
    }

    private void refresh() {
        int state = adapter == null ? BluetoothAdapter.STATE_OFF : adapter.getState();
        // A turning-on state already passes true to setActive. With no adapter, the state is
        // treated as off.
        button.setActive(state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_ON);
    }

    public void release() {
        context.unregisterReceiver(receiver);
    }
}
