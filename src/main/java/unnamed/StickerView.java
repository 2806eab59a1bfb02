/*
 * Holds one overlay's bitmap and its transform (centre, scale, rotation, mirror), and rebuilds a
 * Matrix from them for drawing, corner hit tests and the content box. setBitmap with reset defers
 * placement until the view has a size, and onSizeChanged or onDraw then applies it once.
 * onTouchEvent is a small state machine. A down on a handle deletes the sticker, flips it or
 * starts scale-and-rotate about the centre, while a down inside the box starts a drag. Moves then
 * update the transform until up or cancel. The text fields are only stored here and play no part
 * in drawing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.View;

/**
 * A movable overlay over the photo: a sticker image or a rendered text. The view covers the photo
 * area and draws its bitmap moved, scaled, rotated and mirrored. View focus marks the selected
 * sticker: only then are the frame and the corner handles drawn and do touches move it. Handles:
 * delete top-left, edit top-right (text only), flip bottom-left, scale and rotate bottom-right.
 * Hit tests take coordinates in the parent's space.
 */
public class StickerView extends View {
    public boolean isText;
    public Bitmap bitmap;
    public float centerX, centerY;
    public float scale = 1f;
    public float rotation = 0f;
    public boolean flipped = false;
    /**
     * False until placeIfLaidOut has centred and fitted the current bitmap; setBitmap with reset
     * clears it, so the next layout or draw places the sticker again.
     */
    public boolean placed = false;
    /**
     * Text settings kept for callers that render a text sticker; this class only stores and
     * returns them.
     */
    public boolean edit = false;
    public String text = "";
    public String color = "";
    public String font = "";
    public int align = 1;
    public int circle = 0;
    /**
     * getStickerMatrix reuses this object on every call, so a matrix it returned changes on the
     * next call.
     */
    public Matrix matrix = new Matrix();
    public Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Handle radius of 12 dp, converted to pixels with the display density.
     */
    public float handleRadius;

    /**
     * DRAG follows a down inside the box and SCALE a down on the bottom-right handle; moves act
     * only in those two modes.
     */
    private static final int NONE = 0, DRAG = 1, SCALE = 2;
    private int touchMode = NONE;
    private float lastX, lastY;
    /**
     * Captured at the scale-handle down; each move is measured against these rather than against
     * the previous move, so rounding doesn't accumulate.
     */
    private float startDistance, startScale, startAngle, startRotation;

    public StickerView(Context context, boolean isText) {
        super(context);
        this.isText = isText;
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * A downloaded sticker: the item it shows is recorded by the caller, the view does not need it.
     */
    public StickerView(Context context, boolean isText, EffectItem item) {
        this(context, isText);
    }

    /**
     * Shows bitmap. With reset the sticker starts centred, at a scale that fits 80% of the view,
     * and selected; without it the new bitmap keeps the current place, size and angle.
     */
    public void setBitmap(Bitmap bitmap, boolean reset) {
        this.bitmap = bitmap;
        if (reset) {
            placed = false;
            rotation = 0f;
            flipped = false;
            // Without a size yet this returns without placing, and onSizeChanged or onDraw places
            // the sticker later.
            placeIfLaidOut();
            // setFocusable(true) is the selection flag that onDraw and onTouchEvent check, so a
            // reset also selects the sticker.
            setFocusable(true);
        }
        invalidate();
    }

    private void placeIfLaidOut() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
        // Fits 80% of the view on each side but never enlarges. A 2000×1000 bitmap in a 1000×800
        // view gives min(1, min(0.4, 0.64)) = 0.4, and a 100×100 bitmap stays at 1.
        scale = Math.min(1f, Math.min(0.8f * getWidth() / bitmap.getWidth(), 0.8f * getHeight() / bitmap.getHeight()));
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeIfLaidOut();
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        invalidate();
    }

    /**
     * Order matters: the bitmap's centre is first moved to the origin so that mirroring, scaling
     * and rotation all act about it, and the result is then moved to (centerX, centerY).
     */
    public Matrix getStickerMatrix() {
        matrix.reset();
        if (bitmap != null) {
            matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
            if (flipped) {
                matrix.postScale(-1f, 1f);
            }
            matrix.postScale(scale, scale);
            matrix.postRotate(rotation);
            matrix.postTranslate(centerX, centerY);
        }
        return matrix;
    }

    /**
     * The four corners of the shown bitmap in view space: top-left, top-right, bottom-right,
     * bottom-left.
     */
    public float[] getCorners() {
        // With no bitmap the matrix stays identity, so all four corners come out as (0, 0).
        float w = bitmap == null ? 0 : bitmap.getWidth();
        float h = bitmap == null ? 0 : bitmap.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        if (flipped) {
            // Mirrored, the bitmap's right edge shows on the left: keep the handles on screen corners.
            points = new float[]{w, 0, 0, 0, 0, h, w, h};
        }
        getStickerMatrix().mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // Places a bitmap that was set before layout, when onSizeChanged had nothing to place.
        placeIfLaidOut();
        canvas.drawBitmap(bitmap, getStickerMatrix(), bitmapPaint);
        if (isFocusable()) {
            float[] c = getCorners();
            // The frame joins corner i to corner i+1, wrapping from bottom-left back to top-left.
            for (int i = 0; i < 4; i++) {
                int j = (i + 1) % 4;
                canvas.drawLine(c[2 * i], c[2 * i + 1], c[2 * j], c[2 * j + 1], framePaint);
            }
            // Handle colours follow getCorners' order: red deletes, green edits (text only), blue
            // scales and rotates, yellow flips.
            drawHandle(canvas, c[0], c[1], Color.RED);
            if (isText) {
                drawHandle(canvas, c[2], c[3], Color.GREEN);
            }
            drawHandle(canvas, c[4], c[5], Color.BLUE);
            drawHandle(canvas, c[6], c[7], Color.YELLOW);
        }
    }

    private void drawHandle(Canvas canvas, float x, float y, int handleColor) {
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(handleColor);
        canvas.drawCircle(x, y, handleRadius, handlePaint);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, handleRadius, handlePaint);
    }

    private boolean isNearCorner(int corner, float x, float y) {
        if (bitmap == null) {
            return false;
        }
        float[] c = getCorners();
        float dx = x - c[2 * corner];
        float dy = y - c[2 * corner + 1];
        // A touch counts within 1.6 handle radii of the corner, a larger target than the drawn
        // circle; comparing squared distances avoids a square root.
        float reach = handleRadius * 1.6f;
        return dx * dx + dy * dy <= reach * reach;
    }

    public boolean isInDeleteArea(int x, int y) {
        // Converts parent coordinates to this view's by subtracting its left and top.
        return isNearCorner(0, x - getLeft(), y - getTop());
    }

    public boolean isInEditArea(int x, int y) {
        // Only text stickers have an edit handle, so image stickers never report one.
        return isText && isNearCorner(1, x - getLeft(), y - getTop());
    }

    public boolean isInScaleArea(int x, int y) {
        return isNearCorner(2, x - getLeft(), y - getTop());
    }

    public boolean isInFlipArea(int x, int y) {
        return isNearCorner(3, x - getLeft(), y - getTop());
    }

    /**
     * The box around the shown bitmap, in the parent's space.
     */
    public RectF getContentRect() {
        RectF rect = new RectF();
        if (bitmap != null) {
            // mapRect gives the axis-aligned box around the rotated bitmap, so at 45° the box is
            // larger than the bitmap itself.
            getStickerMatrix().mapRect(rect, new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
            rect.offset(getLeft(), getTop());
        }
        return rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An unselected sticker returns false so that the touch goes on to what lies below it.
        if (!isFocusable() || bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Handles are tested before the body, in this order, so a corner inside the box
                // acts as a handle rather than starting a drag.
                if (isNearCorner(0, x, y)) {
                    // Removed after this event has been dispatched.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (getParent() instanceof ViewGroup) {
                                ((ViewGroup) getParent()).removeView(StickerView.this);
                            }
                        }
                    });
                    return true;
                }
                if (isText && isNearCorner(1, x, y)) {
                    // The edit handle's down is consumed without any state change, and because
                    // touchMode stays NONE, the following moves do nothing.
                    return true;
                }
                if (isNearCorner(3, x, y)) {
                    // Mirrors horizontally only; getCorners swaps its points, so the handles stay
                    // on the same screen corners.
                    flipped = !flipped;
                    invalidate();
                    return true;
                }
                if (isNearCorner(2, x, y)) {
                    touchMode = SCALE;
                    // Distance and angle are measured from the sticker's centre, and the minimum
                    // of 1 keeps each move's division from being by zero.
                    startDistance = Math.max(1f, distance(x, y));
                    startScale = scale;
                    startAngle = angle(x, y);
                    startRotation = rotation;
                    return true;
                }
                RectF content = new RectF();
                getStickerMatrix().mapRect(content, new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
                if (content.contains(x, y)) {
                    touchMode = DRAG;
                    lastX = x;
                    lastY = y;
                    return true;
                }
                // A down outside both the box and the handles returns false, so this view receives
                // no further events of that gesture.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == DRAG) {
                    centerX += x - lastX;
                    centerY += y - lastY;
                    lastX = x;
                    lastY = y;
                    invalidate();
                } else if (touchMode == SCALE) {
                    // Scale follows the ratio of the finger's distance from the centre, with a
                    // floor of 0.05, and rotation follows the change in its angle. Moving the
                    // handle from 100 px to 150 px out turns scale 1 into 1.5, and moving it from
                    // 0° to 30° adds 30°.
                    scale = Math.max(0.05f, startScale * distance(x, y) / startDistance);
                    rotation = startRotation + angle(x, y) - startAngle;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = NONE;
                return true;
        }
        return true;
    }

    /**
     * Measured in this view's coordinates, the same space as event.getX and getY.
     */
    private float distance(float x, float y) {
        return (float) Math.hypot(x - centerX, y - centerY);
    }

    private float angle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public int getCircle() {
        return circle;
    }

    public void setCircle(int circle) {
        this.circle = circle;
    }
}
