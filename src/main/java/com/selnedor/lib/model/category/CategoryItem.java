/*
 * Reads a category entry from JSON: parse hands off to load, which runs the base AppExchangeItem
 * parse and then reads categoryName, shortDes and thumbList with optString, which gives empty
 * strings for missing keys.
 */
package com.selnedor.lib.model.category;

import com.selnedor.lib.model.AppExchangeItem;

import org.json.JSONObject;

public class CategoryItem extends AppExchangeItem {
    String categoryName;
    String shortDes;
    String thumbList;

    public String getCategoryName() {
        return categoryName;
    }

    public String getShortDes() {
        return shortDes;
    }

    public String getThumbList() {
        return thumbList;
    }

    public CategoryItem() {
        super();
    }

    @Override
    public AppExchangeItem parse(JSONObject json) {
        return load(json);
    }

    public CategoryItem load(JSONObject json) {
        // Explicitly super.parse: an unqualified call would hit the override, which calls load
        // again and recurses.
        super.parse(json);
        categoryName = json.optString("categoryName");
        shortDes = json.optString("shortDes");
        thumbList = json.optString("thumbList");
        return this;
    }
}
