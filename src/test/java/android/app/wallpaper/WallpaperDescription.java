package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper shadow names this SDK 36 class even on SDK 35, where it is
 * missing, so WallpaperManager fails to load; this empty class lets it load.
 */
public final class WallpaperDescription {
}
