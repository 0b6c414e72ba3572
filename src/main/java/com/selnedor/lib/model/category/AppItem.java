/*
 * Reads an app entry from JSON: the overridden parse delegates to load, which runs the base
 * AppExchangeItem parse and then fills the three extra fields.
 */
package com.selnedor.lib.model.category;

import com.selnedor.lib.model.AppExchangeItem;

import org.json.JSONObject;

public class AppItem extends AppExchangeItem {
    public String shortDes;
    public String largeThumb;
    public double currentRating;

    public String getShortDes() {
        return shortDes;
    }

    public String getLargeThumb() {
        return largeThumb;
    }

    public AppItem load(JSONObject json) {
        // This must stay super.parse, because the parse override calls load, and an unqualified
        // call would recurse without end.
        super.parse(json);
        shortDes = json.optString("shortDes");
        largeThumb = json.optString("largeThumb");
        // optDouble yields NaN for a missing or non-numeric key, and optString yields an empty
        // string, so absent keys never throw here.
        currentRating = json.optDouble("currentRating");

        return this;
    }

    @Override
    public AppExchangeItem parse(JSONObject json) {
        return load(json);
    }
}
