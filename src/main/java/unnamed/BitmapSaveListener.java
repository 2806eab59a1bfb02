package unnamed;

import android.graphics.Bitmap;

/** The editor's "bitmap ready" callback: a tool hands its result to the host. */
public interface BitmapSaveListener {
    void onBitmapEdited(Bitmap bitmap);
}
