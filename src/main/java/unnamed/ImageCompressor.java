/*
 * Decodes an image file in two passes. The first reads only the bounds, to pick a power-of-two
 * subsample that keeps the longer side at or above maxSize. The second decodes the pixels, which
 * are then scaled down to exactly maxSize if still larger. Settings are plain fields set before
 * compress(), and sourceFile must be set first.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Reads an image file into a Bitmap whose longer side is at most maxSize. A quality below 100
 * passes the result through JPEG at that quality.
 */
public class ImageCompressor {
    public int maxSize = 1920;
    public int quality = 100;
    public File sourceFile;

    public ImageCompressor(Context context) {
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setSourceFile(File sourceFile) {
        this.sourceFile = sourceFile;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public Bitmap compress() throws IOException {
        String path = sourceFile.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A bounds-only decode returns no bitmap, and a non-positive width or height is how it
        // reports a file it can't read.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Cannot decode " + path);
        }
        int inSampleSize = 1;
        // Doubles the subsample while one more halving still leaves the longer side at or above
        // maxSize. Example: at 5000 px with maxSize 1920, 5000/2 = 2500 gives 2, then 5000/4 =
        // 1250 stops, so the decode is about 2500 px.
        while (Math.max(options.outWidth, options.outHeight) / (inSampleSize * 2) >= maxSize) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + path);
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > maxSize) {
            // Scales the longer side to exactly maxSize, and each side keeps at least 1 px:
            // 2500×1500 has ratio 0.768 and becomes 1920×1152.
            float ratio = (float) maxSize / longer;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                    Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
        }
        // Only a quality below 100 re-encodes, so only then does the returned bitmap carry JPEG
        // loss and lose any transparency.
        if (quality < 100) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            byte[] data = bytes.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return bitmap;
    }
}
