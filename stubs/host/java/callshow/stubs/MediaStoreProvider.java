// Stand-in for the device's media store, which Robolectric doesn't have: a provider for
// MediaStore's authority whose external video table holds _id, _data, title and duration for the
// files the media scanner (MediaScannerShadow) indexed. Used by the tests and the launcher.
package callshow.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION};
    private final List<Object[]> videos = new ArrayList<>();

    /** Registers an empty media store and gives external storage its Download folder. */
    public static void install() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).mkdirs();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The uri, projection, selection and its arguments are ignored: every row comes back with all
     * four columns, unlike the device's media store, which filters rows and columns.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Object[]> rows = new ArrayList<>(videos);
        if (MediaStore.Video.Media.TITLE.equals(sortOrder)) {
            rows.sort(Comparator.comparing(row -> (String) row[2]));
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = videos.size() + 1;
        videos.add(new Object[]{id, values.getAsString(MediaStore.Video.Media.DATA),
                values.getAsString(MediaStore.Video.Media.TITLE), values.getAsLong(MediaStore.Video.Media.DURATION)});
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public String getType(Uri uri) {
        return "video/mp4";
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
