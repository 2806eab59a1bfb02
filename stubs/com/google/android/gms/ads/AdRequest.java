// Stand-in for Google Mobile Ads' AdRequest, old API (an ad service, not rebuilt here):
// there is no ad server, so a request carries nothing; test devices are only accepted.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
