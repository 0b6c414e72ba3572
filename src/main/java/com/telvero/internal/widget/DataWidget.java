/*
 * Text view that shows the active network's type name in the on colour, or the offline string in
 * the off colour. It fills itself when built and again on each connectivity broadcast.
 */
package com.telvero.internal.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import neymar.jr.wallpaper.fanclub.backgrounds.barcelona.psg.lionel.messi.suares.R;

/**
 * The lock screen's connection indicator: the type of the active network, or "Offline". The
 * receiver is registered with the view's context (the lock screen service), which unregisters it.
 */
public class DataWidget extends TextView {
    /**
     * Public so the owner can unregister it. Each broadcast re-reads the active network instead of
     * reading the intent's extras.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            show();
        }
    };

    public DataWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        show();
    }

    private void show() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager or the absence of an active network both count as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        // info is never null here when connected is true, because connected can only be true with
        // a non-null info.
        setText(connected ? info.getTypeName() : getContext().getString(R.string.widget_offline));
        setTextColor(ContextCompat.getColor(getContext(), connected ? R.color.status_on : R.color.status_off));
    }
}
