/*
 * Receives the bitmap produced by a filter task and shows it in the ImageView given at
 * construction; any exception from setting the image is printed and swallowed.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageViewResultCallback implements PhotoAdjustFragment.ResultCallback
{

    private final ImageView target;

    public ImageViewResultCallback(final PhotoAdjustFragment photoAdjustFragment, final ImageView target)
    {
        this.target = target;
    }

    @Override
    public void onResult(final Bitmap result)
    {
        try
        {
            target.setImageBitmap(result);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
