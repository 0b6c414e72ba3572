/*
 * Keeps one SQLiteOpenHelper for app_lock.db, at schema version 1, holding a table keyed by
 * package name with a label column. getInstance builds it on the first call from the application
 * context, so the singleton does not hold onto an activity. addApp opens the writable database on
 * each call.
 */
package com.telvero.db.applock;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app-lock list in SQLite: one row per launcher app, by package name.
 */
public class AppLockItemHelper extends SQLiteOpenHelper {
    public static final String TABLE = "app_lock";
    public static final String PACKAGE_NAME = "package_name";
    public static final String LABEL = "label";
    private static AppLockItemHelper instance;

    private AppLockItemHelper(Context context) {
        super(context, "app_lock.db", null, 1);
    }

    public static synchronized AppLockItemHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppLockItemHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key on package_name is what makes addApp's insert skip a second row for the
        // same package.
        db.execSQL("CREATE TABLE " + TABLE + " (" + PACKAGE_NAME + " TEXT PRIMARY KEY, " + LABEL + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores an app once; a package already in the list keeps its row.
     */
    public void addApp(String packageName, String label) {
        ContentValues values = new ContentValues();
        values.put(PACKAGE_NAME, packageName);
        values.put(LABEL, label);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }
}
