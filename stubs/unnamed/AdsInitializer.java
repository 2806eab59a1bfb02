// Stand-in for Google Mobile Ads' MobileAds initializer (an ad service, not rebuilt here):
// initialising only writes the app id to the log; no ad ever fills.
package unnamed;

import android.content.Context;
import android.util.Log;

public final class AdsInitializer {

    private AdsInitializer() {
    }

    public static void initialize(Context context, String applicationId) {
        Log.i("MobileAds", "initialize " + applicationId);
    }
}
