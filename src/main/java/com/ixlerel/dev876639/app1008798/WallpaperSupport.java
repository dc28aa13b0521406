package com.ixlerel.dev876639.app1008798;

import android.app.Activity;
import android.content.Intent;

/**
 * Which apps can set a photo as the wallpaper.
 */
public class WallpaperSupport {

    /**
     * True when some app takes an image to "set as" (ACTION_ATTACH_DATA).
     */
    public static boolean supportsSetAs() {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setType("image/*");
        return isHandled(intent);
    }

    /**
     * True when a wallpaper picker (ACTION_SET_WALLPAPER) is installed.
     */
    public static boolean hasWallpaperFallback() {
        return isHandled(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    /**
     * Opens the wallpaper picker.
     */
    public static void showWallpaperFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean isHandled(Intent intent) {
        return !AndromoApplication.getInstance().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
