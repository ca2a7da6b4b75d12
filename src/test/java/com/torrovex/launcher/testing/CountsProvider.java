/*
 * Content provider whose every query returns the same number of rows, whatever the URI,
 * projection, selection or order. A test sets rows before the code under test queries. Inserts,
 * deletes and updates change nothing.
 */
package com.torrovex.launcher.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/** A content provider with a set number of rows for every query, as the SMS and call log hold. */
public class CountsProvider extends ContentProvider {
    /**
     * Read on every query, so changing it changes the next result. Zero or a negative value gives
     * an empty cursor.
     */
    public int rows;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Has one _id column; the rows hold 0 up to rows minus one. For example, rows set to 3
        // gives ids 0, 1 and 2.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
        for (int i = 0; i < rows; i++) {
            cursor.addRow(new Object[]{i});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Gives no MIME type for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
