package com.selnedor.lib.util;

import java.net.URL;

public class UrlUtils {
    /**
     * Name of the local file kept for a URL: its path, slashes as underscores
     * ("http://host/exchange/app_icon.json" gives "exchange_app_icon.json"). No network is used.
     */
    public static String getFileName(URL url) {
        // The query is dropped, so addresses that differ only in query share one file.
        return url.getPath().replaceFirst("^/", "").replace('/', '_');
    }
}
