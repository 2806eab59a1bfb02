/*
 * Reads the screen width in pixels and converts dp to pixels, both from the resources' display
 * metrics.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measures the editors work with.
 */
public class DeviceUtil {

    /**
     * The widest bitmap the editors keep: the screen's width in pixels. Wider photos are scaled
     * down to it after decoding.
     */
    public static int getMaxImageWidth(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    public static int dpToPx(Context context, float dp) {
        // The result is rounded to the nearest pixel. For example, 36dp at density 2.625 is 94.5,
        // which rounds to 95.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
