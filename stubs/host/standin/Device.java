/*
 * Host (Robolectric) stand-in for the phone itself: gives the external storage a size, so that
 * the app's free-space check sees a card with room on it, and installs other apps' resource
 * packages. The tests and the start command call install before they launch the picker.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

public final class Device {
    private Device() {}

    /** A card of 4 GB with 2 GB free, in 4 KB blocks. */
    public static void install() {
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        // Fixed 2^20 blocks of 4 KB, half of them free; a phone measures its own card.
        ShadowStatFs.registerStats(storage, 1 << 20, 1 << 19, 1 << 19);
    }

    /** Installs a package whose resources come from the apk that aapt built for it. */
    public static PackageInfo installPackage(String packageName, String apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = new File(apk).getAbsolutePath();
        info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
        // Unlike a real install, nothing is read from the apk's manifest.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }
}
