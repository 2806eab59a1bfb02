// Stand-in for Google Mobile Ads' AdView (an ad service, not rebuilt here): a banner slot that
// never fills; a load reports "No fill." to the listener, if any, later on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdListener;

public class AdView extends FrameLayout {

    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // Google Mobile Ads throws IllegalStateException if size or unit ID is unset before
        // loadAd; this stub never checks.
        LoadAdError.postNoFill("banner " + adUnitId, () -> adListener);
    }
}
