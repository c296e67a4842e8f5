/*
 * Host (Robolectric) stand-in for the phone's media store: a content provider for authority
 * "media" that serves the photos of the folder it is given as the rows of
 * MediaStore.Images.Media.EXTERNAL_CONTENT_URI (size, date and EXIF orientation read from each
 * file) and their bytes. Rows for unknown ids are absent.
 */
package standin;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

public class MediaStoreProvider extends ReadOnlyProvider {
    private static File sFolder;
    private SQLiteDatabase mDb;

    /** Serves the files of the folder, oldest name first in id order. */
    public static void install(File folder) {
        sFolder = folder;
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, title TEXT, mime_type TEXT, latitude REAL,"
                + " longitude REAL, datetaken INTEGER, date_added INTEGER, date_modified INTEGER, _data TEXT,"
                + " orientation INTEGER, bucket_id TEXT, _size INTEGER, width INTEGER, height INTEGER)");
        File[] files = sFolder.listFiles();
        Arrays.sort(files);
        for (File f : files) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getPath(), bounds);
            ContentValues row = new ContentValues();
            row.put(Images.Media.TITLE, f.getName());
            row.put(Images.Media.MIME_TYPE, f.getName().endsWith(".png") ? "image/png" : "image/jpeg");
            row.put(Images.Media.DATE_TAKEN, f.lastModified());
            row.put(Images.Media.DATE_ADDED, f.lastModified() / 1000);
            row.put(Images.Media.DATE_MODIFIED, f.lastModified() / 1000);
            row.put(Images.Media.DATA, f.getPath());
            row.put(Images.Media.ORIENTATION, orientation(f));
            row.put(Images.Media.BUCKET_ID, String.valueOf(sFolder.getPath().toLowerCase().hashCode()));
            row.put(Images.Media.SIZE, f.length());
            row.put(Images.ImageColumns.WIDTH, bounds.outWidth);
            row.put(Images.ImageColumns.HEIGHT, bounds.outHeight);
            mDb.insert("images", null, row);
        }
        return true;
    }

    private static int orientation(File f) {
        try {
            switch (new ExifInterface(f.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // content://media/external/images/media[/id]
        if (uri.getPathSegments().size() == 4) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
        }
        // Every uri reads the one images table, whatever its path, while the phone's media store
        // also serves audio, video and files tables.
        return mDb.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor c = query(uri, new String[] {Images.Media.DATA}, null, null, null);
        try {
            if (uri.getPathSegments().size() != 4 || !c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            // The file is always opened read-only, whatever mode asks for, whereas the phone's
            // media store can also open files for writing.
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        } finally {
            c.close();
        }
    }
}
