package unnamed;

import android.content.Context;
import android.view.View;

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

    public interface OnStickerClickListener {
        void onStickerClick(View view, String fileName, EffectItem item);
    }

    public void setStickerAdapterListener(final StickerAdapterListener listener) {
        setSelectListener(new EffectSelectListener() {
            @Override
            public void onEffectSelected(String effectName, EffectItem item) {
                listener.onStickerSelected(effectName, item);
            }
        });
    }

    public void setOnStickerClickListener(final OnStickerClickListener listener) {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, String effectName, EffectItem item) {
                listener.onStickerClick(view, effectName, item);
            }
        });
    }
}
