package android.app.wallpaper;

/**
 * An SDK 36 type that Robolectric's ShadowWallpaperManager names in its method signatures; the
 * SDK 35 android-all the tests run on lacks it, so WallpaperManager could not be used at all.
 * Test class path only: it lets the shadow load. Nothing constructs it.
 */
public final class WallpaperDescription {
}
