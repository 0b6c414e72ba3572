package com.selnedor.lib.settings;

import com.selnedor.lib.appexchange.UpdateService;

/**
 * Day counts of the scheduled jobs and the addresses of the exchange files. Each address is built
 * from UpdateService's scheme and host fields, the one setting that points the app at a server.
 */
public class AppConstants {
    // days since the first launch before each scheduled job may run
    public static int versionCheckDays = 3;
    public static int appExchangeDays = 3;
    public static int homepageDays = 3;
    public static int popupAdsDays = 3;

    /**
     * These addresses are built once, when the class loads. A later change of the server host
     * leaves them pointing at the old one, which is why FileDownloader rebuilds its address.
     */
    public static String appIconUrl = exchangeUrl("app_icon");
    public static String exitUrlGeneral = exchangeUrl("exit_general");
    public static String exitUrlTools = exchangeUrl("exit_tools");
    public static String exitUrlEnglish = exchangeUrl("exit_english");
    public static String exitUrlGames = exchangeUrl("exit_games");
    public static String fullScreenUrlGeneral = exchangeUrl("fullscreen_general");
    public static String fullScreenUrlTools = exchangeUrl("fullscreen_tools");
    public static String fullScreenUrlEnglish = exchangeUrl("fullscreen_english");
    public static String fullScreenUrlGames = exchangeUrl("fullscreen_games");
    public static String PROD_APP_EXCHANGE_TOOL_FILE_NAME = exchangeUrl("free_tool");
    public static String PROD_APP_EXCHANGE_WALLPAPER_FILE_NAME = exchangeUrl("free_wallpaper");
    public static String PROD_APP_EXCHANGE_RINGTONE_FILE_NAME = exchangeUrl("free_ringtone");
    public static String PROD_APP_EXCHANGE_LOCKSCREEN_FILE_NAME = exchangeUrl("free_lockscreen");

    /**
     * Address of a file on the app's server, e.g. url("exchange/app_icon.json").
     */
    public static String url(String path) {
        // Scheme, two slashes, host, a slash, then path, all from UpdateService's fields at the
        // time of the call. The path is not encoded.
        return UpdateService.httpScheme + UpdateService.slash + UpdateService.slash + UpdateService.serverHost
                + UpdateService.slash + path;
    }

    static String exchangeUrl(String name) {
        return url("exchange/" + name + UpdateService.jsonSuffix);
    }

    public static String getVersionCheckUrl() {
        // The product file's name includes its own suffix, unlike exchangeUrl's names.
        return url("exchange/" + UpdateService.mainProductFile);
    }
}
