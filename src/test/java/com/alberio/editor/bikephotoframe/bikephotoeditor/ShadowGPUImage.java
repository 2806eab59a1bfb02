/*
 * A Robolectric shadow that reads the filter the app set through reflection. It flattens a filter
 * group into one list and runs every pixel through each filter in turn, so each filter sees the
 * output of the one before it. Only the rendering is replaced; filter parameters are read from the
 * app's own filter objects.
 */
package com.alberio.editor.bikephotoframe.bikephotoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

/**
 * Test host's stand-in for the device GPU under GPUImage (the library itself is real): the device
 * reports OpenGL ES 2.0, so GPUImageView inflates, and the off-screen GL render of
 * getBitmapWithFilterApplied is done on the CPU for the exposure, contrast and look-up filters of
 * the chain the app set (any other filter passes the pixels through). The filter objects stay the app's own.
 */
@Implements(GPUImage.class)
public class ShadowGPUImage {

    /**
     * Robolectric injects the GPUImage being shadowed, which is how the overridden render reaches
     * that instance's filter.
     */
    @RealObject
    private GPUImage realGpuImage;

    @Implementation
    protected boolean supportsOpenGLES2(Context context) {
        // True for every context, so no device capability check can turn the GL path off in tests.
        return true;
    }

    /** The filter the app last set on this GPUImage, as GPUImage holds it. */
    public static GPUImageFilter filterOf(GPUImage gpuImage) {
        // Looks the private field up by name, so a library field of another name would break every
        // render below.
        return ReflectionHelpers.getField(gpuImage, "filter");
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
        GPUImageFilter filter = filterOf(realGpuImage);
        // A group is expanded with getMergedFilters, so nested groups arrive as one flat ordered
        // list. A lone filter becomes a one-item chain.
        List<GPUImageFilter> chain = filter instanceof GPUImageFilterGroup
                ? ((GPUImageFilterGroup) filter).getMergedFilters() : Collections.singletonList(filter);
        // Pixels are copied out once as packed ARGB ints with row stride equal to the width. Every
        // filter then rewrites this one array, so exposure followed by contrast applies contrast
        // to the already exposed values.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (GPUImageFilter step : chain) {
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = render(step, pixels[i]);
            }
        }
        // The result is always a new ARGB_8888 bitmap. The input is recycled only when the caller
        // asks, and only after its pixels have been copied.
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (recycle) {
            bitmap.recycle();
        }
        return out;
    }

    /**
     * One pixel through GPUImage's shader math: exposure rgb * 2^e, contrast (c - 0.5) * k + 0.5,
     * look-up in the 8x8 grid of 64 blue squares (nearest square, intensity 1 as the app leaves it).
     */
    private static int render(GPUImageFilter step, int pixel) {
        float r = Color.red(pixel) / 255f, g = Color.green(pixel) / 255f, b = Color.blue(pixel) / 255f;
        if (step instanceof GPUImageExposureFilter) {
            // The exposure field is the power of two: exposure 1 gives k = 2, so channel 0.3
            // becomes 0.6 and channel 0.7 clamps to 1, that is 255.
            float k = (float) Math.pow(2, (float) ReflectionHelpers.getField(step, "exposure"));
            return Color.argb(Color.alpha(pixel), clamp(r * k), clamp(g * k), clamp(b * k));
        }
        if (step instanceof GPUImageContrastFilter) {
            // With contrast 2, channel 0.25 maps to (0.25 - 0.5) * 2 + 0.5 = 0 and channel 0.75
            // maps to 1. Contrast 1 leaves the pixel as it is.
            float k = ReflectionHelpers.getField(step, "contrast");
            return Color.argb(Color.alpha(pixel), clamp((r - 0.5f) * k + 0.5f), clamp((g - 0.5f) * k + 0.5f), clamp((b - 0.5f) * k + 0.5f));
        }
        if (step instanceof GPUImageLookupFilter) {
            Bitmap lut = ((GPUImageLookupFilter) step).getBitmap();
            // Blue chooses one of 64 squares: b = 0 gives square 0 at the top left, and b = 1
            // gives square 63, column 7, row 7.
            int quad = (int) Math.floor(b * 63f);
            // Red, and green in the next line, place the sample inside the square, inset by
            // 0.5/512 on each side. With square column 7 and r = 1, x is about 0.999, so the index
            // below stays inside the table.
            float x = (quad % 8) * 0.125f + 0.5f / 512f + (0.125f - 1f / 512f) * r;
            float y = (quad / 8) * 0.125f + 0.5f / 512f + (0.125f - 1f / 512f) * g;
            // Nearest-pixel read, scaled by the table's real size. The table's colour, alpha
            // included, replaces the input pixel.
            return lut.getPixel((int) (x * lut.getWidth()), (int) (y * lut.getHeight()));
        }
        // Any other filter type leaves the pixel unchanged.
        return pixel;
    }

    private static int clamp(float channel) {
        // Clamping happens before scaling, so exposure or contrast overflow saturates at 0 or 255.
        // For example, 0.5 gives 127.5, which rounds to 128.
        return Math.round(Math.max(0f, Math.min(1f, channel)) * 255f);
    }
}
