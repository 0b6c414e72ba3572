/*
 * Each public call builds a path, and request turns it into a full server address and fetches the
 * body with get. It then maps every object in "items" to a record through read, and fills the
 * response object with the items, the "errors" texts and the "has_error" flag. Any exception on
 * the way, network or JSON, becomes a failure callback with its text and the URL. Every call
 * builds a fresh response object, so concurrent requests share no response state.
 */
package com.selnedor.lib.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.selnedor.lib.api.response.ApiResponse;
import com.selnedor.lib.api.response.ResponseAppDetail;
import com.selnedor.lib.api.response.ResponseAppExchange;
import com.selnedor.lib.model.api.AppDetail;
import com.selnedor.lib.model.api.AppExchange;
import com.selnedor.lib.settings.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the app's web API, on the server that UpdateService's scheme and host fields name.
 * Each request runs on its own thread; the callback runs on the main thread.
 */
public class APIServices {

    public static void getAppDetail(String packageName, RequestCallback callback) {
        // Uri.encode keeps dots as they are and stops reserved characters from splitting the
        // query.
        request("api/app_detail?package=" + Uri.encode(packageName), AppDetail.class, new ResponseAppDetail(), callback);
    }

    public static void getAppExchange(String id, int limit, RequestCallback callback) {
        // For example, id "x" and limit 10 give api/app_exchange?id=x&limit=10.
        request("api/app_exchange?id=" + Uri.encode(id) + "&limit=" + limit, AppExchange.class, new ResponseAppExchange(), callback);
    }

    private static <T> void request(String path, final Class<T> type, final ApiResponse<T> response, final RequestCallback callback) {
        final String url = AppConstants.url(path);
        // Created on the calling thread but bound to the main looper, so callbacks land on the UI
        // thread whatever thread called.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(get(url));
                    JSONArray array = json.optJSONArray("items");
                    List<T> items = new ArrayList<>();
                    // A missing "items" key leaves the list empty instead of failing.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        items.add(read(array.getJSONObject(i), type));
                    }
                    JSONArray errorArray = json.optJSONArray("errors");
                    // A missing "errors" key gives a zero-length array, so a response filled here
                    // never holds null errors.
                    String[] errors = new String[errorArray == null ? 0 : errorArray.length()];
                    for (int i = 0; i < errors.length; i++) {
                        errors[i] = errorArray.getString(i);
                    }
                    // A missing "has_error" reads as false.
                    response.set(json.optBoolean("has_error"), errors, items);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(response);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The second argument carries the failing URL, not server error texts.
                            callback.onFailure(String.valueOf(e), new String[]{url});
                        }
                    });
                }
            }
        }).start();
    }

    static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 becomes an exception, which request turns into onFailure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            // Runs even when the status check or the read throws.
            connection.disconnect();
        }
    }

    /**
     * Fills each field of a record from the JSON key of the same (snake_case) name.
     */
    static <T> T read(JSONObject json, Class<T> type) throws Exception {
        // The record type needs an accessible no-argument constructor.
        T record = type.newInstance();
        for (Field field : type.getDeclaredFields()) {
            // Only instance fields whose name is a present, non-null key get set, so absent keys
            // leave the field's default.
            if (!Modifier.isStatic(field.getModifiers()) && json.has(field.getName()) && !json.isNull(field.getName())) {
                field.setAccessible(true);
                // Long fields take the number through getLong, and every other field gets
                // getString, so it must accept a String. For example, {"app_id": 5} into a Long
                // field app_id gives 5L.
                field.set(record, field.getType() == Long.class ? (Object) json.getLong(field.getName()) : json.getString(field.getName()));
            }
        }
        return record;
    }
}
