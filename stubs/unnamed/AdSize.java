// Stand-in for Google Mobile Ads' AdSize (an ad service, not rebuilt here): the banner size
// asked for, as a width in dp.
package unnamed;

import android.content.Context;

public class AdSize {

    private final int width;

    private AdSize(int width) {
        this.width = width;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }
}
