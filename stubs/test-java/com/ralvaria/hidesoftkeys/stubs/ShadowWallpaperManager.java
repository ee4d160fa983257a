/*
 * Stand-in shadow (compiled with the tests, named in robolectric.properties): Robolectric 4.18.1's own
 * WallpaperManager shadow names an SDK 36 class (android.app.wallpaper.WallpaperDescription), so
 * WallpaperManager.getInstance throws NoClassDefFoundError on SDK 35. This empty shadow replaces it:
 * the framework's own WallpaperManager then runs (no wallpaper info, no drawable, setStream works).
 */
package com.ralvaria.hidesoftkeys.stubs;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implements;

@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {
}
