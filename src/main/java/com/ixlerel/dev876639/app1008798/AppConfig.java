package com.ixlerel.dev876639.app1008798;

import android.content.Context;

/**
 * The app's fixed settings.
 */
public class AppConfig {

    /**
     * The number of the photo gallery the app shows: its photos lie in the assets under gallery_<id>.
     */
    public static int getGalleryId(Context context) {
        return context.getResources().getInteger(R.integer.gallery_id);
    }
}
