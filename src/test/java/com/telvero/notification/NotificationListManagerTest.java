package com.telvero.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import neymar.jr.wallpaper.fanclub.backgrounds.barcelona.psg.lionel.messi.suares.R;

@RunWith(RobolectricTestRunner.class)
public class NotificationListManagerTest {
    Application app;
    NotificationService service;
    NotificationListManager manager;
    NotificationListManager.NotificationAdapter adapter;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(NotificationService.class).create().get();
        service.onListenerConnected();
    }

    @After
    public void tearDown() {
        NotificationService.managers.clear();
        NotificationService.instance = null;
    }

    /** What the system does when an app posts: the notification becomes active, then the listener hears of it. */
    StatusBarNotification post(int id, String title, long when) {
        Notification n = new Notification.Builder(app, "c").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title).setContentText("text " + id)
                .setContentIntent(PendingIntent.getActivity(app, id, new Intent(), PendingIntent.FLAG_IMMUTABLE)).build();
        StatusBarNotification sbn = new StatusBarNotification(app.getPackageName(), app.getPackageName(), id, null,
                0, 0, n, Process.myUserHandle(), null, when);
        shadowOf(service).addActiveNotification(sbn);
        service.onNotificationPosted(sbn);
        return sbn;
    }

    void startManager() {
        manager = new NotificationListManager(app);
        adapter = manager.createAdapter();
    }

    NotificationItem item(int position) {
        return (NotificationItem) adapter.getItem(position);
    }

    @Test
    public void shownAndPostedNotificationsAreListedNewestFirst() {
        StatusBarNotification old = post(1, "old", 1000);
        post(2, "older", 500);
        startManager();
        assertEquals(2, adapter.getCount());
        assertEquals("old", item(0).title.toString());

        StatusBarNotification fresh = post(3, "fresh", 2000);
        post(1, "old again", 3000);
        assertEquals(3, adapter.getCount());
        assertEquals("old again", item(0).title.toString());
        assertSame(fresh.getNotification().contentIntent, item(1).contentIntent);
        TextView title = adapter.getView(1, null, new FrameLayout(app)).findViewById(R.id.notification_title);
        assertEquals("fresh", title.getText().toString());

        service.onNotificationRemoved(old);
        assertEquals(2, adapter.getCount());
        assertEquals("fresh", item(0).title.toString());
    }
}
