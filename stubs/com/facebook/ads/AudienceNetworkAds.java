// Stand-in for Facebook Audience Network's AudienceNetworkAds (an ad service, not rebuilt here):
// initialising only writes to the log; no ad ever fills.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public final class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        Log.i("AudienceNetworkAds", "initialize " + context.getPackageName());
    }
}
