/*
 * A no-argument callback that a host implements to learn that a tool has closed.
 */
package unnamed;

/** The editor's "tool closed" callback: the host shows its own controls again. */
public interface BitmapCallback {
    void showOverlay();
}
