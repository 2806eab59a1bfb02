// Stand-in for Google Mobile Ads' InitializationStatus (an ad service, not rebuilt here): the
// state handed to OnInitializationCompleteListener once initialising is done; no adapter reports
// anything.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
