package com.telvero.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.service.notification.StatusBarNotification;

/**
 * One row of the lock screen's notification list: the posting app's icon, the title, the text and
 * the time, with the intent that opens it.
 */
public class NotificationItem {
    public final String key;
    public final CharSequence title;
    public final CharSequence text;
    public final long postTime;
    public final Drawable icon;
    public final PendingIntent contentIntent;

    public NotificationItem(Context context, StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        key = sbn.getKey();
        // Title and text may be null when the notification sets none; the row then shows them
        // empty.
        title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
        text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        postTime = sbn.getPostTime();
        // May be null, since a notification need not open anything.
        contentIntent = notification.contentIntent;
        Drawable appIcon;
        // Any failure, such as a package no longer installed, falls back to the system's default
        // app icon.
        try {
            appIcon = context.getPackageManager().getApplicationIcon(sbn.getPackageName());
        } catch (Exception e) {
            appIcon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        }
        icon = appIcon;
    }
}
