/*
 * Puts each finished background render into the one ImageView it was built with.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageViewBitmapCallback implements AdjustFragment.BitmapCallback {
    public final ImageView imageView;

    /**
     * The fragment argument is accepted but not stored.
     */
    public ImageViewBitmapCallback(AdjustFragment adjustFragment, ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onImageReady(Bitmap bitmap) {
        try {
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
