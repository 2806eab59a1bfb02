/*
 * A wrapper over createScaledBitmap with filtering on. It keeps the aspect ratio only if the
 * caller's sizes do.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Scales a bitmap to an exact size; the source is left as it is.
 */
public class BitmapScaler {

    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
