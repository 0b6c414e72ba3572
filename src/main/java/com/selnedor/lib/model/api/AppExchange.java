/*
 * Mutable holder for a smaller application entry: six String fields, each with a plain getter and
 * setter that store and return the value unchanged. It has no id and no toString, so printing an
 * instance shows only the default Object form.
 */
package com.selnedor.lib.model.api;

public class AppExchange {
    private String app_name;
    private String app_name_vi;
    private String app_packagename;
    private String app_image;
    private String message_vietnam;
    private String message_english;

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    /**
     * Separate from app_name with no fallback between the two; if this field was never set, its
     * getter returns null.
     */
    public String getApp_name_vi() {
        return app_name_vi;
    }

    public void setApp_name_vi(String app_name_vi) {
        this.app_name_vi = app_name_vi;
    }

    public String getApp_packagename() {
        return app_packagename;
    }

    public void setApp_packagename(String app_packagename) {
        this.app_packagename = app_packagename;
    }

    public String getApp_image() {
        return app_image;
    }

    public void setApp_image(String app_image) {
        this.app_image = app_image;
    }

    public String getMessage_vietnam() {
        return message_vietnam;
    }

    public void setMessage_vietnam(String message_vietnam) {
        this.message_vietnam = message_vietnam;
    }

    public String getMessage_english() {
        return message_english;
    }

    public void setMessage_english(String message_english) {
        this.message_english = message_english;
    }
}
