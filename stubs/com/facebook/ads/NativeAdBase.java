// Stand-in for Facebook Audience Network's NativeAdBase (an ad service, not rebuilt here): no ad
// ever fills; loadAd reports "No fill" to the listener's onError later, on the main looper, unless
// the ad is destroyed first.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public abstract class NativeAdBase implements Ad {

    private final String placementId;

    NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void loadAd(final NativeLoadAdConfig config) {
        Log.i("AudienceNetworkAds", "no fill for " + placementId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                config.listener.onError(NativeAdBase.this, new AdError("No fill"));
            }
        });
    }

    // A destroyed ad reports nothing more to its listener.
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    // Nothing ever loads, so there is no registration to clear and no ad text to give.
    public void unregisterView() {
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }

    public static class NativeAdLoadConfigBuilder {

        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }

    public static class NativeLoadAdConfig {

        private final NativeAdListener listener;

        NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }
}
