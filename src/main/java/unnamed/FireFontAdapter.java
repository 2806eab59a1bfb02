package unnamed;

import android.content.Context;
import android.view.View;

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

    public interface OnFontClickListener {
        void onFontClick(View view, String fileName, EffectItem item);
    }

    public void setFontSelectListener(final FontSelectListener listener) {
        setSelectListener(new EffectSelectListener() {
            @Override
            public void onEffectSelected(String effectName, EffectItem item) {
                listener.onFontChosen(effectName, item);
            }
        });
    }

    public void setOnFontClickListener(final OnFontClickListener listener) {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, String effectName, EffectItem item) {
                listener.onFontClick(view, effectName, item);
            }
        });
    }
}
