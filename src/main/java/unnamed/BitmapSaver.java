/*
 * Writes a bitmap as a PNG under one fixed name in the cache directory, replacing the previous
 * result. Errors are printed and not rethrown, so the caller cannot tell whether the file was
 * written.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Keeps the crop tool's last result as a PNG in the app's cache.
 */
public class BitmapSaver {

    public static final String FILE_NAME = "crop_result.png";

    public static void save(Context context, Bitmap bitmap) {
        File file = new File(context.getCacheDir(), FILE_NAME);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
