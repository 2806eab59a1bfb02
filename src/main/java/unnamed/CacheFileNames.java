/*
 * Holds static values only. The constants are fixed, while the non-final fields are mutable state
 * shared by every screen in the process and are lost when the process ends.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * The app's shared names and state: the album folder, the cache file names, the extra that tells
 * EditActivity where its photo comes from, and the home screen's pending pick.
 */
public class CacheFileNames {

    // Folder under Pictures that the editor saves into and the album lists.
    public static final String FOLDER_NAME = "BikePhotoEditor";
    /**
     * A mutable copy of FOLDER_NAME, so the folder can change at runtime while the constant stays
     * as it is.
     */
    public static String albumFolderName = FOLDER_NAME;

    // Files in the app's cache: the background screen's result and the erase screen's cut-out.
    public static final String CACHE_FILE_NAME = "background_result.png";
    public static final String CUTOUT_FILE_NAME = "cutout_result.png";

    // EditActivity reads its source under EXTRA_SOURCE. SOURCE_INTENT_DATA takes the photo from
    // the intent data; any other value takes it from the "URI" extra.
    public static final String EXTRA_SOURCE = "image_source";
    public static final String SOURCE_INTENT_DATA = "intent_data";
    /**
     * EXTRA_KEY and EXTRA_VALUE are aliases of the two constants above.
     */
    public static final String EXTRA_KEY = EXTRA_SOURCE;
    public static final String EXTRA_VALUE = SOURCE_INTENT_DATA;
    public static String extraKey = EXTRA_SOURCE;
    /**
     * This value differs from SOURCE_INTENT_DATA, so under the rule above a launch that sends it
     * makes EditActivity read the "URI" extra.
     */
    public static String extraValue = "uri_extra";

    // Home screen: 1 edit/cut-out pick, 2 camera, 3 album; target 0 EditActivity, else CutActivity.
    public static int pickMode;
    public static int targetMode;

    // The crop tool's captured bitmap, handed from its background task to its result.
    public static Bitmap cachedBitmap;
}
