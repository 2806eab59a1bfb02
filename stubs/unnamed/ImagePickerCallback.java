// Stand-in for EasyImage's Callbacks (pl.aprilapps.easyphotopicker, not served): what a pick
// ends in, each with the source it came from and the type given when it was opened.
package unnamed;

import java.io.File;
import java.util.List;

public interface ImagePickerCallback {

    void onError(Exception e, ImagePicker.Source source, int type);

    void onImagesPicked(List<File> imageFiles, ImagePicker.Source source, int type);

    void onCancel(ImagePicker.Source source, int type);
}
