/*
 * A content provider registered under MediaStore's authority that keeps every inserted
 * ContentValues in order. Each insert is answered with the given URI plus an id equal to the new
 * row count. Query and getType return null, and delete and update report 0 rows, so tests can only
 * read back what the app inserted, through rows.
 */
package jp.brilavia.toycam.activity;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Test helper: the media store as a target-22 app sees it (Robolectric's own refuses the _data
 * column); it keeps each row inserted.
 */
public class MediaStoreRecorder extends ContentProvider {
    /**
     * Kept in insertion order, so rows.get(0) is the app's first insert; public so tests read it
     * directly.
     */
    public final List<ContentValues> rows = new ArrayList<>();

    public static MediaStoreRecorder install() {
        // setupContentProvider creates the provider and binds it to MediaStore.AUTHORITY, so
        // resolver calls for that authority reach this instance.
        return Robolectric.setupContentProvider(MediaStoreRecorder.class, MediaStore.AUTHORITY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        // Ids start at 1: the first insert returns the URI with /1 appended, the second with /2.
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider started successfully; there is nothing to set
        // up.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
