package com.onesignal;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for OneSignal (com.onesignal), a push-notification service, not served here:
 * startInit(context).init() starts nothing but a log line, and no push ever arrives.
 */
public class OneSignal {
    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public void init() {
            Log.i("OneSignal", "stand-in: push service started for " + context.getPackageName());
        }
    }
}
