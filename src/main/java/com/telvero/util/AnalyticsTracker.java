package com.telvero.util;

import com.selnedor.lib.Logger;

/**
 * App events: written to the log, the analytics service being a stand-in.
 */
public class AnalyticsTracker {
    /**
     * Each event goes only to the log, under the AnalyticsTracker tag.
     */
    public static void logEvent(String event) {
        Logger.logWithTag("AnalyticsTracker", event);
    }
}
