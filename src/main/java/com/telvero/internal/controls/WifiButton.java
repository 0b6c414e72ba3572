package com.telvero.internal.controls;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;

import com.telvero.internal.widget.KImageButton;

/**
 * Turns Wi-Fi on and off. The button shows the state asked for once the system has taken it.
 */
public class WifiButton implements View.OnClickListener {
    private final WifiManager wifiManager;
    private final KImageButton button;

    public WifiButton(Context context, KImageButton button) {
        this.button = button;
        // Taken from the application context, which outlives the lock screen.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        button.setOnClickListener(this);
        button.setActive(wifiManager.isWifiEnabled());
    }

    @Override
    public void onClick(View v) {
        boolean on = !wifiManager.isWifiEnabled();
        // setWifiEnabled returns false when the request is refused; the button then keeps its
        // colour.
        if (wifiManager.setWifiEnabled(on)) {
            button.setActive(on);
        }
    }
}
