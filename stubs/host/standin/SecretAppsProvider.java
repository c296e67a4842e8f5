/*
 * Host (Robolectric) stand-in for the phone's secret-apps settings: a content provider that
 * answers content://com.almero.app.secret.settings/table_secret_apps_settings with one package
 * name a row, from the list it is given.
 */
package standin;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

public class SecretAppsProvider extends ReadOnlyProvider {
    private static String[] sPackages;

    public static void install(String... packages) {
        sPackages = packages;
        Robolectric.setupContentProvider(SecretAppsProvider.class, "com.almero.app.secret.settings");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"table_secret_apps_settings".equals(uri.getLastPathSegment())) {
            return null;
        }
        MatrixCursor rows = new MatrixCursor(new String[] {"package_name"});
        for (String p : sPackages) {
            rows.addRow(new Object[] {p});
        }
        return rows;
    }
}
