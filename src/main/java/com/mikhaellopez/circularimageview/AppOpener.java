/*
 * Builds market: URIs and starts a view activity for each. The developer id comes from AppPrefs
 * and is URI-encoded, while the package name is appended as given.
 */
package com.mikhaellopez.circularimageview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selnedor.lib.settings.AppPrefs;

/**
 * Opens the app store's pages: an app's page and the developer's more-apps page.
 */
public class AppOpener {
    public static void openAppPage(Context context, String packageName) {
        open(context, "market://details?id=" + packageName);
    }

    public static void openMoreApps(Context context) {
        open(context, "market://search?q=pub:" + Uri.encode(AppPrefs.getInstance(context).getDeveloperId()));
    }

    static void open(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Lets a non-activity context start the activity. A failure to resolve the intent is
        // thrown to the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
