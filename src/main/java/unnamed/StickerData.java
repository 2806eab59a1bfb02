/*
 * Plain holder that Gson fills from the content JSON. A list absent from the JSON stays null, so
 * callers check it before iterating.
 */
package unnamed;

import java.util.List;

/**
 * The remote content JSON (remote config key live_json_data), read with Gson:
 * {"effects": [...], "stickers": [...], "fonts": [...]}, each a list of EffectItem.
 */
public class StickerData {
    public List<EffectItem> effects;
    public List<EffectItem> stickers;
    public List<EffectItem> fonts;

    public List<EffectItem> getEffects() {
        return effects;
    }

    public List<EffectItem> getStickers() {
        return stickers;
    }

    public List<EffectItem> getFonts() {
        return fonts;
    }
}
