// Stand-in for the crop result of later uCrop versions' fragment (2.2.0 has none).
package unnamed;

import android.content.Intent;

/**
 * A crop outcome in uCrop's result form: RESULT_OK with the output extras, or UCrop.RESULT_ERROR
 * with the error extra (read back with UCrop.getOutput / UCrop.getError).
 */
public class CropResult {
    public int resultCode;
    public Intent resultData;

    public CropResult(int resultCode, Intent resultData) {
        this.resultCode = resultCode;
        this.resultData = resultData;
    }
}
