/*
 * Drags a view with one finger and pinch-scales it with two, writing the view's translation and
 * scale directly. State between events lives in the fields. A down sets the drag anchor, and a
 * second finger switches to pinching and records the starting span and scale. Moves apply
 * whichever mode is active, and lifting one of the fingers returns to dragging from a finger that
 * stays down. One instance tracks a single gesture at a time.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the view it is set on with one finger and scales it with two (pinch), by changing the
 * view's translation and scale, so whatever draws the view (a drawing-cache capture too) shows it
 * where the user left it.
 */
public class ImageTouchListener implements View.OnTouchListener {

    /**
     * Pinch results are clamped to this range, so the view can shrink to 30% or grow to ten times
     * its size.
     */
    public static final float MIN_SCALE = 0.3f;
    public static final float MAX_SCALE = 10f;

    /** The point of the view under the dragging finger, in the view's own coordinates. */
    public float anchorX, anchorY;
    /**
     * The finger span in screen pixels and the view's scale when the pinch began; each move scales
     * startScale by the ratio of the current span to this one.
     */
    public float startDistance, startScale;
    public boolean pinching;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pinching = false;
                anchorX = event.getX();
                anchorY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the arrival of the second finger starts a pinch, so a third finger leaves
                // the starting span unchanged.
                if (event.getPointerCount() == 2) {
                    pinching = true;
                    // Event coordinates are the view's own, so a distance in them times the
                    // view's scale is the distance on screen.
                    startDistance = distance(event) * view.getScaleX();
                    startScale = view.getScaleX();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() >= 2) {
                    if (startDistance > 0) {
                        // The current span is also converted to screen pixels with the view's
                        // present scale. Example: a start span of 100 px at scale 1, and now 75
                        // view px at scale 2, which is 150 screen px, gives 1 × 150 / 100 = 1.5.
                        float scale = startScale * distance(event) * view.getScaleX() / startDistance;
                        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                } else if (!pinching) {
                    // Moving the view by the finger's shift keeps the anchor under the finger.
                    view.setTranslationX(view.getTranslationX() + (event.getX() - anchorX) * view.getScaleX());
                    view.setTranslationY(view.getTranslationY() + (event.getY() - anchorY) * view.getScaleY());
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays takes over the drag from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                // Pinch mode ends as soon as any finger lifts, and it stays off until another
                // second finger arrives, so the following moves drag.
                pinching = false;
                anchorX = event.getX(remaining);
                anchorY = event.getY(remaining);
                break;
            default:
                break;
        }
        // Consuming every event, the down included, keeps the rest of the gesture coming to this
        // listener.
        return true;
    }

    /**
     * Span between the first two pointers in the view's coordinates; callers make sure two are
     * down.
     */
    public static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
