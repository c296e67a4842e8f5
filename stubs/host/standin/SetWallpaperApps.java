/*
 * Host (Robolectric) stand-in for the apps on the phone that answer ACTION_SET_WALLPAPER: the
 * built-in ones (multi-photo, live wallpaper picker, wallpaper chooser, gallery) and, when asked,
 * a third-party wallpaper app.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

public final class SetWallpaperApps {
    public static final String THIRD_PARTY = "com.example.wallpapers";

    private static final String[][] BUILT_IN = {
        {"com.almero.wallpaper.multiphoto", "com.almero.wallpaper.multiphoto.PhotoDirectSetting", "Multi photo"},
        {"com.android.wallpaper.livepicker", "com.android.wallpaper.livepicker.LiveWallpaperActivity", "Live wallpapers"},
        {"com.almero.wallpaperchooser", "com.almero.wallpaperchooser.WallpaperChooser", "Wallpapers"},
        {"com.android.gallery3d", "com.android.gallery3d.app.Wallpaper", "Gallery"},
    };

    private SetWallpaperApps() {}

    public static void install(boolean withThirdParty) {
        for (String[] a : BUILT_IN) {
            add(a[0], a[1], a[2]);
        }
        if (withThirdParty) {
            add(THIRD_PARTY, THIRD_PARTY + ".PickerActivity", "Wallpaper Studio");
        }
    }

    private static void add(String packageName, String name, String label) {
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = name;
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = new ApplicationInfo();
        activity.applicationInfo.packageName = packageName;
        ResolveInfo resolve = new ResolveInfo();
        // Unlike a real package manager's answer, this carries no icon, filter or priority, and
        // the package itself is never installed.
        resolve.activityInfo = activity;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), resolve);
    }
}
