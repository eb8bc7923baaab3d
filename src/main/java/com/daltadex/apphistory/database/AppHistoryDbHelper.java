/*
 * Opens the app's SQLite file at schema version 1 through SQLiteOpenHelper, which runs onCreate
 * only when the file has no schema yet. The content provider creates the instance that it and
 * CursorUtility use.
 */
package com.daltadex.apphistory.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app database and creates the APPS table on first use.
 */
public class AppHistoryDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "apphistory.db";
    private static final int DATABASE_VERSION = 1;

    public AppHistoryDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, for a fresh database file; an existing file keeps its table and rows.
        db.execSQL(AppHistoryContract.Apps.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
