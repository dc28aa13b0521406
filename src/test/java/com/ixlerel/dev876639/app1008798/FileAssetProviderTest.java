/*
 * Robolectric tests of a content provider that serves app assets under content URIs made of an
 * authority followed by the asset path. The first test reads a gallery photo straight from
 * AssetManager. It then checks that getType, query, openAssetFileDescriptor and
 * openTypedAssetFileDescriptor through the resolver all agree with those bytes. The second checks
 * that a missing asset fails with the app's formatted message and queries to a cursor with no size
 * column.
 */
package com.ixlerel.dev876639.app1008798;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    /**
     * Path relative to the assets root; appending it to AUTHORITY forms the content URI.
     */
    static final String PHOTO = "Photogallery_1604879285_b01cdc87b9/gallery_1/photo_1.jpg";
    /**
     * Carries the scheme and a trailing slash, so an asset path is appended without a separator.
     */
    static final String AUTHORITY = "content://com.ixlerel.dev876639.app1008798.provider.FileAssetProvider/";

    /**
     * Copies in 4096-byte chunks until read returns -1; try-with-resources closes the stream even
     * when reading throws. PhotoGalleryTest reuses this helper.
     */
    static byte[] read(InputStream in) throws Exception {
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = s.read(buf)) != -1; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    @Test
    public void servesGalleryPhotoThroughTheResolver() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse(AUTHORITY + PHOTO);
        byte[] asset = read(RuntimeEnvironment.getApplication().getAssets().open(PHOTO));

        assertEquals("image/jpeg", resolver.getType(uri));
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("photo_1.jpg", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(asset.length, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", c.getString(c.getColumnIndex("mime_type")));
            // The _data column is expected to hold just the file name, not the full asset path.
            assertEquals("photo_1.jpg", c.getString(c.getColumnIndex("_data")));
        }
        AssetFileDescriptor afd = resolver.openAssetFileDescriptor(uri, "r");
        // Both descriptor routes must give bytes identical to the asset.
        assertArrayEquals(asset, read(afd.createInputStream()));
        AssetFileDescriptor typed = resolver.openTypedAssetFileDescriptor(uri, "image/*", null);
        assertArrayEquals(asset, read(typed.createInputStream()));
    }

    @Test
    public void missingAssetIsFileNotFoundWithReadableMessage() {
        Uri uri = Uri.parse(AUTHORITY + "none/missing.jpg");
        try {
            RuntimeEnvironment.getApplication().getContentResolver().openAssetFileDescriptor(uri, "r");
            fail();
        } catch (FileNotFoundException e) {
            // The message is unable_to_open_file formatted with the URI, so a change to that
            // resource's placeholder breaks this check.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unable_to_open_file, uri), e.getMessage());
        }
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            // getColumnIndex returns -1 for an absent column; the test expects a non-null cursor
            // rather than an exception from query.
            assertTrue(c.getColumnIndex(OpenableColumns.SIZE) < 0);
        }
    }
}
