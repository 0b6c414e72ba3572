package com.telvero.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;

import java.util.Arrays;

/**
 * Small device and array helpers used by the lock screen and the wallpaper list.
 */
public class DeviceUtils {

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // A single 300 ms pulse.
            vibrator.vibrate(300);
        }
    }

    /**
     * Free bytes of internal storage, or -1 when they cannot be read.
     */
    public static long getFreeStorage() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            // Counts the bytes available to this app, which may be fewer than the free blocks.
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean contains(String[] values, String value) {
        // A linear search; a null value matches a null element.
        return Arrays.asList(values).contains(value);
    }

    /**
     * Returns a new array one element longer and leaves the input unchanged.
     */
    public static String[] append(String[] values, String value) {
        String[] result = Arrays.copyOf(values, values.length + 1);
        result[values.length] = value;
        return result;
    }

    /**
     * With anyNetwork a connection of any type counts; without it only Wi-Fi does.
     */
    public static boolean isNetworkAvailable(Context context, boolean anyNetwork) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no connection.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected()
                && (anyNetwork || info.getType() == ConnectivityManager.TYPE_WIFI);
    }
}
