/*
 * Decodes in two passes: a bounds-only decode reads the image size, then a full decode runs at the
 * sample size chosen from it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file (a photo, a downloaded effect, sticker or thumbnail) with a
 * power-of-two sample size, so the result is no larger than needed for the given bounds and a big
 * camera photo does not run the app out of memory.
 */
public class BitmapDecoder {

    /**
     * The default bound for both width and height, in pixels.
     */
    public static final int DEFAULT_MAX_SIZE = 1440;

    /**
     * maxSize holds the width and height bounds. The sample size doubles while both sides would
     * still reach their bounds after halving; a bound of 0 keeps the full size. Returns null when
     * the file is not an image.
     */
    public static Bitmap decodeSampled(Context context, int[] maxSize, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are allocated. Only outWidth and outHeight are
        // filled, and they stay negative when the file cannot be read.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        if (maxSize[0] > 0 && maxSize[1] > 0) {
            // For example, a 4000x3000 photo with 1440x1440 bounds: 4000/2=2000 and 3000/2=1500
            // both reach 1440, so the sample size becomes 2; 4000/4=1000 falls short, so the loop
            // stops. The result is 2000x1500, which can be nearly twice the bound.
            while (options.outWidth / (sampleSize * 2) >= maxSize[0] && options.outHeight / (sampleSize * 2) >= maxSize[1]) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // The second decode uses the same options with bounds-only mode turned off, so the sample
        // size chosen above applies.
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeSampled(Context context, String path) {
        return decodeSampled(context, new int[]{DEFAULT_MAX_SIZE, DEFAULT_MAX_SIZE}, path);
    }
}
