package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Fabric (io.fabric.sdk.android), the host of the crash-report and analytics kits;
 * Fabric is not served here. with() only logs the kits the app starts: nothing is sent anywhere.
 */
public class Fabric {
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "stand-in: " + kit.getClass().getSimpleName() + " started");
        }
    }
}
