/*
 * Loads assets as UTF-8 text and turns an exchange file into items. A failure in either step is
 * logged and yields an empty result instead of an exception, so callers need no catch.
 */
package com.selnedor.lib.util;

import android.content.Context;

import com.selnedor.lib.Logger;
import com.selnedor.lib.model.AppExchangeItem;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the files bundled in the app's assets.
 */
public class AssetReader {
    /**
     * The asset's text, or "" when it is missing.
     */
    public static String readAsset(Context context, String name) {
        try {
            InputStream in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Trimming cuts leading and trailing whitespace, such as a final newline, before the
            // JSON parser sees the text.
            return out.toString("UTF-8").trim();
        } catch (IOException e) {
            Logger.log(e);
            // readItems then fails to parse the empty text and returns an empty list.
            return "";
        }
    }

    /**
     * The active items of a bundled exchange file ({"AppExchange":{"values":{key: item, ...}}}),
     * empty when the asset is missing or malformed.
     */
    public static List<AppExchangeItem> readItems(Context context, String name) {
        List<AppExchangeItem> items = new ArrayList<>();
        try {
            // Both nested objects must exist. A missing one throws before any item is added, so
            // the list comes back empty.
            JSONObject values = new JSONObject(readAsset(context, name)).getJSONObject("AppExchange").getJSONObject("values");
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                AppExchangeItem item = new AppExchangeItem(values.getJSONObject(keys.next()));
                // Status is matched without regard to case, so "Active" counts. A missing status
                // reads as "" and is skipped.
                if ("active".equalsIgnoreCase(item.getStatus())) {
                    items.add(item);
                }
            }
        } catch (Exception e) {
            // A malformed entry partway through stops the loop but keeps the items added before
            // it.
            Logger.logError(e);
        }
        return items;
    }
}
