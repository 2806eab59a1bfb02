package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Bitmap helpers for the erase screen.
 */
public class BitmapUtils {

    /**
     * Draws the bitmap scaled to width x height into a new mutable ARGB_8888 bitmap, so the
     * result is always a copy the caller may change, even at the same size.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        Bitmap resized = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        new Canvas(resized).drawBitmap(bitmap, null, new Rect(0, 0, width, height), paint);
        return resized;
    }
}
