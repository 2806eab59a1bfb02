/*
 * Reads a view's top-left corner in window coordinates, one axis per method, and holds a font
 * asset path shared by the text tools.
 */
package unnamed;

import android.view.View;

/**
 * Where a view lies in its window, to compare with the touch coordinates the activity's
 * dispatchTouchEvent hands on; and the text tools' default font.
 */
public class ViewPositionUtils {

    // An asset path, for Typeface.createFromAsset.
    public static String defaultFont = "fonts/Roboto-Light.ttf";

    /**
     * Each call fills a fresh two-slot array, x first and y second, so the two getters can be
     * called in any order.
     */
    public static int getOffsetX(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[0];
    }

    public static int getOffsetY(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }
}
