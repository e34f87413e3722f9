// Stand-in for the device's media scanner (Robolectric's MediaScannerConnection.scanFile never
// calls back): indexes each scanned video in MediaStoreProvider with its title and duration, unless
// its folder holds a .nomedia file, then calls onScanCompleted(path, uri) on a thread of its own,
// as a device's scanner does (uri null when the file was not indexed).
package callshow.stubs;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

@Implements(MediaScannerConnection.class)
public class MediaScannerShadow {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            File file = new File(path);
            Uri uri = null;
            if (file.isFile() && !new File(file.getParentFile(), ".nomedia").exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.Video.Media.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
                values.put(MediaStore.Video.Media.DURATION, durationMs(file));
                uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }
            Uri scanned = uri;
            if (callback != null) {
                new Thread(() -> callback.onScanCompleted(path, scanned)).start();
            }
        }
    }

    /** The duration in an MP4's movie header (moov/mvhd), 0 when there is none. */
    static long durationMs(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            return durationMs(in, 0, in.length());
        } catch (IOException e) {
            return 0;
        }
    }

    private static long durationMs(RandomAccessFile in, long start, long end) throws IOException {
        for (long box = start; box + 8 <= end; ) {
            in.seek(box);
            long size = in.readInt() & 0xffffffffL;
            String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "ISO-8859-1");
            if (size < 8) {
                return 0;
            }
            if (type.equals("moov")) {
                return durationMs(in, box + 8, box + size);
            }
            if (type.equals("mvhd")) {
                int version = in.readByte();
                in.skipBytes(3 + (version == 1 ? 16 : 8));
                long timescale = in.readInt() & 0xffffffffL;
                long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                return timescale == 0 ? 0 : duration * 1000 / timescale;
            }
            box += size;
        }
        return 0;
    }
}
