// Stand-in for Google Mobile Ads' MediaContent: a native ad's media (none here, no ad fills).
package com.google.android.gms.ads;

public interface MediaContent {
}
