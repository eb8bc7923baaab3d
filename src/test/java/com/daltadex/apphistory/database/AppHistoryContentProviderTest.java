/*
 * Exercises AppHistoryContentProvider through a ContentResolver, with a fresh database for each
 * test. It covers the id URIs that inserts return, selections on the table URI, id URIs that AND
 * their id with any selection, MIME types, and the rejection of unknown or wrong-kind URIs. The
 * name helper also asserts that a query finds at most one row.
 */
package com.daltadex.apphistory.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.daltadex.apphistory.database.AppHistoryContract.AppsImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class AppHistoryContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void insertQueryUpdateDeleteWithSelection() {
        Uri camera = insert("Camera", "com.example.camera");
        Uri zebra = insert("Zebra", "com.example.zebra");
        // The database starts empty, so ids begin at 1 and are appended to CONTENT_URI.
        assertEquals(AppsImpl.CONTENT_URI + "/1", camera.toString());
        assertEquals("2", AppsImpl.getFieldId(zebra));

        ContentValues used = new ContentValues();
        used.put("LASTUSEDTIME", 42L);
        // update returns the number of rows changed; only zebra matches.
        assertEquals(1, resolver.update(AppsImpl.CONTENT_URI, used, "PACKAGENAME = ?", new String[]{"com.example.zebra"}));
        assertEquals("Zebra", name(AppsImpl.CONTENT_URI, "LASTUSEDTIME = ?", new String[]{"42"}));

        assertEquals(1, resolver.delete(AppsImpl.CONTENT_URI, "NAME = ?", new String[]{"Camera"}));
        // A null selection on the table URI returns every row, and only Zebra is left.
        assertEquals("Zebra", name(AppsImpl.CONTENT_URI, null, null));
    }

    @Test
    public void idUriNarrowsToItsRow() {
        insert("Camera", "com.example.camera");
        Uri zebra = insert("Zebra", "com.example.zebra");
        assertEquals("Zebra", name(zebra, null, null));
        // The selection narrows the id match rather than widening it, so id 2 combined with NAME =
        // Camera finds nothing.
        assertEquals(null, name(zebra, "NAME = ?", new String[]{"Camera"}));

        ContentValues renamed = new ContentValues();
        renamed.put("NAME", "Zebra 2");
        // Every inserted row has APPTYPE 2, so the id row passes the extra condition and is
        // renamed.
        assertEquals(1, resolver.update(zebra, renamed, "APPTYPE = ?", new String[]{"2"}));
        // The row is now named "Zebra 2", so nothing is deleted.
        assertEquals(0, resolver.delete(zebra, "NAME = ?", new String[]{"Zebra"}));
        // With no selection, only the id condition applies and the row goes.
        assertEquals(1, resolver.delete(zebra, null, null));
        assertEquals("Camera", name(AppsImpl.CONTENT_URI, null, null));
    }

    @Test
    public void typesAndUnknownUris() {
        assertEquals(AppsImpl.CONTENT_TYPE, resolver.getType(AppsImpl.CONTENT_URI));
        assertEquals(AppsImpl.CONTENT_TYPE_ITEM, resolver.getType(AppsImpl.buildAppsUriOnId("3")));
        // The OTHER path matches neither registered pattern, so match throws.
        Uri other = AppHistoryContract.BASE_CONTENT_URI.buildUpon().appendPath("OTHER").build();
        assertThrows(IllegalArgumentException.class, () -> resolver.query(other, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(AppsImpl.buildAppsUriOnId("3"), new ContentValues()));
    }

    private Uri insert(String name, String packageName) {
        ContentValues values = new ContentValues();
        values.put("NAME", name);
        values.put("PACKAGENAME", packageName);
        // Every test row is third-party and never opened.
        values.put("APPTYPE", 2);
        values.put("LASTUSEDTIME", 0);
        return resolver.insert(AppsImpl.CONTENT_URI, values);
    }

    /**
     * The name of the only row the query finds, or null when it finds none.
     */
    private String name(Uri uri, String selection, String[] args) {
        try (Cursor cursor = resolver.query(uri, null, selection, args, null)) {
            // An empty result gives null before the count check.
            if (!cursor.moveToFirst()) {
                return null;
            }
            assertEquals(1, cursor.getCount());
            return cursor.getString(cursor.getColumnIndex("NAME"));
        }
    }
}
