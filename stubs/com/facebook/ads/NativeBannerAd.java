// Stand-in for Facebook Audience Network's NativeBannerAd: a NativeAdBase that never fills.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    // Only a loaded ad registers views; none ever loads.
    public void registerViewForInteraction(View view, MediaView iconView, List<View> clickableViews) {
    }
}
