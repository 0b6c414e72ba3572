/*
 * Mutable holder for one application-detail record: a Long id plus twenty-six String fields, each
 * with a getter and a setter that store and return the value unchanged, and a toString that prints
 * every field. Nothing here validates, parses or defaults a value. Whatever fills an instance
 * decides the content and format of each field, and any field left unset stays null.
 */
package com.selnedor.lib.model.api;

/**
 * No constructor is declared, so the implicit no-argument one is the only way to build an
 * instance, and it must be filled field by field through the setters. There is no equals or
 * hashCode, so two instances holding equal values still compare unequal and hash by identity.
 */
public class AppDetail {
    /**
     * Boxed Long, so an unset id is null rather than 0. Code that unboxes getId() into a long
     * before setId has run throws NullPointerException.
     */
    private Long id;
    private String app_id;
    private String app_name;
    private String app_packagename;
    private String app_image;
    private String app_image_thumb;
    private String wallpaper_album;
    private String admob_banner;
    private String admob_inter;
    private String admob_native;
    private String app_status;
    private String develop_name;
    /**
     * Version values stay text. String.compareTo orders them lexicographically, so
     * "10".compareTo("9") is negative even though 10 is larger; callers needing numeric order must
     * parse the values first.
     */
    private String app_version;
    /**
     * Kept as an unparsed string with no enforced format, so any text passed to setUpdate_date
     * comes back unchanged.
     */
    private String update_date;
    private String replace_package;
    private String exchange_exit_id;
    private String exchange_tool_id;
    private String exchange_banner_id;
    private String exchange_left_menu_id;
    private String exchange_app_icon_id;
    private String ringtone_album;
    /**
     * The whole configuration is carried as one string; nothing in this class splits or interprets
     * it.
     */
    private String app_config;
    /**
     * message_vietnam and message_english are independent, with no fallback between them: if one
     * was never set, its getter simply returns null.
     */
    private String message_vietnam;
    private String message_english;
    /**
     * The same text-only comparison rule as app_version applies here and to album_version.
     */
    private String ringtone_version;
    private String album_version;
    private String uitime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Accessor names keep the underscore of their fields, so JavaBeans-style introspection reports
     * properties such as app_id rather than appId.
     */
    public String getApp_id() {
        return app_id;
    }

    /**
     * Every setter stores the reference it receives as is, including null and empty strings, with
     * no trimming or checks; a later call overwrites the earlier value.
     */
    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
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

    public String getApp_image_thumb() {
        return app_image_thumb;
    }

    public void setApp_image_thumb(String app_image_thumb) {
        this.app_image_thumb = app_image_thumb;
    }

    public String getWallpaper_album() {
        return wallpaper_album;
    }

    public void setWallpaper_album(String wallpaper_album) {
        this.wallpaper_album = wallpaper_album;
    }

    public String getAdmob_banner() {
        return admob_banner;
    }

    public void setAdmob_banner(String admob_banner) {
        this.admob_banner = admob_banner;
    }

    public String getAdmob_inter() {
        return admob_inter;
    }

    public void setAdmob_inter(String admob_inter) {
        this.admob_inter = admob_inter;
    }

    public String getAdmob_native() {
        return admob_native;
    }

    public void setAdmob_native(String admob_native) {
        this.admob_native = admob_native;
    }

    public String getApp_status() {
        return app_status;
    }

    public void setApp_status(String app_status) {
        this.app_status = app_status;
    }

    public String getDevelop_name() {
        return develop_name;
    }

    public void setDevelop_name(String develop_name) {
        this.develop_name = develop_name;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getUpdate_date() {
        return update_date;
    }

    public void setUpdate_date(String update_date) {
        this.update_date = update_date;
    }

    public String getReplace_package() {
        return replace_package;
    }

    public void setReplace_package(String replace_package) {
        this.replace_package = replace_package;
    }

    public String getExchange_exit_id() {
        return exchange_exit_id;
    }

    public void setExchange_exit_id(String exchange_exit_id) {
        this.exchange_exit_id = exchange_exit_id;
    }

    public String getExchange_tool_id() {
        return exchange_tool_id;
    }

    public void setExchange_tool_id(String exchange_tool_id) {
        this.exchange_tool_id = exchange_tool_id;
    }

    public String getExchange_banner_id() {
        return exchange_banner_id;
    }

    public void setExchange_banner_id(String exchange_banner_id) {
        this.exchange_banner_id = exchange_banner_id;
    }

    public String getExchange_left_menu_id() {
        return exchange_left_menu_id;
    }

    public void setExchange_left_menu_id(String exchange_left_menu_id) {
        this.exchange_left_menu_id = exchange_left_menu_id;
    }

    public String getExchange_app_icon_id() {
        return exchange_app_icon_id;
    }

    public void setExchange_app_icon_id(String exchange_app_icon_id) {
        this.exchange_app_icon_id = exchange_app_icon_id;
    }

    public String getRingtone_album() {
        return ringtone_album;
    }

    public void setRingtone_album(String ringtone_album) {
        this.ringtone_album = ringtone_album;
    }

    public String getApp_config() {
        return app_config;
    }

    public void setApp_config(String app_config) {
        this.app_config = app_config;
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

    public String getRingtone_version() {
        return ringtone_version;
    }

    public void setRingtone_version(String ringtone_version) {
        this.ringtone_version = ringtone_version;
    }

    public String getAlbum_version() {
        return album_version;
    }

    public void setAlbum_version(String album_version) {
        this.album_version = album_version;
    }

    public String getUitime() {
        return uitime;
    }

    public void setUitime(String uitime) {
        this.uitime = uitime;
    }

    /**
     * Builds one line listing every field in declaration order, with String values in single
     * quotes and id unquoted; null prints as the text null. An instance with only id 7 set gives
     * AppDetail{id=7, app_id='null', app_name='null', ... and ends with uitime='null'}.
     */
    @Override
    public String toString() {
        return "AppDetail{" +
                "id=" + id +
                ", app_id='" + app_id + '\'' +
                ", app_name='" + app_name + '\'' +
                ", app_packagename='" + app_packagename + '\'' +
                ", app_image='" + app_image + '\'' +
                ", app_image_thumb='" + app_image_thumb + '\'' +
                ", wallpaper_album='" + wallpaper_album + '\'' +
                ", admob_banner='" + admob_banner + '\'' +
                ", admob_inter='" + admob_inter + '\'' +
                ", admob_native='" + admob_native + '\'' +
                ", app_status='" + app_status + '\'' +
                ", develop_name='" + develop_name + '\'' +
                ", app_version='" + app_version + '\'' +
                ", update_date='" + update_date + '\'' +
                ", replace_package='" + replace_package + '\'' +
                ", exchange_exit_id='" + exchange_exit_id + '\'' +
                ", exchange_tool_id='" + exchange_tool_id + '\'' +
                ", exchange_banner_id='" + exchange_banner_id + '\'' +
                ", exchange_left_menu_id='" + exchange_left_menu_id + '\'' +
                ", exchange_app_icon_id='" + exchange_app_icon_id + '\'' +
                ", ringtone_album='" + ringtone_album + '\'' +
                ", app_config='" + app_config + '\'' +
                ", message_vietnam='" + message_vietnam + '\'' +
                ", message_english='" + message_english + '\'' +
                ", ringtone_version='" + ringtone_version + '\'' +
                ", album_version='" + album_version + '\'' +
                ", uitime='" + uitime + '\'' +
                '}';
    }
}
