/*
 * Keeps media-store rows in an in-memory list so tests can see what the app registered. insert
 * appends the values and returns the given URI with the row's 1-based list position as id. delete
 * removes rows whose DATA path equals the first selection argument. query, getType and update do
 * nothing. Tests register it under MediaStore.AUTHORITY and set insertFailure to make inserts
 * throw.
 */
package com.ixletro;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's media store, as far as the app uses it: rows are inserted and deleted by their file
 * path.
 */
public class MediaStoreProvider extends ContentProvider {
    public final List<ContentValues> rows = new ArrayList<>();
    /** Set to make inserts fail, as a full or unavailable media store does. */
    public RuntimeException insertFailure;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (insertFailure != null) {
            throw insertFailure;
        }
        rows.add(values);
        // The id is the list size after adding, so the first insert returns .../1 and the second
        // .../2.
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int before = rows.size();
        // The selection string is ignored; each row's DATA path is compared with selectionArgs[0],
        // and the result counts the rows removed.
        rows.removeIf(row -> row.getAsString(MediaStore.MediaColumns.DATA).equals(selectionArgs[0]));
        return before - rows.size();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
