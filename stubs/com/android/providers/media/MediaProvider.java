// Stands in for the system's media provider (authority "media"), which a Robolectric run does not
// have: scanning a file ("scan_file", as MediaScannerConnection asks) adds its path to the images
// table and answers its content Uri; a query on the table finds the scanned files by path.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaProvider extends ContentProvider {
    /** The scanned files' paths; a file's id is its place in the list, from 1. */
    private final List<String> paths = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method) || arg == null || !new File(arg).isFile()) {
            return null;
        }
        if (!paths.contains(arg)) {
            paths.add(arg);
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM,
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.indexOf(arg) + 1));
        return out;
    }

    /** Rows of id and path; a selection on the path column ("_data = ?") keeps that file only. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        String[] columns = projection != null ? projection
                : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        boolean byPath = selection != null && selection.replace(" ", "").equals(MediaStore.Images.Media.DATA + "=?");
        for (int i = 0; i < paths.size(); i++) {
            if (byPath && !paths.get(i).equals(selectionArgs[0])) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                row[c] = MediaStore.Images.Media.DATA.equals(columns[c]) ? paths.get(i) : (Object) (long) (i + 1);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString(MediaStore.Images.Media.DATA);
        if (!paths.contains(path)) {
            paths.add(path);
        }
        return ContentUris.withAppendedId(uri, paths.indexOf(path) + 1);
    }

    /** Deletes the file rows whose path is the selection's argument. */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        return selectionArgs != null && selectionArgs.length > 0 && paths.remove(selectionArgs[0]) ? 1 : 0;
    }

    /** A row holds only its path, which is its key: nothing of it can change. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/image";
    }
}
