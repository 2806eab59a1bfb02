// Stand-in for Google Mobile Ads' OnInitializationCompleteListener (an ad service, not rebuilt
// here): told when the SDK has initialised.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus status);
}
