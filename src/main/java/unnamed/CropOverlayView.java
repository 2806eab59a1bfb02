/*
 * Draws the photo unscaled and collects a freehand outline into a static point list. onTouchEvent
 * appends points and invalidates the view, and onDraw rebuilds the path from the list on every
 * frame, closing it once the finger is lifted. onMeasure sizes the view to the bitmap and draws
 * from (0,0), so touch coordinates match photo pixels one to one.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The hand crop's canvas: draws the photo at its pixel size from (0,0) and records the finger's
 * trace in points, in view coordinates, which are the photo's pixel coordinates. The trace is
 * static so the screen reads it after the view is gone; a new view starts with no trace.
 */
public class CropOverlayView extends View {

    /**
     * This list is replaced by each constructor, so only one trace exists at a time and a newly
     * created view drops the previous view's points.
     */
    public static List<Point> points = new ArrayList<>();

    public final Bitmap bitmap;
    public final Paint tracePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path tracePath = new Path();
    public boolean tracing;

    public CropOverlayView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        points = new ArrayList<>();
        setFocusable(true);
        tracePaint.setStyle(Paint.Style.STROKE);
        tracePaint.setStrokeWidth(5);
        tracePaint.setColor(Color.WHITE);
        // The dash pattern is 10px drawn and 20px skipped, starting at phase 0.
        tracePaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
    }

    /**
     * The hand crop keeps the region inside the trace.
     */
    public static boolean isCropInside() {
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both measure specs are ignored, so a photo larger than its parent gives a view larger
        // than that parent.
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
        // The path is rebuilt from scratch on every frame, so it always matches the list,
        // including just after a touch-down has cleared it.
        tracePath.reset();
        for (int i = 0; i < points.size(); i++) {
            if (i == 0) {
                tracePath.moveTo(points.get(i).x, points.get(i).y);
            } else {
                tracePath.lineTo(points.get(i).x, points.get(i).y);
            }
        }
        // The path closes only after the finger is up and there are at least three points; with
        // one or two points the open line is drawn as it is.
        if (!tracing && points.size() > 2) {
            tracePath.close();
        }
        canvas.drawPath(tracePath, tracePaint);
    }

    /**
     * A touch down starts a new trace; every move adds the point under the finger. Once the
     * finger is lifted the trace is drawn closed, as the region it encloses.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Casting to int drops the fraction, so 10.7 becomes 10.
        Point point = new Point((int) event.getX(), (int) event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                tracing = true;
                points.clear();
                points.add(point);
                break;
            case MotionEvent.ACTION_MOVE:
                points.add(point);
                break;
            case MotionEvent.ACTION_UP:
                tracing = false;
                points.add(point);
                break;
            default:
                // Any other action returns false without adding a point or redrawing. getAction is
                // compared without masking, so multi-touch pointer actions also land here.
                return false;
        }
        invalidate();
        return true;
    }
}
