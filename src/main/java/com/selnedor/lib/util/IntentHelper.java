package com.selnedor.lib.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;

import java.util.List;

/**
 * Intents for the lock screen's shortcuts, started from a service (so in a new task). Each names
 * the package that opens, so the lock screen can watch it; null when no app handles it.
 */
public class IntentHelper {

    public static Intent getClockIntent(Context context) {
        return resolve(context, new Intent(AlarmClock.ACTION_SHOW_ALARMS));
    }

    public static Intent getCameraIntent(Context context) {
        return resolve(context, new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
    }

    public static Intent getCalculatorIntent(Context context) {
        return resolve(context, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALCULATOR));
    }

    public static Intent getSettingsIntent() {
        // Not resolved against installed apps, so it is returned even on a device without that
        // package.
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.setPackage("com.android.settings");
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private static Intent resolve(Context context, Intent intent) {
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
        // With no handler, the shortcut gets null and must not start anything.
        if (found == null || found.isEmpty() || found.get(0).activityInfo == null) {
            return null;
        }
        ActivityInfo activity = found.get(0).activityInfo;
        // Naming the first match's class skips the chooser and fixes the package the lock screen
        // watches.
        intent.setClassName(activity.packageName, activity.name);
        intent.setPackage(activity.packageName);
        // Required because these intents are started from a service.
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
