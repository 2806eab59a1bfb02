// Stand-in for SimpleCropView's LoadRequest (com.isseiaoki:simplecropview, not served): the
// builder CropImageView.load(Uri) returns; execute() loads the image into the view.
package com.isseiaoki.simplecropview;

import android.graphics.RectF;
import android.net.Uri;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.LoadCallback;

public class LoadRequest {

    private final CropImageView cropImageView;
    private final Uri uri;
    private RectF initialFrameRect;

    public LoadRequest(CropImageView cropImageView, Uri uri) {
        this.cropImageView = cropImageView;
        this.uri = uri;
    }

    /** The frame to start with, in image pixels; null gives the frame of the crop mode. */
    public LoadRequest initialFrameRect(RectF initialFrameRect) {
        this.initialFrameRect = initialFrameRect;
        return this;
    }

    /** The whole image is decoded at once here, so there is no thumbnail stage to switch. */
    public LoadRequest useThumbnail(boolean useThumbnail) {
        return this;
    }

    public void execute(LoadCallback callback) {
        cropImageView.loadImage(uri, initialFrameRect, callback);
    }
}
