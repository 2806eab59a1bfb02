/*
 * A plain holder whose public fields Gson fills by name from the JSON keys name, url and thumb. A
 * missing key leaves its field null, and the adapter's download then returns without fetching.
 */
package unnamed;

/**
 * One downloadable item of the remote content JSON (an effect, a sticker or a font), read with
 * Gson. name is the file name it is stored under: &lt;dir&gt;/&lt;name&gt;/&lt;name&gt;; url is the
 * file to download and thumb its thumbnail. Items are recorded in EditActivity's lists by
 * identity.
 */
public class EffectItem {
    public String name;
    public String url;
    public String thumb;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getThumb() {
        return thumb;
    }
}
