// Stand-in for Google Mobile Ads' AdSize (an ad service, not rebuilt here): the banner size asked
// for. No banner ever fills, so no size is ever laid out and none is kept.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private AdSize() {
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
