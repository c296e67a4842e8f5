/*
 * Host (Robolectric) stand-in for the live wallpaper apps on the phone: installs wallpaper
 * services answering android.service.wallpaper.WallpaperService, each with the
 * "android.service.wallpaper" meta-data pointing at a <wallpaper> xml in the resource package
 * that aapt builds from stubs/apps/livewallpapers. One of them is the maker's own, one has no
 * thumbnail, and one is the Google Maps wallpaper.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public final class LiveWallpaperApps {
    private static final String APK = "target/stubs/livewallpapers.apk";

    /** Package, service class, label and the wallpaper xml of each app. */
    private static final String[][] APPS = {
        {"com.example.clock", "com.example.clock.ClockWallpaper", "Clock", "clock"},
        {"com.almero.wallpaper.aquarium3d", "com.almero.wallpaper.aquarium3d.AquariumWallpaper", "Aquarium", "aquarium"},
        {"com.example.plain", "com.example.plain.PlainWallpaper", "Plain colour", "plain"},
        {"com.google.android.apps.maps", "com.google.googlenav.wallpaper.MapWallpaper", "Maps", "maps"},
    };

    private LiveWallpaperApps() {}

    public static void install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String[] a : APPS) {
            // All four packages share one apk, where on a phone each app brings its own.
            PackageInfo info = Device.installPackage(a[0], APK);
            Resources res = app.createPackageContext(a[0], 0).getResources();
            // the package manager serves another package's resources from here
            ShadowPackageManager.resources.put(a[0], res);

            ServiceInfo service = new ServiceInfo();
            service.packageName = a[0];
            service.name = a[1];
            service.nonLocalizedLabel = a[2];
            service.applicationInfo = info.applicationInfo;
            service.permission = android.Manifest.permission.BIND_WALLPAPER;
            service.metaData = new Bundle();
            // On a phone this meta-data comes from each app's manifest; here the xml id is looked
            // up by name under the package standin.livewallpapers.
            service.metaData.putInt(WallpaperService.SERVICE_META_DATA, res.getIdentifier(a[3], "xml", "standin.livewallpapers"));
            ResolveInfo resolve = new ResolveInfo();
            resolve.serviceInfo = service;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(WallpaperService.SERVICE_INTERFACE), resolve);
        }
    }
}
