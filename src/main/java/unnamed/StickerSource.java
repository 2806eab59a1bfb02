/*
 * Declares only a callback setter, and the callback type it takes has no methods to call.
 */
package unnamed;

/**
 * Source of sticker events that StickerFragment may be given; nothing assigns one, so its
 * callback is never set.
 */
public interface StickerSource {
    void setCallback(StickerSourceCallback callback);

    interface StickerSourceCallback {
    }
}
