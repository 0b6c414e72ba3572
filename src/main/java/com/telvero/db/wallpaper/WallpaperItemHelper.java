/*
 * Stores WallpaperItem rows in wallpapers.db, in one table keyed by image URL with album and
 * publish time. A single instance is built from the application context. saveWallpapers writes a
 * batch inside one transaction. getAllWallpaperTimesDesc reads the rows back a page at a time,
 * building items from the same three columns.
 */
package com.telvero.db.wallpaper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvero.model.WallpaperItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The wallpapers loaded from the server, kept so that later starts list them without the network.
 * One row per image URL; saving an image again replaces its row.
 */
public class WallpaperItemHelper extends SQLiteOpenHelper {
    private static final String TABLE = "wallpaper";
    private static WallpaperItemHelper instance;

    private WallpaperItemHelper(Context context) {
        super(context, "wallpapers.db", null, 1);
    }

    public static synchronized WallpaperItemHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WallpaperItemHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (image TEXT PRIMARY KEY, album TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all stored wallpapers and recreates the empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void saveWallpapers(List<WallpaperItem> items) {
        SQLiteDatabase db = getWritableDatabase();
        // The batch runs in one transaction. If an insert throws, endTransaction rolls everything
        // back, because setTransactionSuccessful was never reached.
        db.beginTransaction();
        try {
            for (WallpaperItem item : items) {
                ContentValues values = new ContentValues();
                values.put("image", item.getImage());
                values.put("album", item.getAlbum());
                values.put("time", item.getTime());
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Page {@code page} (from 0) of {@code size} wallpapers, newest first.
     */
    public ArrayList<WallpaperItem> getAllWallpaperTimesDesc(int page, int size) {
        ArrayList<WallpaperItem> items = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT album, image, time FROM " + TABLE + " ORDER BY time DESC, image LIMIT ? OFFSET ?",
                new String[]{String.valueOf(size), String.valueOf(page * size)});
        try {
            while (cursor.moveToNext()) {
                // The column order in the SELECT matches the constructor's parameters: album,
                // image, time.
                items.add(new WallpaperItem(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return items;
    }
}
