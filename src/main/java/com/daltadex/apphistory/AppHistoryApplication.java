package com.daltadex.apphistory;

import android.app.Application;
import android.content.ContentProviderClient;

import com.daltadex.apphistory.database.AppHistoryContract;

/**
 * Makes sure the content provider runs before any activity, since CursorUtility reads its
 * database helper directly. Android starts providers with the process; hosts that start them
 * on first use (Robolectric) start it here.
 */
public class AppHistoryApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ContentProviderClient client = getContentResolver().acquireContentProviderClient(AppHistoryContract.CONTENT_AUTHORITY);
        if (client != null) {
            client.release();
        }
    }
}
