package android.app.wallpaper;

/**
 * Test-only stand-in for an API 36 class: Robolectric 4.18.1's ShadowWallpaperManager names it in
 * its methods, and without it WallpaperManager cannot load on the SDK 35 runtime used here.
 */
public final class WallpaperDescription {
}
