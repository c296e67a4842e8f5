/*
 * Host (Robolectric) stand-in helper: the part that the read-only stand-in providers share. The
 * app only reads from them, so they store nothing that is written to them.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

abstract class ReadOnlyProvider extends ContentProvider {
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Null is returned and nothing is kept, where a real provider answers an insert with the
        // new row's uri.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
