/*
 * Maps content URIs onto the single APPS table behind the database helper. Each operation first
 * classifies the URI through match, which throws on anything unrecognised; where and whereArgs
 * then pass the caller's selection through for the table URI, or put an id condition in front of
 * it for a row URI. onCreate must run before any query, because it creates the static helper that
 * both this provider and CursorUtility read.
 */
package com.daltadex.apphistory.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.daltadex.apphistory.database.AppHistoryContract.AppsImpl;

import static com.daltadex.apphistory.database.AppHistoryContract.CONTENT_AUTHORITY;
import static com.daltadex.apphistory.database.AppHistoryContract.PATH_APPS;

/**
 * Serves the APPS table at AppsImpl.CONTENT_URI, and one row at .../APPS/<id>.
 */
public class AppHistoryContentProvider extends ContentProvider {

    /**
     * Codes the matcher hands back; they only need to differ from each other.
     */
    private static final int APPS = 100;
    private static final int APPS_ID = 101;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_APPS, APPS);
        // "#" matches only a numeric segment, so a path such as APPS/abc matches neither pattern
        // and is rejected.
        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_APPS + "/#", APPS_ID);
    }

    /**
     * CursorUtility reads the database through this helper directly.
     */
    public static AppHistoryDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new AppHistoryDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Both URI kinds read the same table; for a row URI the id limit comes in through where
        // and whereArgs.
        return dbHelper.getReadableDatabase().query(PATH_APPS, projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return match(uri) == APPS_ID ? AppsImpl.CONTENT_TYPE_ITEM : AppsImpl.CONTENT_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts are accepted only at the table URI; an id URI is refused.
        if (match(uri) != APPS) {
            throw new IllegalArgumentException("Insert needs " + AppsImpl.CONTENT_URI + ", not " + uri);
        }
        // insertOrThrow throws on a constraint failure instead of returning -1, so the returned
        // URI carries a real row id.
        long id = dbHelper.getWritableDatabase().insertOrThrow(PATH_APPS, null, values);
        return AppsImpl.buildAppsUriOnId(String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return dbHelper.getWritableDatabase().delete(PATH_APPS, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return dbHelper.getWritableDatabase().update(PATH_APPS, values, where(uri, selection),
                whereArgs(uri, selectionArgs));
    }

    private static int match(Uri uri) {
        int match = uriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        return match;
    }

    /**
     * An id URI narrows the selection to that row.
     */
    private static String where(Uri uri, String selection) {
        if (match(uri) == APPS) {
            return selection;
        }
        // For APPS/5 with selection "NAME = ?", the result is the id column "= ? AND (NAME = ?)";
        // the parentheses keep an OR in the caller's selection from escaping the id test.
        return AppsImpl.ID + " = ?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (match(uri) == APPS) {
            return selectionArgs;
        }
        // A null argument array counts as zero arguments.
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        // The id takes slot 0 because its placeholder comes first in where; APPS/2 with args
        // {"Camera"} becomes {"2", "Camera"}.
        String[] args = new String[count + 1];
        args[0] = AppsImpl.getFieldId(uri);
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }
}
