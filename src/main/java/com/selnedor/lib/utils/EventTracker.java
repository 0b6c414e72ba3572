package com.selnedor.lib.utils;

import com.selnedor.lib.Logger;

/**
 * Analytics events of the promoted-apps screens, written to the log (no analytics service here).
 */
public class EventTracker {
    public static void trackEvent(String category, int value, String label) {
        // One debug line per event, under the tag EventTracker.
        Logger.logWithTag("EventTracker", category + ": " + value + " " + label);
    }
}
