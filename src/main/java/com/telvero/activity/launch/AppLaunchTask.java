package com.telvero.activity.launch;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;

import java.util.Arrays;
import java.util.List;

/**
 * Watches an app opened from the lock screen. It first looks two seconds after the launch, then
 * every second while the package has a process in the foreground; once it is no longer in front,
 * message 1 goes to the handler, which shows the lock view again.
 */
public class AppLaunchTask implements Runnable {
    static final long LAUNCH_DELAY = 2000;
    static final long CHECK_INTERVAL = 1000;
    private final ActivityManager activityManager;
    private final String packageName;
    private final Handler handler;

    public AppLaunchTask(Context context, String packageName, Handler handler) {
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        this.packageName = packageName;
        this.handler = handler;
        // Building the task is enough to start watching, because the constructor posts the first
        // check itself.
        handler.postDelayed(this, LAUNCH_DELAY);
    }

    @Override
    public void run() {
        if (isInFront()) {
            // While the package stays in front, the task reposts itself, so there is one check per
            // second.
            handler.postDelayed(this, CHECK_INTERVAL);
        } else {
            // This message is sent only once, because after it the task no longer reposts itself.
            handler.sendEmptyMessage(1);
        }
    }

    private boolean isInFront() {
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // A null process list counts as "not in front", which ends the watch and brings the lock
        // view back.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // pkgList holds every package that shares the process, so a match on any of them
                // counts as in front.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null && Arrays.asList(process.pkgList).contains(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
