package unnamed;

/**
 * The erase screen's zoom: the canvas is dragged with one finger and pinched to scale with two,
 * the same gestures ImageTouchListener gives a photo.
 */
public class ZoomTouchListener extends ImageTouchListener {
}
