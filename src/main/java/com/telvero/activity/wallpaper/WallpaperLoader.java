package com.telvero.activity.wallpaper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selnedor.lib.Logger;
import com.selnedor.lib.settings.AppConstants;
import com.telvero.model.WallpaperItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Loads a wallpaper album from the app's server (UpdateService's scheme and host). An album is the
 * file wallpapers/ALBUM.json on the server: an array of {"image": PATH, "time": MILLIS}, PATH being
 * the image's path on the same server (e.g. "wallpapers/ALBUM/1.png") and time when it was
 * published. Each item gets the image's full URL.
 */
public class WallpaperLoader {
    private static WallpaperLoader instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface WallpaperLoadListener {
        /** On the main thread; an empty list when the album could not be loaded. */
        void onWallpapersLoaded(List<WallpaperItem> items);
    }

    /**
     * The context is unused. There is one loader for the whole process.
     */
    public static synchronized WallpaperLoader getInstance(Context context) {
        if (instance == null) {
            instance = new WallpaperLoader();
        }
        return instance;
    }

    /**
     * Every call starts its own thread, so callbacks from several loads can arrive in any order.
     */
    public void load(final WallpaperLoadListener listener, final String album) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<WallpaperItem> items = new ArrayList<>();
                try {
                    InputStream in = new URL(AppConstants.url("wallpapers/" + album + ".json")).openStream();
                    // The "\A" delimiter makes next() return the whole stream as one token. An
                    // empty body throws, which yields an empty list below.
                    JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                    in.close();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        // A missing "time" gives 0 through optLong, while a missing "image" throws
                        // and fails the whole album.
                        items.add(new WallpaperItem(album, AppConstants.url(json.getString("image")), json.optLong("time")));
                    }
                } catch (Exception e) {
                    Logger.logError("WallpaperLoader", "album " + album + ": " + e);
                    // A failure, even after some items were parsed, yields an empty list rather
                    // than a partial album.
                    items.clear();
                }
                // Posted to the main looper, so the listener may touch views.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onWallpapersLoaded(items);
                    }
                });
            }
        }).start();
    }
}
