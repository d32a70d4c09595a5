/*
 * Answers MediaStore's authority under Robolectric. insert copies the values into rows and numbers
 * the row by its position, counting from 1. It links the row's content Uri to a cache file for
 * both reading and writing, and notifies observers of that Uri. query returns one row's id, path,
 * name and date, and tests read rows and files directly to check what was saved.
 */
package com.jallenia.customera.moudle;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store for the module tests: each inserted row keeps its values and a file.
 */
public class ModulesMediaProvider extends ContentProvider {
    /**
     * Rows are kept in insertion order, and a row's id is its index plus 1, so rows.get(0) is id
     * 1.
     */
    final List<ContentValues> rows = new ArrayList<>();

    /**
     * Registers the provider for MediaStore.AUTHORITY so the resolver sends media calls here; call
     * it before the code under test touches the media store.
     */
    static ModulesMediaProvider install() {
        return Robolectric.setupContentProvider(ModulesMediaProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    File file(long id) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "media-" + id + ".jpg");
    }

    File file(Uri uri) {
        return file(ContentUris.parseId(uri));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        rows.add(row);
        // The id is the new size, so the first insert gets 1 and the second gets 2; rows only
        // grows here, so an id is never handed out twice.
        long id = rows.size();
        if (!row.containsKey(MediaStore.Images.Media.DATA)) {
            row.put(MediaStore.Images.Media.DATA, file(id).getAbsolutePath());
        }
        Uri rowUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        File file = file(id);
        ShadowContentResolver resolver = Shadow.extract(getContext().getContentResolver());
        // Both suppliers open the same file, so bytes written to rowUri can be read back from it;
        // each output open truncates the file.
        resolver.registerOutputStreamSupplier(rowUri, () -> {
            try {
                return new FileOutputStream(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        resolver.registerInputStreamSupplier(rowUri, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // One row: the one named, or the newest for the whole collection.
        long id = uri.getLastPathSegment().matches("\\d+") ? ContentUris.parseId(uri) : rows.size();
        // Throws IndexOutOfBoundsException if nothing was inserted or if the id is past the last
        // row.
        ContentValues row = rows.get((int) id - 1);
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED});
        cursor.addRow(new Object[]{id, row.getAsString(MediaStore.Images.Media.DATA),
                row.getAsString(MediaStore.Images.Media.DISPLAY_NAME), row.getAsLong(MediaStore.Images.Media.DATE_ADDED)});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 1;
    }
}
