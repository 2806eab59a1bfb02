// Stand-in for Google Mobile Ads' nativead.NativeAdOptions: how a native ad is to be shown (no ad
// ever fills here, so the options change nothing).
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {

    public static class Builder {

        public Builder setAdChoicesPlacement(int adChoicesPlacement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
