package android.app.wallpaper;

/**
 * Test stand-in for the platform class of SDK 36 that Robolectric's ShadowWallpaperManager names
 * in its members; the SDK 35 android-all jar lacks it, so WallpaperManager could not load.
 */
public final class WallpaperDescription {
}
