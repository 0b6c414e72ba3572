package com.telvero.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.telvero.MyApplication;
import com.telvero.util.AppSettings;

/**
 * Registers the app for screen-off: each time the screen goes off while the lock is on, the lock
 * screen starts. Nothing else starts LockScreenService.
 */
public class AppInitializer {
    /**
     * Screen-off is only delivered to receivers registered at run time, so it cannot come from the
     * manifest.
     */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The setting is read at each screen-off, so switching the lock takes effect at the
            // next one.
            if (AppSettings.getInstance(context).isLockEnabled()) {
                context.startService(new Intent(context, LockScreenService.class));
            }
        }
    };

    public void init(MyApplication app) {
        // Registered on the application, so it lasts as long as the process rather than any
        // activity.
        app.registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }
}
