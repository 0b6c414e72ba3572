/*
 * Keeps an in-memory list that mirrors the notification service. The constructor fills, sorts and
 * registers it, and onPosted and onRemoved patch it. Each change tells the adapter made by
 * createAdapter to refresh. The adapter reads the same items list, so each getView sees its
 * current state.
 */
package com.telvero.notification;

import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import neymar.jr.wallpaper.fanclub.backgrounds.barcelona.psg.lionel.messi.suares.R;

/**
 * The lock screen's notifications, newest first: those shown when it is made, then each one that
 * {@link NotificationService} reports posted or removed until {@link #unregister(Context)}.
 */
public class NotificationListManager {
    final Context context;
    final List<NotificationItem> items = new ArrayList<>();
    /**
     * Null until createAdapter is called, and changes made before then touch only the list. If
     * createAdapter runs twice, only the latest adapter is notified.
     */
    NotificationAdapter adapter;

    public NotificationListManager(Context context) {
        this.context = context;
        for (StatusBarNotification sbn : NotificationService.getActive()) {
            items.add(new NotificationItem(context, sbn));
        }
        Collections.sort(items, new Comparator<NotificationItem>() {
            @Override
            public int compare(NotificationItem a, NotificationItem b) {
                // The arguments are swapped so later post times sort first; times 500 and 900 come
                // out as 900, 500.
                return Long.compare(b.postTime, a.postTime);
            }
        });
        NotificationService.register(this);
    }

    public NotificationAdapter createAdapter() {
        adapter = new NotificationAdapter();
        return adapter;
    }

    /** Takes the row off the list and cancels its notification. */
    public void removeNotification(int position) {
        // The row leaves the list and the view before the cancel. If the service then reports that
        // key removed, remove finds no match and no second refresh happens.
        NotificationItem item = items.remove(position);
        changed();
        NotificationService.cancel(item.key);
    }

    public void unregister(Context context) {
        NotificationService.unregister(this);
    }

    void onPosted(StatusBarNotification sbn) {
        // Dropping any row with the same key first moves an updated notification to the top
        // instead of showing it twice.
        remove(sbn.getKey());
        items.add(0, new NotificationItem(context, sbn));
        changed();
    }

    void onRemoved(String key) {
        if (remove(key)) {
            changed();
        }
    }

    private boolean remove(String key) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).key.equals(key)) {
                items.remove(i);
                return true;
            }
        }
        return false;
    }

    private void changed() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public class NotificationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift whenever a row is added or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is offered. Every field is set again below, so
            // nothing from its earlier item remains.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false);
            NotificationItem item = items.get(position);
            ((ImageView) row.findViewById(R.id.notification_icon)).setImageDrawable(item.icon);
            ((TextView) row.findViewById(R.id.notification_title)).setText(item.title);
            ((TextView) row.findViewById(R.id.notification_text)).setText(item.text);
            ((TextView) row.findViewById(R.id.notification_time))
                    .setText(DateFormat.getTimeFormat(context).format(new Date(item.postTime)));
            return row;
        }
    }
}
