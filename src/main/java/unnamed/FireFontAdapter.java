/*
 * Binds the remote font list to the shared effect strip by passing EffectAdapter the two directory
 * names for downloaded fonts and their thumbnails, and fits the font listener types onto the base
 * class's callbacks.
 */
package unnamed;

import android.content.Context;

import java.util.List;

/**
 * Strip of the remote fonts: the effect strip's cells and downloads, kept in
 * fireFontDir/&lt;name&gt;/&lt;name&gt; with thumbnails in fontThumbDir.
 */
public class FireFontAdapter extends EffectAdapter {

    public FireFontAdapter(Context context, List<EffectItem> items) {
        super(context, items, "fireFontDir", "fontThumbDir");
    }

    public interface FontSelectListener {
        void onFontChosen(String fileName, EffectItem item);
    }

    public void setFontSelectListener(FontSelectListener listener) {
        // The method reference turns a FontSelectListener into the base adapter's select callback,
        // so onFontChosen receives the file name and item that the base passes.
        setSelectListener(listener::onFontChosen);
    }

    public void setOnFontClickListener(OnItemClickListener listener) {
        setOnItemClickListener(listener);
    }
}
