package com.telvero.notification;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.selnedor.lib.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification listener that feeds the lock screen's list. The system binds it once the user
 * grants the app notification access. Managers in the same process register here and get each
 * posted and removed notification on the main thread; they read the notifications already shown
 * and cancel one through the connected listener.
 */
public class NotificationService extends NotificationListenerService {
    /**
     * The most recently connected listener; it stays null until the system binds one, and only
     * that listener clears it.
     */
    static NotificationService instance;
    static final List<NotificationListManager> managers = new ArrayList<>();

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        instance = this;
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        // The check keeps an older listener that disconnects late from dropping a newer one that
        // is already connected.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Iterating over a copy lets a manager register or unregister during its own call without
        // a ConcurrentModificationException.
        for (NotificationListManager manager : new ArrayList<>(managers)) {
            manager.onPosted(sbn);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        for (NotificationListManager manager : new ArrayList<>(managers)) {
            manager.onRemoved(sbn.getKey());
        }
    }

    /**
     * Duplicates are ignored, so a manager that registers twice still gets each notification once.
     */
    static void register(NotificationListManager manager) {
        if (!managers.contains(manager)) {
            managers.add(manager);
        }
    }

    static void unregister(NotificationListManager manager) {
        managers.remove(manager);
    }

    /** The notifications shown now; none while the listener is not connected. */
    static StatusBarNotification[] getActive() {
        // The call may throw or give null; callers always get an array, empty in both cases.
        StatusBarNotification[] active = null;
        if (instance != null) {
            try {
                active = instance.getActiveNotifications();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
        return active == null ? new StatusBarNotification[0] : active;
    }

    /**
     * Does nothing while no listener is connected; a failure is only logged.
     */
    static void cancel(String key) {
        if (instance != null) {
            try {
                instance.cancelNotification(key);
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }
}
