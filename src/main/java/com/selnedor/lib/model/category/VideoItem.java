/*
 * Reads a video entry from JSON: parse delegates to load, which runs the base AppExchangeItem
 * parse and then reads three strings with optString, which gives empty strings for missing keys.
 * videoUrl has no getter and is package-private, so only code in this package can read it.
 */
package com.selnedor.lib.model.category;

import com.selnedor.lib.model.AppExchangeItem;

import org.json.JSONObject;

public class VideoItem extends AppExchangeItem {
    String categoryName;
    String shortDes;
    String videoUrl;

    public String getCategoryName() {
        return categoryName;
    }

    public String getShortDes() {
        return shortDes;
    }

    public VideoItem() {
        super();
    }

    @Override
    public AppExchangeItem parse(JSONObject json) {
        return load(json);
    }

    public VideoItem load(JSONObject json) {
        super.parse(json);
        categoryName = json.optString("categoryName");
        shortDes = json.optString("shortDes");
        videoUrl = json.optString("videoUrl");
        return this;
    }
}
