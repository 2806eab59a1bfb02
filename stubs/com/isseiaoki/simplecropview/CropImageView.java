// Stand-in for SimpleCropView's CropImageView (com.isseiaoki:simplecropview, not served): loads an
// image from a Uri, keeps a crop frame of the chosen ratio centred on it, rotates, and crops.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.FileInputStream;
import java.io.InputStream;

import com.isseiaoki.simplecropview.LoadRequest;
import com.isseiaoki.simplecropview.callback.LoadCallback;

public class CropImageView extends View {

    /** The frame's width:height for each mode; FIT_IMAGE and FREE take the image's own. */
    public enum CropMode {
        FIT_IMAGE(0, 0), SQUARE(1, 1), RATIO_3_4(3, 4), RATIO_4_3(4, 3), RATIO_9_16(9, 16),
        RATIO_16_9(16, 9), FREE(0, 0);

        final int ratioX;
        final int ratioY;

        CropMode(int ratioX, int ratioY) {
            this.ratioX = ratioX;
            this.ratioY = ratioY;
        }
    }

    public enum RotateDegrees {
        /**
         * Only -90 degrees exists in this stub, unlike SimpleCropView, which also offers 90, 180,
         * 270 and the other negative turns.
         */
        ROTATE_M90D(-90);

        final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint framePaint = new Paint();
    private final Paint dimPaint = new Paint();
    private Bitmap image;
    private CropMode cropMode = CropMode.FIT_IMAGE;
    private RectF initialFrame;
    /** The crop frame in image pixels. */
    private Rect frame;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.WHITE);
        dimPaint.setColor(0x88000000);
    }

    public LoadRequest load(Uri uri) {
        return new LoadRequest(this, uri);
    }

    /** Called by LoadRequest.execute: decodes the Uri, then reports on the main looper. */
    public void loadImage(final Uri uri, RectF initialFrameRect, final LoadCallback callback) {
        initialFrame = initialFrameRect;
        Bitmap decoded = null;
        Throwable error = null;
        try {
            InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                    : getContext().getContentResolver().openInputStream(uri);
            try {
                // The decode runs on the calling thread here, unlike SimpleCropView, which loads
                // on a background executor; only the callback is posted to the main looper.
                decoded = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            error = e;
        }
        final Bitmap result = decoded;
        final Throwable failure = result == null && error == null ? new IllegalArgumentException("cannot decode " + uri) : error;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    if (callback != null) callback.onError(failure);
                    return;
                }
                image = result;
                updateFrame();
                if (callback != null) callback.onSuccess();
            }
        });
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        initialFrame = null;
        updateFrame();
    }

    public void rotateImage(RotateDegrees degrees) {
        if (image == null) return;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees.degrees);
        image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        initialFrame = null;
        updateFrame();
    }

    /** The image inside the frame, as a new bitmap; null while nothing is loaded. */
    public Bitmap getCroppedBitmap() {
        if (image == null || frame == null) return null;
        Bitmap cropped = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
        new Canvas(cropped).drawBitmap(image, -frame.left, -frame.top, null);
        return cropped;
    }

    /** The largest frame of the mode's ratio centred on the image (or the given initial frame). */
    private void updateFrame() {
        if (image != null) {
            int w = image.getWidth();
            int h = image.getHeight();
            if (initialFrame != null) {
                frame = new Rect(Math.round(initialFrame.left), Math.round(initialFrame.top),
                        Math.round(initialFrame.right), Math.round(initialFrame.bottom));
                if (!frame.intersect(0, 0, w, h)) frame = new Rect(0, 0, w, h);
            } else if (cropMode.ratioX == 0) {
                // FREE keeps the whole image as the frame here, and no touch handling ever moves
                // or resizes it, unlike SimpleCropView, where the user drags the frame.
                frame = new Rect(0, 0, w, h);
            } else {
                int frameW = w;
                int frameH = Math.round((float) w * cropMode.ratioY / cropMode.ratioX);
                if (frameH > h) {
                    frameH = h;
                    frameW = Math.round((float) h * cropMode.ratioX / cropMode.ratioY);
                }
                int left = (w - frameW) / 2;
                int top = (h - frameH) / 2;
                frame = new Rect(left, top, left + frameW, top + frameH);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image == null || getWidth() == 0 || getHeight() == 0) return;
        float scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
        float dx = (getWidth() - image.getWidth() * scale) / 2f;
        float dy = (getHeight() - image.getHeight() * scale) / 2f;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(dx, dy);
        canvas.drawBitmap(image, matrix, null);
        RectF shown = new RectF(frame);
        matrix.mapRect(shown);
        canvas.drawRect(dx, dy, getWidth() - dx, shown.top, dimPaint);
        canvas.drawRect(dx, shown.bottom, getWidth() - dx, getHeight() - dy, dimPaint);
        canvas.drawRect(dx, shown.top, shown.left, shown.bottom, dimPaint);
        canvas.drawRect(shown.right, shown.top, getWidth() - dx, shown.bottom, dimPaint);
        // No guide lines or corner handles are drawn in this stub, unlike SimpleCropView.
        canvas.drawRect(shown, framePaint);
    }
}
