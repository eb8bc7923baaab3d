/*
 * Defines the single apps table: its URI authority, path, column names and CREATE statement.
 * AppsImpl turns a row id into an item URI by appending it to the collection URI, and getFieldId
 * reads that id back out of the URI path.
 */
package com.daltadex.apphistory.database;

import android.net.Uri;
import android.provider.BaseColumns;

public class AppHistoryContract {


    public static final String CONTENT_AUTHORITY = "com.daltadex.apphistory";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    /**
     * The same string serves as the table name in CREATE_TABLE and as the URI path segment.
     */
    public static final String PATH_APPS = "APPS";


    interface Apps {

        String ID = "ID";
        String NAME = "NAME";
        String PACKAGENAME = "PACKAGENAME";
        String LASTUSEDTIME = "LASTUSEDTIME";
        String APPTYPE ="APPTYPE";

        String CREATE_TABLE =
                "CREATE TABLE " + PATH_APPS + " (" +
                        ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        NAME + " TEXT, " +
                        PACKAGENAME + " TEXT, " +
                        APPTYPE + " INT, " +
                        LASTUSEDTIME + " LONG" +
                        " )";

    }

    public static class AppsImpl implements BaseColumns,Apps {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_APPS).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.apphistory.apps";
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.apphistory.apps";

        public static Uri buildAppsUriOnId(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        public static String getFieldId(Uri uri) {
            return uri.getPathSegments().get(1);
        }


    }






}
