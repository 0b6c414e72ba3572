package com.telvero.activity.applock.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.Toast;

import com.telvero.db.applock.AppLockItemHelper;

import java.util.List;

import neymar.jr.wallpaper.fanclub.backgrounds.barcelona.psg.lionel.messi.suares.R;

/**
 * The app lock's shared service: keeps the list of launcher apps and raises the failed-unlock
 * alert of the lock screen.
 */
public class AppLockService {
    private final Context context;
    private AppLockItemHelper helper;

    public AppLockService(Context context) {
        this.context = context;
    }

    /**
     * The helper stays null until this runs, so addApps before init throws a NullPointerException.
     */
    public void init() {
        helper = AppLockItemHelper.getInstance(context);
    }

    /**
     * Stores each app by package name with its label. Call init first.
     */
    public void addApps(List<ResolveInfo> apps) {
        PackageManager pm = context.getPackageManager();
        for (ResolveInfo info : apps) {
            // One package can own several launcher activities. addApp ignores conflicts, so the
            // first label seen for a package is the one kept.
            helper.addApp(info.activityInfo.packageName, info.loadLabel(pm).toString());
        }
    }

    /**
     * The failed-unlock alert: the lock screen calls it after too many wrong patterns.
     */
    public void handleTooManyAttempts() {
        // The alert is a long toast on the service's context. Nothing else happens here: no
        // lockout, no counter reset.
        Toast.makeText(context, R.string.app_lock_too_many_attempts, Toast.LENGTH_LONG).show();
    }
}
