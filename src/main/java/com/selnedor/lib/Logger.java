/*
 * Static wrappers that send messages to Log at debug, info or error level. Most overloads use the
 * shared tag, and the others take a tag per call. Several names map to the same level: log, debug
 * and logMessage all write debug lines.
 */
package com.selnedor.lib;

import android.content.Context;
import android.util.Log;

/**
 * Log helpers over android.util.Log, in every form the app calls them.
 */
public class Logger {
    public static boolean debugMode = false;
    /**
     * Shared tag, "Logger" until init replaces it with the package name. Call init early so that
     * later lines carry the app's tag.
     */
    static String tag = "Logger";

    public static void init(Context context) { tag = context.getPackageName(); }

    public static void log(String message) { Log.d(tag, message); }

    public static void log(String logTag, String message) { Log.d(logTag, message); }

    /**
     * String.valueOf gives "null" for a null throwable instead of failing. Passing the throwable
     * on puts its stack trace in the log.
     */
    public static void log(Throwable e) { Log.d(tag, String.valueOf(e), e); }

    public static void debug(String message) { Log.d(tag, message); }

    public static void info(String message) { Log.i(tag, message); }

    public static void info(String logTag, String message) { Log.i(logTag, message); }

    public static void error(String message) { Log.e(tag, message); }

    public static void error(Throwable e) { Log.e(tag, String.valueOf(e), e); }

    public static void logError(String message) { Log.e(tag, message); }

    public static void logError(String logTag, String message) { Log.e(logTag, message); }

    public static void logError(Throwable e) { Log.e(tag, String.valueOf(e), e); }

    public static void logException(Throwable e) { Log.e(tag, String.valueOf(e), e); }

    public static void logMessage(String message) { Log.d(tag, message); }

    public static void logBanner(String message) { Log.i(tag, message); }

    public static void logWithTag(String logTag, String message) { Log.d(logTag, message); }
}
