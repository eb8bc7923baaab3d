/*
 * A single-instance enum that bundles the database calls for the apps table. Reads go straight to
 * the database from the helper held by AppHistoryContentProvider, while insert, update and delete
 * go through the caller's ContentResolver. syncNames adds a row only when no row has that package
 * name yet. updateLastUsedTime changes rows only when at least one row has that package name. Both
 * print and swallow exceptions instead of passing them to the caller.
 */
package com.daltadex.apphistory.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.daltadex.apphistory.database.AppHistoryContract.Apps;
import com.daltadex.apphistory.database.AppHistoryContract.AppsImpl;

import java.util.List;

import static com.daltadex.apphistory.database.AppHistoryContract.PATH_APPS;

public enum CursorUtility {

    INSTANCE;

    public Cursor executeRawQuery(String query){
        // Selection args are null, so the query string must carry all of its values inline.
        return AppHistoryContentProvider.dbHelper.getWritableDatabase().rawQuery(query, null);
    }

    public Cursor executeQuery(String table, String[] columns, String where, String[] whereargs, String groupby, String having, String sortorder, String limit) {
        SQLiteDatabase db = AppHistoryContentProvider.dbHelper.getWritableDatabase();
        return db.query(table, columns, where, whereargs, groupby, having, sortorder, limit);
    }


    public int update(ContentResolver contentResolver, Uri uri, ContentValues values, String where, String[] args){
        return contentResolver.update(uri, values, where, args);
    }

    public int delete(ContentResolver contentResolver, Uri uri, String where, String[] args){
        int deleteCount = contentResolver.delete(uri, where, args);
        // Observers on the URI are told about the delete even when nothing was removed; update
        // sends no such notice.
        contentResolver.notifyChange(uri, null);
        return deleteCount;
    }


    public void syncNames(ContentResolver contentResolver , String name , String packagename , int type) {
        Cursor cursor = null;
        Uri appsUri = AppsImpl.CONTENT_URI;

        ContentValues values = new ContentValues();
        values.put(Apps.NAME, name);
        values.put(Apps.PACKAGENAME, packagename);
        // A new row starts with a last-used time of 0 until updateLastUsedTime sets a real value.
        values.put(Apps.LASTUSEDTIME, 0);
        values.put(Apps.APPTYPE,type);

        try {
            cursor = executeQuery(PATH_APPS, null, Apps.PACKAGENAME + "=?", new String[] {packagename}, null, null, null, null);
            // If a row with this package name already exists, nothing is written, so an existing
            // row keeps its name, type and last-used time.
            if (cursor.getCount() <= 0) {
                Uri insertedUri = contentResolver.insert(appsUri, values);
                // If insert returns null, this line throws, and the catch block below handles it.
                List<String> segments = insertedUri.getPathSegments();
                contentResolver.notifyChange(appsUri, null);
                System.out.println("Inserting apps name and package name : " + segments.get(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void updateLastUsedTime(ContentResolver contentResolver ,long lastUsedTime , String packagename) {
        Cursor cursor = null;
        Uri uri = AppsImpl.CONTENT_URI;

        ContentValues values = new ContentValues();
        values.put(Apps.LASTUSEDTIME,lastUsedTime);

        try {
            cursor = executeQuery(PATH_APPS, null, Apps.PACKAGENAME + "=?", new String[] {packagename}, null, null, null, null);
            // The count check skips the update call when no row has this package name.
            if (cursor.getCount() > 0) {
                int updatedRows = update(contentResolver,uri,values, Apps.PACKAGENAME + "=?",new String[] {packagename});
                System.out.println("Updating last used time..: " + updatedRows);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
           cursor.close();
        }
    }



}
