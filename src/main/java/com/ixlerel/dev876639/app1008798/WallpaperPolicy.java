package com.ixlerel.dev876639.app1008798;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * Whether this device lets the app set the wallpaper.
 */
public class WallpaperPolicy {

    /**
     * True when the device has no wallpaper (API 23 and up) or the user may not change it (API 24
     * and up, e.g. by a device policy).
     */
    public static boolean isWallpaperRestricted() {
        WallpaperManager manager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !manager.isWallpaperSupported()) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !manager.isSetWallpaperAllowed();
    }
}
