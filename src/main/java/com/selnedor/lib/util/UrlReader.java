package com.selnedor.lib.util;

import android.content.Context;
import android.os.Build;

import java.net.URL;

public class UrlReader {
    /**
     * Name of the local file kept for a URL: its path, slashes as underscores
     * ("http://host/exchange/app_icon.json" gives "exchange_app_icon.json"). No network is used.
     */
    public static String read(URL url) {
        return url.getPath().replaceFirst("^/", "").replace('/', '_');
    }

    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int colorId) {
        return Build.VERSION.SDK_INT >= 23 ? context.getColor(colorId) : context.getResources().getColor(colorId);
    }
}
