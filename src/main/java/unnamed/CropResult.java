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
