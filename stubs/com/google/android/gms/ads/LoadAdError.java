// Stand-in for Google Mobile Ads' LoadAdError: the error a failed ad load reports ("No fill." here).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** The only answer this stand-in's ad loads give. */
    public static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
    }
}
