// Stand-in for Google Mobile Ads' AdListener, old API and the new API's onAdFailedToLoad(LoadAdError)
// (an ad service, not rebuilt here): the callbacks an ad reports; every one does nothing unless
// overridden.
package com.google.android.gms.ads;

import com.google.android.gms.ads.LoadAdError;

public class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }
}
