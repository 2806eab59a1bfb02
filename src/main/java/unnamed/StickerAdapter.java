/*
 * Binds the remote sticker list to the shared effect strip by passing EffectAdapter the directory
 * names for downloaded stickers and their thumbnails, and fits the sticker listener types onto the
 * base class's select and click callbacks.
 */
package unnamed;

import android.content.Context;

import java.util.List;

/**
 * Strip of the remote stickers: the effect strip's cells and downloads, kept in
 * firestickerDir/&lt;name&gt;/&lt;name&gt; with thumbnails in firethumbDir.
 */
public class StickerAdapter extends EffectAdapter {

    public StickerAdapter(Context context, List<EffectItem> items) {
        super(context, items, "firestickerDir", "firethumbDir");
    }

    public interface StickerAdapterListener {
        void onStickerSelected(String fileName, EffectItem item);
    }

    public void setStickerAdapterListener(StickerAdapterListener listener) {
        // The method reference forwards the base adapter's file name and item to
        // onStickerSelected.
        setSelectListener(listener::onStickerSelected);
    }

    public void setOnStickerClickListener(OnItemClickListener listener) {
        setOnItemClickListener(listener);
    }
}
