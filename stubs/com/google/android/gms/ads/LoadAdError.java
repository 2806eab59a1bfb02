// Stand-in for Google Mobile Ads' LoadAdError: the error a failed ad load reports ("No fill." here).
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.function.Supplier;

import com.google.android.gms.ads.AdListener;

public class LoadAdError extends AdError {

    private LoadAdError() {
    }

    /** The only answer this stand-in's ad loads give. */
    public static LoadAdError noFill() {
        return new LoadAdError();
    }

    /**
     * Logs the ad's load and, later on the main looper, tells "No fill." to the listener set by
     * then, if any (a caller may set it after loadAd).
     */
    static void postNoFill(String ad, final Supplier<AdListener> adListener) {
        Log.i("MobileAds", ad + ": no fill");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener.get();
                if (listener != null) {
                    listener.onAdFailedToLoad(noFill());
                }
            }
        });
    }
}
