/*
 * Reads and writes the app's settings as typed getters and setters over one private
 * SharedPreferences file named "app_settings". Each method is bound to one key, and each getter
 * has a default it returns while that key is unset. getInstance hands out one shared instance,
 * built from the application context. Album flags sit in a separate PreferenceStore under
 * "album_flags". Setters write with apply, so later reads in the process see the change at once
 * while the disk write happens in the background.
 */
package com.telvero.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.selnedor.lib.PreferenceStore;

/**
 * The lock screen's and the app's own settings, over one SharedPreferences file. The album flags
 * live in a store of their own, one boolean per album id.
 */
public class AppSettings {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AppSettings instance;
    private final SharedPreferences preferences;
    private final PreferenceStore albumFlags;

    private AppSettings(Context context) {
        preferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        albumFlags = new PreferenceStore(context, "album_flags");
    }

    /**
     * Wraps the application context rather than the caller's, so the singleton holds no activity.
     * Every later call returns the first instance and ignores its argument.
     */
    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the same store each time; callers read and write album flags through it directly.
     */
    public PreferenceStore getAlbumFlags() { return albumFlags; }

    /**
     * Only read here; no method in this class writes this key.
     */
    public boolean isReloadRequired() { return preferences.getBoolean("reload_required", false); }

    public String getLanguage(String defValue) { return preferences.getString("language", defValue); }

    public void setLanguage(String code) { preferences.edit().putString("language", code).apply(); }

    public void setStartupState(boolean state) { preferences.edit().putBoolean("startup_state", state).apply(); }

    /**
     * Defaults to true, so the lock is on until the stored value turns it off.
     */
    public boolean isLockEnabled() { return preferences.getBoolean("lock_enabled", true); }

    public boolean isPatternEnabled() { return preferences.getBoolean("pattern_enabled", false); }

    public void setPatternEnabled(boolean enabled) { preferences.edit().putBoolean("pattern_enabled", enabled).apply(); }

    /**
     * An empty string while no pattern is stored; setPattern stores the string it is given
     * unchanged.
     */
    public String getPattern() { return preferences.getString("pattern", ""); }

    public void setPattern(String hash) { preferences.edit().putString("pattern", hash).apply(); }

    /**
     * Zero until setFailedAttempts writes a count. Nothing here adds to it or resets it, so
     * callers pass the new total.
     */
    public int getFailedAttempts() { return preferences.getInt("failed_attempts", 0); }

    public void setFailedAttempts(int count) { preferences.edit().putInt("failed_attempts", count).apply(); }

    public String getSecurityAnswer() { return preferences.getString("security_answer", ""); }

    public int getSecurityQuestionIndex() { return preferences.getInt("security_question", 0); }

    /**
     * The alert and the vibration default to on; the system error window defaults to off.
     */
    public boolean isFailedUnlockAlertEnabled() { return preferences.getBoolean("failed_unlock_alert", true); }

    public boolean isVibrateOnErrorEnabled() { return preferences.getBoolean("vibrate_on_error", true); }

    public boolean isSystemErrorWindowEnabled() { return preferences.getBoolean("system_error_window", false); }

    public String getFontName() { return preferences.getString("font_name", ""); }

    public boolean isClockEnabled() { return preferences.getBoolean("clock_enabled", true); }

    public boolean is24HourFormat() { return preferences.getBoolean("format_24_hour", false); }

    /**
     * Colours are packed ARGB ints; while unset they default to opaque white.
     */
    public int getTimeTextColor() { return preferences.getInt("time_text_color", Color.WHITE); }

    public int getDateTextColor() { return preferences.getInt("date_text_color", Color.WHITE); }

    public boolean isCustomTextEnabled() { return preferences.getBoolean("custom_text_enabled", false); }

    public String getCustomText() { return preferences.getString("custom_text", ""); }

    public int getCustomTextColor() { return preferences.getInt("custom_text_color", Color.WHITE); }

    public String getSlideText() { return preferences.getString("slide_text", ""); }

    /**
     * Null until a wallpaper is chosen: a "wall*" drawable name or an image file's path.
     */
    public String getBackgroundPath() { return preferences.getString("background_path", null); }

    /**
     * A null path removes the key, so getBackgroundPath returns null again.
     */
    public void setBackgroundPath(String path) { preferences.edit().putString("background_path", path).apply(); }
}
