package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Answers (com.crashlytics.android.answers), an analytics service, not served here:
 * a kit that Fabric.with accepts and that sends nothing.
 */
public class Answers extends Kit {
}
