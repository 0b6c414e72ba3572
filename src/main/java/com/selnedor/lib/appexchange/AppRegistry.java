package com.selnedor.lib.appexchange;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * The apps installed on the device (this app included), keyed by package name with dots as
 * underscores. Filled by init; empty before it.
 */
public class AppRegistry {
    /**
     * Empty until init, so isAdded is false for every key before it runs.
     */
    static Set<String> installed = new HashSet<>();

    public static void init(Context context) {
        Set<String> keys = new HashSet<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            keys.add(info.packageName.replace(".", "_"));
        }
        // Added by hand, so this app is in the set even if the package list leaves it out.
        keys.add(context.getPackageName().replace(".", "_"));
        // The full set replaces the old one in one assignment, never filled in place.
        installed = keys;
    }

    public static boolean isAdded(String key) {
        return installed.contains(key);
    }
}
