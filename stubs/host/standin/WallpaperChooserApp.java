/*
 * Host (Robolectric) stand-in for the phone's wallpaper chooser app (com.almero.wallpaperchooser):
 * installs the small resource package that aapt builds from stubs/apps/wallpaperchooser, whose
 * string-arrays "wallpapers" and "extra_wallpapers" name its wallpaper drawables and their
 * "_small" and "_longsm" thumbnails. Its activities are the host's part in a test: what they
 * answer is Robolectric's result for the started activity.
 */
package standin;

public final class WallpaperChooserApp {
    public static final String PACKAGE = "com.almero.wallpaperchooser";

    private WallpaperChooserApp() {}

    public static void install() {
        // Only the package and its resources are installed; unlike the real app, it has no
        // activities.
        Device.installPackage(PACKAGE, "target/stubs/wallpaperchooser.apk");
    }
}
