/*
 * Keeps three bitmaps: startBitmap as given, editBitmap as the mutable working copy, and the
 * static originalBitmap shared with the overlay view. onTouchEvent maps each touch from view to
 * bitmap pixels through the inverse of the fit-and-centre matrix, records it in the current Stroke
 * and applies it at once through applyPoint. undo rebuilds editBitmap by replaying every remaining
 * stroke from startBitmap, while redo applies only the returned stroke on top, so both routes must
 * give the same pixels. setImageBitmap must come before any editing, because every edit path needs
 * both bitmaps.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The erase screen's canvas. It shows its bitmap fitted inside the view and, while touch is on,
 * edits it by the mode: 1 erases under a brush of radius px, 2 (auto) erases the touched colour
 * and every connected pixel within threshold of it, 4 restores the original under the brush.
 * The brush works offset px above the finger. 0 only shows the bitmap (the zoom tool moves the
 * canvas), and 5 is the restore overlay: a faint copy of the original behind the edited view.
 * Every stroke is kept, so undo and redo replay the strokes on the original.
 */
public class EraseView extends ImageView {

    public static final int MODE_NONE = 0;
    public static final int MODE_MANUAL = 1;
    public static final int MODE_AUTO = 2;
    public static final int MODE_RESTORE = 4;
    public static final int MODE_OVERLAY = 5;

    /**
     * The last bitmap given to any EraseView. The overlay view is given none and shows this one.
     */
    public static Bitmap originalBitmap;

    /**
     * The bitmap as given. The shown code never writes it: replay copies it, and restore reads its
     * pixels.
     */
    public Bitmap startBitmap;
    public Bitmap editBitmap;
    public int mode = MODE_NONE;
    public boolean touchEnabled = false;
    /**
     * The brush radius in view pixels. Each stroke stores it divided by imageScale, so 28 at a
     * scale of 0.5 erases 56 bitmap pixels.
     */
    public int radius = 28;
    /**
     * The distance in view pixels between the finger and the brush above it, also used by the
     * marker drawn in onDraw.
     */
    public int offset = 0;
    /**
     * The largest difference allowed per red, green or blue channel (0 to 255) for auto erase.
     */
    public int threshold = 30;
    public final List<Stroke> strokes = new ArrayList<>();
    /**
     * The redo stack. It is cleared at every new touch-down, so redo works only straight after
     * undo.
     */
    public final List<Stroke> undoneStrokes = new ArrayList<>();
    public Stroke currentStroke;
    public final Matrix imageMatrix = new Matrix();
    /**
     * View pixels per bitmap pixel, recomputed by updateMatrix.
     */
    public float imageScale = 1f;
    public boolean touching;
    public float fingerX, fingerY;
    public final Paint overlayPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * One touch from down to up: its mode, its brush radius and threshold, and its points in
     * bitmap pixels.
     */
    public static class Stroke {
        public final int mode;
        public final float radius;
        public final int threshold;
        public final List<PointF> points = new ArrayList<>();

        public Stroke(int mode, float radius, int threshold) {
            this.mode = mode;
            this.radius = radius;
            this.threshold = threshold;
        }
    }

    public EraseView(Context context) {
        super(context);
        // Alpha 90 of 255 draws the overlay at roughly 35% opacity.
        overlayPaint.setAlpha(90);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(3);
        brushPaint.setColor(Color.RED);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
        startBitmap = bitmap;
        // The copy is mutable and ARGB_8888, so edits never reach the caller's bitmap and erased
        // pixels can hold alpha 0 even when the source has no alpha channel.
        editBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // The stroke history belongs to the previous bitmap, so it is dropped.
        strokes.clear();
        undoneStrokes.clear();
        // A new layout is needed because onMeasure uses the bitmap's size when a measure spec is
        // UNSPECIFIED.
        requestLayout();
        invalidate();
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setMODE(int mode) {
        this.mode = mode;
        // Resetting touching hides the brush marker. A stroke in progress keeps the mode it
        // captured at touch-down.
        touching = false;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void undo() {
        if (strokes.isEmpty()) return;
        // Erased pixels cannot be recovered in place, so the popped stroke moves to the redo stack
        // and replay rebuilds everything from startBitmap.
        undoneStrokes.add(strokes.remove(strokes.size() - 1));
        replay();
    }

    public void redo() {
        if (undoneStrokes.isEmpty()) return;
        Stroke stroke = undoneStrokes.remove(undoneStrokes.size() - 1);
        strokes.add(stroke);
        // Applying only this stroke matches a full replay. editBitmap already equals the replay of
        // the strokes before it, and the stroke goes back at the end, in its original order; auto
        // erase reads editBitmap, so order matters.
        for (int i = 0; i < stroke.points.size(); i++) {
            applyPoint(stroke, i);
        }
        invalidate();
    }

    /**
     * The edited bitmap at its full size, as a copy; erased pixels are exactly 0 (transparent).
     */
    public Bitmap getFinalBitmap() {
        if (editBitmap == null) return null;
        // A copy, so later strokes do not change a bitmap already handed out.
        Bitmap result = editBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        // Every pixel with alpha 0 becomes exactly 0. For example, 0x00FF0000 becomes 0x00000000,
        // so no hidden colour stays in transparent pixels.
        for (int i = 0; i < pixels.length; i++) {
            if (Color.alpha(pixels[i]) == 0) pixels[i] = Color.TRANSPARENT;
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    public final void replay() {
        // Every undo costs one full-bitmap copy plus every kept stroke re-applied point by point.
        editBitmap = startBitmap.copy(Bitmap.Config.ARGB_8888, true);
        for (Stroke stroke : strokes) {
            for (int i = 0; i < stroke.points.size(); i++) {
                applyPoint(stroke, i);
            }
        }
        invalidate();
    }

    /** The bitmap this view shows: its own, or for the overlay the shared original. */
    public final Bitmap shownBitmap() {
        // Before any image is set, editBitmap is null and the view falls back to the shared
        // original.
        return mode == MODE_OVERLAY || editBitmap == null ? originalBitmap : editBitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Bitmap bitmap = shownBitmap();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Only an UNSPECIFIED spec lets the bitmap set the size; with EXACTLY or AT_MOST the view
        // takes the full size it is offered.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = bitmap != null ? bitmap.getWidth() : 0;
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = bitmap != null ? bitmap.getHeight() : 0;
        }
        setMeasuredDimension(width, height);
    }

    /** Fits the bitmap inside the view, centred. */
    public final void updateMatrix(Bitmap bitmap) {
        imageMatrix.reset();
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            imageScale = 1f;
            return;
        }
        // For example, a 1080x1500 view and a 2160x1440 bitmap give min(0.5, 1.04)=0.5. That
        // scales the bitmap to 1080x720 and shifts it by (0, 390) to centre it.
        imageScale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        imageMatrix.postScale(imageScale, imageScale);
        imageMatrix.postTranslate((getWidth() - bitmap.getWidth() * imageScale) / 2f,
                (getHeight() - bitmap.getHeight() * imageScale) / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = shownBitmap();
        if (bitmap == null) return;
        // The matrix is recomputed on each draw, so it follows size changes without a separate
        // hook.
        updateMatrix(bitmap);
        canvas.drawBitmap(bitmap, imageMatrix, mode == MODE_OVERLAY ? overlayPaint : null);
        if (touching && (mode == MODE_MANUAL || mode == MODE_RESTORE || mode == MODE_AUTO)) {
            float brushY = fingerY - offset;
            // Auto mode marks a fixed 10px circle, since its fill is chosen by colour, not by
            // radius.
            canvas.drawCircle(fingerX, brushY, mode == MODE_AUTO ? 10 : radius, brushPaint);
            canvas.drawLine(fingerX, brushY, fingerX, fingerY, brushPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch to the parent, such as the zoom tool, whenever this
        // view is not editing.
        if (!touchEnabled || editBitmap == null
                || (mode != MODE_MANUAL && mode != MODE_AUTO && mode != MODE_RESTORE)) {
            return false;
        }
        // The matrix is rebuilt for editBitmap here, so the mapping is right even before the first
        // draw.
        updateMatrix(editBitmap);
        fingerX = event.getX();
        fingerY = event.getY();
        // The brush point, from view to bitmap pixels.
        float[] point = {fingerX, fingerY - offset};
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // The radius is converted to bitmap pixels and frozen into the stroke, so replay
                // uses the size in force when the stroke was drawn.
                currentStroke = new Stroke(mode, radius / imageScale, threshold);
                strokes.add(currentStroke);
                // A new stroke makes the undone ones unreachable, so they are dropped.
                undoneStrokes.clear();
                addPoint(point);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move or up without a prior down, for example when touch was enabled
                // mid-gesture, has no stroke and is ignored.
                if (currentStroke != null) addPoint(point);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentStroke != null) addPoint(point);
                currentStroke = null;
                touching = false;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    public final void addPoint(float[] point) {
        currentStroke.points.add(new PointF(point[0], point[1]));
        applyPoint(currentStroke, currentStroke.points.size() - 1);
    }

    /**
     * Applies the stroke's point i to editBitmap: the brush segment from the point before it, or
     * for auto erase a fill from the point.
     */
    public final void applyPoint(Stroke stroke, int i) {
        PointF to = stroke.points.get(i);
        if (stroke.mode == MODE_AUTO) {
            autoErase((int) to.x, (int) to.y, stroke.threshold);
        } else {
            // The first point has no predecessor, so its segment shrinks to a single dot of the
            // stroke's radius.
            PointF from = i > 0 ? stroke.points.get(i - 1) : to;
            brush(from, to, stroke.radius, stroke.mode == MODE_RESTORE);
        }
    }

    /**
     * Every pixel whose centre lies within radius of the segment from-to is cleared, or for
     * restore given back its original value.
     */
    public final void brush(PointF from, PointF to, float radius, boolean restore) {
        int width = editBitmap.getWidth();
        int height = editBitmap.getHeight();
        // This is the bounding box of the swept brush, clamped to the bitmap. For example, from
        // (10,10) to (20,10) with radius 5 it gives left 5, top 5, right 25, bottom 15.
        int left = Math.max(0, (int) Math.floor(Math.min(from.x, to.x) - radius));
        int top = Math.max(0, (int) Math.floor(Math.min(from.y, to.y) - radius));
        int right = Math.min(width - 1, (int) Math.ceil(Math.max(from.x, to.x) + radius));
        int bottom = Math.min(height - 1, (int) Math.ceil(Math.max(from.y, to.y) + radius));
        // The whole box lies outside the bitmap, so there is nothing to change.
        if (left > right || top > bottom) return;
        int w = right - left + 1;
        int h = bottom - top + 1;
        int[] pixels = new int[w * h];
        editBitmap.getPixels(pixels, 0, w, left, top, w, h);
        int[] original = null;
        if (restore) {
            original = new int[w * h];
            startBitmap.getPixels(original, 0, w, left, top, w, h);
        }
        float dx = to.x - from.x;
        float dy = to.y - from.y;
        float lengthSquared = dx * dx + dy * dy;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float px = left + x + 0.5f;
                float py = top + y + 0.5f;
                // t projects the pixel centre onto the segment, and clamping it to [0,1] picks the
                // nearest point on the segment. For example, from (10,10) to (20,10), the centre
                // (15.5,13.5) gives t=0.55 and nearest point (15.5,10); 3.5² = 12.25 is within 5²
                // = 25, so the pixel changes.
                float t = lengthSquared == 0 ? 0 : ((px - from.x) * dx + (py - from.y) * dy) / lengthSquared;
                t = Math.max(0, Math.min(1, t));
                float ex = px - (from.x + t * dx);
                float ey = py - (from.y + t * dy);
                if (ex * ex + ey * ey <= radius * radius) {
                    // Restore copies startBitmap's pixel, so it brings back only what the original
                    // had at that spot.
                    pixels[y * w + x] = restore ? original[y * w + x] : Color.TRANSPARENT;
                }
            }
        }
        editBitmap.setPixels(pixels, 0, w, left, top, w, h);
    }

    /**
     * Clears the touched pixel and every pixel joined to it (side by side) whose red, green and
     * blue each differ from the touched colour by at most threshold.
     */
    public final void autoErase(int startX, int startY, int threshold) {
        int width = editBitmap.getWidth();
        int height = editBitmap.getHeight();
        // A start point outside the bitmap, for instance from the offset near the top edge, does
        // nothing.
        if (startX < 0 || startY < 0 || startX >= width || startY >= height) return;
        int[] pixels = new int[width * height];
        editBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int target = pixels[startY * width + startX];
        // Touching a pixel that is already transparent does nothing, so a fill never spreads
        // through cleared areas.
        if (Color.alpha(target) == 0) return;
        // A stack of width*height entries is enough. Each pixel is pushed at most once, because it
        // turns transparent when pushed and isClose rejects alpha 0.
        int[] stack = new int[width * height];
        int size = 0;
        stack[size++] = startY * width + startX;
        // The start is cleared before the loop, so the neighbour check can never push it again.
        pixels[startY * width + startX] = Color.TRANSPARENT;
        while (size > 0) {
            int index = stack[--size];
            int x = index % width;
            int y = index / width;
            // -1 marks a neighbour beyond the edge. Only the four side neighbours count, so a
            // pixel joined only at a corner is not reached.
            int[] neighbours = {x > 0 ? index - 1 : -1, x < width - 1 ? index + 1 : -1,
                    y > 0 ? index - width : -1, y < height - 1 ? index + width : -1};
            for (int next : neighbours) {
                // Each neighbour is compared with the touched colour, not with the pixel it was
                // reached from, so the fill cannot drift along a gradient.
                if (next >= 0 && isClose(pixels[next], target, threshold)) {
                    pixels[next] = Color.TRANSPARENT;
                    stack[size++] = next;
                }
            }
        }
        editBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    public static boolean isClose(int pixel, int target, int threshold) {
        // Alpha 0 fails first, and alpha is not compared otherwise. For example, with target
        // (200,100,50) and threshold 30, (225,80,70) passes with differences of 25, 20 and 20,
        // while (240,100,50) fails on red with 40.
        return Color.alpha(pixel) != 0
                && Math.abs(Color.red(pixel) - Color.red(target)) <= threshold
                && Math.abs(Color.green(pixel) - Color.green(target)) <= threshold
                && Math.abs(Color.blue(pixel) - Color.blue(target)) <= threshold;
    }
}
