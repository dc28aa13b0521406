package com.ixlerel.dev876639.app1008798;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Content URIs of the app's files, through the support FileProvider.
 */
public class FileProviderWrapper {

    /**
     * The URI under which the authority's FileProvider serves the file, null when its paths do not
     * cover the file.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        try {
            return FileProvider.getUriForFile(context, authority, file);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
