// Stand-in for Google Mobile Ads' AdError (an ad service, not rebuilt here): why an ad failed.
// The callers only pass it on, so it carries nothing.
package com.google.android.gms.ads;

public class AdError {
}
