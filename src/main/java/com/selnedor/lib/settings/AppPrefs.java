/*
 * Keeps the app's settings in a static PreferenceStore shared through a lazily created singleton.
 * getInstance remembers the first context it receives and builds the store from it. After that,
 * most accessors read or write exactly one key, and each getter supplies its own default, usually
 * false, 0 or the empty string, with a few defaulting to true or 1. A few public static fields
 * hold ad identifiers, a label and a counter in memory only, apart from the store. commitEditor is
 * a standalone helper that picks commit or apply for a SharedPreferences editor by platform level.
 */
package com.selnedor.lib.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.selnedor.lib.PreferenceStore;

public class AppPrefs {

    /**
     * Plain static fields: nothing in this class loads or saves them, so they start from these
     * initial values in each process.
     */
    public static String bannerId = "";
    public static int count = 0;
    public static String label = "";
    public static String interstitialId = "";
    public static String packageName = "";
    public static String nativeId = "";

    /**
     * Each key name's value is what the store actually holds. Renaming a value leaves data saved
     * under the old name unreachable.
     */
    String keyAcceptPrivacy = "KEY_ACCEPT_PRIVACY";
    String keyPrefShowAd = "KEY_PREF_SHOWAD";
    String keyNextShowAd = "KEY_NEXT_SHOW_AD";
    String keyLastSyncPrefix = "KEY_LAST_SYNC_PREFIX";
    String keyFreeLesson = "KEY_FREE_LESSON";
    String keyLang = "KEY_LANG";
    String keyLangPos = "KEY_LANG_POS";
    String keyFloatPositionY = "KEY_FLOAT_POSITION_Y";
    String keyFloatPositionX = "KEY_FLOAT_POSITION_X";
    String keyVocsListPosPrefix = "KEY_VOCS_LIST_POS_PREFIX";
    String keyVocPos = "KEY_VOC_POS";
    String keyAutoUpdateApp = "KEY_AUTO_UPDATE_APP";
    /**
     * Also serves as a prefix: the category overloads below append the category string to it.
     */
    String keyLastUpdateAppExchange = "KEY_LAST_UPDATE_APP_EXCHANGE";
    String keyLastUpdatePopupAds = "KEY_LAST_UPDATE_POPUP_ADS";
    String keyAppConfigData = "KEY_APP_CONFIG_DATA";
    String keyNeedUpdateApp = "KEY_NEED_UPDATE_APP";
    String keyNativeId = "KEY_NATIVE_ID";
    String keyInterId = "KEY_INTER_ID";
    String keyAdsBannerId = "KEY_ADS_BANNER_ID";
    String keyLastUpdateData = "KEY_LAST_UPDATE_DATA";
    String keyLastNewVersion = "KEY_LAST_NEW_VERSION";
    String keyShowRateApp = "KEY_SHOW_RATE_APP";
    String keyEnableAudio = "KEY_ENABLE_AUDIO";
    String keyFileCategoryAppExchange = "KEY_FILE_CATEGORY_APP_EXCHANGE";
    String keyOpenCounter = "KEY_OPEN_COUNTER"; //App open counter
    String keyDateFirstLaunch = "KEY_DATE_FIRST_LAUNCH"; //First launch
    String keyDoNotShowRateApp = "KEY_DO_NOT_SHOW_RATE_APP"; //Do not show again
    String keyAdsExitApp = "KEY_ADS_EXIT_APP";
    String keyAdmobAppId = "KEY_ADMOB_APP_ID";
    String keyAdmobBannerDelay = "KEY_ADMOB_BANNER_DELAY";
    String keyAdmobInterstitialDelay = "KEY_ADMOB_INTERSTITIAL_DELAY";
    String keyDownloadLocation = "KEY_DOWNLOAD_LOCATION";
    String keyPriority = "KEY_PRIORITY";
    String keyAlbumWallpapers = "KEY_ALBUM_WALLPAPERS";
    String keyRingtones = "KEY_RINGTONES";
    String keyDeveloperId = "KEY_DEVELOPER_ID";
    String keyAppIcon = "KEY_APP_ICON";
    String keyMessageUpdateVn = "KEY_MESSAGE_UPDATE_VN";
    String keyMessageUpdateEn = "KEY_MESSAGE_UPDATE_EN";
    String keyCategoryApp = "KEY_CATEGORY_APP";
    String keyLastTimeShowRate = "KEY_LAST_TIME_SHOW_RATE";
    String keyAdExchangeExit = "KEY_AD_EXCHANGE_EXIT";
    String keyAdExchangeLeft = "KEY_AD_EXCHANGE_LEFT";
    String keyAdExchangeFullScreen = "KEY_AD_EXCHANGE_FULL_SCREEN";
    String keyAdExchangeCategory = "KEY_AD_EXCHANGE_CATEGORY";
    String keyAdExchangeInApp = "KEY_AD_EXCHANGE_IN_APP";
    String keySetWallpaper = "KEY_SET_WALLPAPER";
    String keyAdExchangeInBannerAdmobEnable = "KEY_AD_EXCHANGE_IN_BANNER_ADMOB_ENABLE";
    /**
     * These two values are lowercase, unlike the KEY_ names around them, so lookups must use this
     * exact spelling.
     */
    String keyBannerListApp = "banner_list_app";
    String keyBannerOneApp = "banner_one_app";
    String keyCheckUpdateAppDate = "KEY_CHECK_UPDATE_APP_DATE"; // Check update app
    String keyCheckUpdateAppContent = "KEY_CHECK_UPDATE_APP_CONTENT"; // Check update app content text

    String keyLastSyncConfig = "KEY_LAST_SYNC_CONFIG";
    /**
     * These are file names, not store keys, and getFileCategory returns them for types 0 and 1.
     */
    String fileCategoryTool = "app_exchange_category_tool.json";
    String fileCategoryWallpaper = "app_exchange_category_wallpaper.json";
    String keyLastUpdateAppVersionMinisecond = "KEY_LAST_UPDATE_APP_VERSION_MINISECOND";
    String keyLastUseYyyymmdd = "KEY_LASTUSE_YYYYMMDD";
    String keyDateUsed = "KEY_DATE_USED";

    // App Config
    private String appConfigName = "APP_CONFIG";
    /**
     * Private, so these config entries can be reached only through this class's accessors.
     */
    private String keyAppStatus = "key_app_status";
    private String keyReplacePackage = "key_replace_package";
    private String keyExchangeExitId = "key_exchange_exit_id";
    private String keyExchangeToolId = "key_exchange_tool_id";
    private String keyExchangeBannerId = "key_exchange_banner_id";
    private String keyExchangeLeftMenuId = "key_exchange_left_menu_id";
    private String keyExchangeAppIconId = "key_exchange_app_icon_id";
    private String keyAppId = "KEY_APP_ID";
    private String keyAlbumVersion = "KEY_ALBUM_VERSION";
    private String keyRingtoneVersion = "KEY_RINGTONE_VERSION";
    String keyNewWallpaperAvailable = "KEY_NEW_WALLPAPER_AVAILABLE";

    // End App Config

    protected static Context appContext;
    /**
     * Static, so every AppPrefs reference reads and writes the same store.
     */
    protected static PreferenceStore prefs;
    protected static AppPrefs instance;

    /**
     * Reads appContext, so it must run after that field is set; getInstance assigns it first.
     */
    public void initStorage() {
        prefs = PreferenceStore.getInstance(appContext);
    }

    /**
     * Only the first caller's context is kept. Later calls return the existing instance and ignore
     * their argument.
     */
    public static AppPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new AppPrefs();
            appContext = context;
            instance.initStorage();
        }
        return instance;
    }

    @SuppressLint("NewApi")
    public static void commitEditor(SharedPreferences.Editor editor) {
        // Below GINGERBREAD (API 9) apply is not available, so the synchronous commit is used.
        // From API 9 on, apply updates memory at once and writes to disk in the background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public boolean getShowRateApp() {
        // Defaults to true, so the rate prompt stays allowed until false is stored.
        return prefs.getBoolean(keyShowRateApp, true);
    }

    public void setShowRateApp(boolean flag) {
        prefs.putBoolean(keyShowRateApp, flag);
    }

    public boolean getAcceptPrivacy() {
        return prefs.getBoolean(keyAcceptPrivacy, false);
    }

    public void setAcceptPrivacy(boolean flag) {
        prefs.putBoolean(keyAcceptPrivacy, flag);
    }

    public int getLastNewVersion() {
        // Returns 1 when nothing has been stored under this key.
        return prefs.getInt(keyLastNewVersion, 1);
    }

    public String getAdsBannerId() {
        return prefs.getString(keyAdsBannerId, "");
    }

    public void setAdsBannerId(String id) {
        prefs.putString(keyAdsBannerId, id);
    }

    public String getInterId() {
        return prefs.getString(keyInterId, "");
    }

    public void setInterId(String id) {
        prefs.putString(keyInterId, id);
    }

    public void setNativeId(String id) {
        prefs.putString(keyNativeId, id);
    }

    public void setNeedUpdateApp(boolean flag) {
        prefs.putBoolean(keyNeedUpdateApp, flag);
    }

    /**
     * Writes the bare key with no category suffix, which is a separate entry from those the
     * category overloads use.
     */
    public void setLastUpdateAppExchange(int date) {
        prefs.putInt(keyLastUpdateAppExchange, date);
    }

    public int getLastUpdateAppExchange(String category) {
        // The key is the base name followed by the category. For example, category "tool" reads
        // KEY_LAST_UPDATE_APP_EXCHANGEtool, and the result is 0 when that entry is absent.
        return prefs.getInt(keyLastUpdateAppExchange + category, 0);
    }

    public void setLastUpdateAppExchange(int date, String category) {
        prefs.putInt(keyLastUpdateAppExchange + category, date);
    }

    public boolean getAutoUpdateApp() {
        // Defaults to true until false is stored.
        return prefs.getBoolean(keyAutoUpdateApp, true);
    }

    public void setAutoUpdateApp(boolean flag) {
        prefs.putBoolean(keyAutoUpdateApp, flag);
    }

    public String getFileCategory(int type) {
        String fName;
        // Types 0 and 1 return fixed file names without touching the store, and any other type,
        // such as 2, returns the stored name. This numbering starts at 0, while in
        // FreeApp_Activity.getExchangeFileForPackage 1 means tool and 2 means wallpaper.
        switch(type) {
            case 0:
                fName = fileCategoryTool;
                break;
            case 1:
                fName = fileCategoryWallpaper;
                break;
            default:
                fName = prefs.getString(keyFileCategoryAppExchange, "");
                break;
        }
        return fName;
    }

    public int getOpenCounter() {
        return prefs.getInt(keyOpenCounter, 0);
    }

    public void setOpenCounter(int openCounter) {
        prefs.putInt(keyOpenCounter, openCounter);
    }

    public long getDateFirstLaunch() {
        // Returns 0L until setDateFirstLaunch stores a value.
        return prefs.getLong(keyDateFirstLaunch, 0L);
    }

    public void setDateFirstLaunch(long dateFirstLaunch) {
        prefs.putLong(keyDateFirstLaunch, dateFirstLaunch);
    }

    /**
     * Writes under whatever key the caller passes, in the same store as the named keys. Passing
     * one of this class's key strings overwrites that setting.
     */
    public void setBooleanFlag(String key, boolean value) {
        prefs.putBoolean(key, value);
    }
    public void setWallpaperSet(boolean v) {
        prefs.putBoolean(keySetWallpaper, v);
    }
    public boolean getWallpaperSet() {
        // Defaults to false.
        return prefs.getBoolean(keySetWallpaper, false);
    }
    public String getAlbumWallpapers() {
        // The ids are kept as one string, and nothing here splits or checks them.
        return prefs.getString(keyAlbumWallpapers, "");
    }

    public void setAlbumWallpapers(String ids) {
        prefs.putString(keyAlbumWallpapers,ids);
    }

    public void setRingtones(String ids) {
        prefs.putString(keyRingtones,ids);
    }

    public String getDeveloperId() { return prefs.getString(keyDeveloperId, ""); }
    public void setDeveloperId(String ids) {
        prefs.putString(keyDeveloperId,ids);
    }

    public String getMessageUpdateVn() { return prefs.getString(keyMessageUpdateVn, ""); }
    public void setMessageUpdateVn(String message) {
        prefs.putString(keyMessageUpdateVn,message);
    }

    public String getMessageUpdateEn() { return prefs.getString(keyMessageUpdateEn, ""); }
    public void setMessageUpdateEn(String message) {
        prefs.putString(keyMessageUpdateEn,message);
    }

    public String getLastUseYyyymmdd() { return prefs.getString(keyLastUseYyyymmdd, "");}
    /**
     * Stored as a plain string, so the caller decides the format and no parsing happens here.
     */
    public void setLastUseYyyymmdd(String yyyymmdd) { prefs.putString(keyLastUseYyyymmdd, yyyymmdd);}

    /**
     * Defaults to 0 until a count is stored.
     */
    public int getDateUsed() { return prefs.getInt(keyDateUsed, 0);}
    public void setDateUsed(int dateUsed) {prefs.putInt(keyDateUsed, dateUsed);}

    //App Config
    public void setAppConfig(String appConfig) {
        // The entry is keyed by appConfigName's value, so the whole config is a single string
        // entry.
        prefs.putString(appConfigName,appConfig);
    }

    public void setAppStatus(String status) {
        prefs.putString(keyAppStatus,status);
    }

    public String getReplacePackage() { return prefs.getString(keyReplacePackage, ""); }
    public void setReplacePackage(String packageName) {
        prefs.putString(keyReplacePackage,packageName);
    }

    public String getExchangeExitId() {
        return prefs.getString(keyExchangeExitId, "");
    }
    public void setExchangeExitId(String id) {
        prefs.putString(keyExchangeExitId,id);
    }

    public String getExchangeToolId() { return prefs.getString(keyExchangeToolId, ""); }
    public void setExchangeToolId(String id) {
        prefs.putString(keyExchangeToolId,id);
    }

    public void setExchangeBannerId(String id) {
        prefs.putString(keyExchangeBannerId,id);
    }

    /**
     * FreeApp_Activity sends this as the exchange id of its request, and it is the empty string
     * until a value is stored.
     */
    public String getExchangeLeftMenuId() {
        return prefs.getString(keyExchangeLeftMenuId, "");
    }
    public void setExchangeLeftMenuId(String id) {
        prefs.putString(keyExchangeLeftMenuId,id);
    }

    public String getExchangeAppIconId() { return prefs.getString(keyExchangeAppIconId, ""); }
    public void setExchangeAppIconId(String id) {
        prefs.putString(keyExchangeAppIconId,id);
    }

    /**
     * Stored as an int under its own key.
     */
    public void setAppId(int id) {
        prefs.putInt(keyAppId,id);
    }

    /**
     * Defaults to 0 until a version is stored.
     */
    public int getAlbumVersion() { return prefs.getInt(keyAlbumVersion, 0); }
    public void setAlbumVersion(int v) {
        prefs.putInt(keyAlbumVersion,v);
    }

    public void setRingtoneVersion(int v) {
        prefs.putInt(keyRingtoneVersion, v);
    }

    public boolean getNewWallpaperAvailable() {
        // Defaults to false until true is stored.
        return prefs.getBoolean(keyNewWallpaperAvailable, false);
    }
    public void setNewWallpaperAvailable(boolean v) {
        prefs.putBoolean(keyNewWallpaperAvailable, v);
    }
    //End App Config
}
