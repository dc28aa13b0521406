/*
 * Exposes files bundled in the app's assets as read-only provider content. A URI's path, minus its
 * leading slash, names the asset. openAssetFile and openTypedAssetFile open that asset through the
 * AssetManager taken in onCreate, and query describes it in a one-row cursor. Every asset is typed
 * image/jpeg. Insert, update and delete change nothing.
 */
package com.ixlerel.dev876639.app1008798;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Set in onCreate, which Android runs before any open or query call on this provider.
     */
    private AssetManager assetManager;

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    /**
     * Formats unable_to_open_file with the URI, for the FileNotFoundException thrown on any failed
     * open.
     */
    private static String buildErrorMessage(Uri uri) {
        AndromoApplication application = AndromoApplication.getInstance();
        return application.getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String path = uri.getPath();
        if (path == null || path.length() == 0) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        // Drops the leading slash, so the path /images/a.jpg opens the asset images/a.jpg.
        path = path.substring(1);
        try {
            return assetManager.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Projection, selection and sort order are ignored, and exactly one row comes back even when
     * the asset cannot be opened.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Stays 0 when the path is empty or the asset cannot be opened, which drops the size
        // column below; a zero-length asset looks the same.
        long fileSize = 0L;
        try {
            String path = uri.getPath();
            if (path != null && path.length() > 0) {
                AssetFileDescriptor afd = assetManager.openFd(path.substring(1));
                if (afd != null) {
                    fileSize = afd.getLength();
                    try {
                        afd.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } catch (IOException ignored) {
        }
        // The size column is only reported when the asset's length is known
        String[] columns_to_return = fileSize == 0L ?
                new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE, MediaStore.MediaColumns.DATA} :
                new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.Images.Media.MIME_TYPE, MediaStore.MediaColumns.DATA};
        // Values line up with the columns. A 2048-byte /img/a.jpg gives a.jpg, 2048, image/jpeg,
        // a.jpg, while an unknown or zero length gives a.jpg, image/jpeg, a.jpg.
        Object[] contents = fileSize == 0L ? new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()} :
                new Object[]{uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment()};

        MatrixCursor resultCursor = new MatrixCursor(columns_to_return);
        resultCursor.addRow(contents);

        return resultCursor;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri url, String mimeType, Bundle opts) throws FileNotFoundException {
        // Uses the same lookup as openAssetFile, and the requested MIME type and options are not
        // consulted.
        String path = url.getPath();
        if (path == null || path.length() == 0) {
            throw new FileNotFoundException(buildErrorMessage(url));
        }
        path = path.substring(1);
        try {
            return assetManager.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(buildErrorMessage(url));
        }
    }
}
