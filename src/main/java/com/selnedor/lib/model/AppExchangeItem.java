/*
 * parse overwrites the fields from a JSON object whose camelCase keys match the field names. The
 * setters let code fill an item by hand, for example from an API listing.
 */
package com.selnedor.lib.model;

import org.json.JSONObject;

/**
 * One promoted app, read from an exchange file entry or filled from an API listing. A key that is
 * absent from the JSON reads as "".
 */
public class AppExchangeItem {
    String packageName;
    String name;
    String nameVi;
    String image;
    String icon;
    String messageVi;
    String messageEn;
    String status;

    /**
     * Leaves every field null, unlike parse, which gives "" for missing keys; the getters can then
     * return null.
     */
    public AppExchangeItem() {
    }

    public AppExchangeItem(JSONObject json) {
        parse(json);
    }

    /**
     * Returns this so a parse can be chained after construction. Each call replaces all eight
     * fields, so values set earlier through setters are lost.
     */
    public AppExchangeItem parse(JSONObject json) {
        packageName = json.optString("packageName");
        name = json.optString("name");
        nameVi = json.optString("nameVi");
        image = json.optString("image");
        icon = json.optString("icon");
        messageVi = json.optString("messageVi");
        messageEn = json.optString("messageEn");
        // AssetReader compares status with "active" to keep or drop an entry.
        status = json.optString("status");
        return this;
    }

    public String getPackageName() { return packageName; }

    public void setPackageName(String packageName) { this.packageName = packageName; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getNameVi() { return nameVi; }

    public void setNameVi(String nameVi) { this.nameVi = nameVi; }

    public String getImage() { return image; }

    public void setImage(String image) { this.image = image; }

    public void setIcon(String icon) { this.icon = icon; }

    public String getMessageVi() { return messageVi; }

    public void setMessageVi(String messageVi) { this.messageVi = messageVi; }

    public String getMessageEn() { return messageEn; }

    public void setMessageEn(String messageEn) { this.messageEn = messageEn; }

    public String getStatus() { return status; }
}
