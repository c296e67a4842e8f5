/*
 * Host (Robolectric) stand-in for the phone's wallpaper service: WallpaperManager keeps the
 * bitmap it is given as the home-screen wallpaper. Listed in robolectric.properties; it takes
 * the place of Robolectric's own shadow, which cannot load on SDK 35.
 */
package standin;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(WallpaperManager.class)
public class SystemWallpaper {
    private static Bitmap sWallpaper;

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        // The bitmap is only kept here, while the platform hands it to the system wallpaper
        // service.
        sWallpaper = bitmap;
    }

    /** The wallpaper set last, or null while none is. */
    public static Bitmap current() {
        return sWallpaper;
    }

    @Resetter
    public static void reset() {
        sWallpaper = null;
    }
}
