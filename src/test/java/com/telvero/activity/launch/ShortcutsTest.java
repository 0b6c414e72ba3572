/*
 * Robolectric test of AppLaunchTask, which is expected to watch a launched package and tell a
 * Handler when it is no longer running in the foreground. The running-process list is faked on the
 * shadow ActivityManager, and time moves forward by idling the main looper.
 */
package com.telvero.activity.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sendsMessageOneOnceTheLaunchedAppLeavesTheFront() {
        ActivityManager.RunningAppProcessInfo calc =
                new ActivityManager.RunningAppProcessInfo("org.calc", 2, new String[]{"org.calc"});
        calc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(Collections.singletonList(calc));
        final List<Integer> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
        // Only the constructor is called and no start method, so monitoring must begin here.
        new AppLaunchTask(app, "org.calc", handler);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After 5 s with org.calc still in the foreground, no message may have arrived.
        assertTrue(messages.isEmpty());
        shadowOf(manager).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once the process list is empty, one more second must deliver exactly one message, with
        // what equal to 1.
        assertEquals(Arrays.asList(1), messages);
    }
}
