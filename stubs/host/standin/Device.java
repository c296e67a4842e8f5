/*
 * Host (Robolectric) stand-in for the phone itself: gives the external storage a size, so that
 * the app's free-space check sees a card with room on it. The tests and the start command call
 * install before they launch the picker.
 */
package standin;

import android.os.Environment;

import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

public final class Device {
    private Device() {}

    /** A card of 4 GB with 2 GB free, in 4 KB blocks. */
    public static void install() {
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        ShadowStatFs.registerStats(storage, 1 << 20, 1 << 19, 1 << 19);
    }
}
