/*
 * Resolves a Uri to a path by trying, in order, the Uri's own path, the media store's DATA column
 * and a copy of the content into the cache directory, and the first step that succeeds wins. The
 * media store path is used only when that file can be read.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked image's Uri into a file path the decoders can read.
 */
public class UriPathResolver {

    /**
     * A file Uri gives its path. A content Uri gives the file path the media store records for
     * it; when there is none (a provider without files), the content is copied into the cache
     * directory and that copy's path is returned. Returns null when the content can't be read.
     */
    public static String resolve(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Any exception from the query is logged and falls through to the copy, as do a
            // missing column and an unreadable path.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String path = index >= 0 ? cursor.getString(index) : null;
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        try {
            // Every copy reuses one fixed name, so a later call overwrites the file that an
            // earlier call returned.
            File copy = new File(context.getCacheDir(), "picked_image");
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until the stream ends.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            return copy.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
