package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Crashlytics (com.crashlytics.android), a crash-report service, not served here:
 * a kit that Fabric.with accepts and that reports nothing.
 */
public class Crashlytics extends Kit {
}
