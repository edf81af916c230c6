// Stand-in for Google Mobile Ads (play-services-ads, not on Maven Central): the pre-v20 InterstitialAd.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * An interstitial that never loads: loadAd reports ERROR_CODE_NO_FILL to the listener, on the main
 * looper after a request's round trip (300 ms), as a failing request does.
 */
public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        }
        // This stub uses a fixed 300 ms delay and always reports no fill; the library sends a real
        // request and may call onAdLoaded.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        }, 300);
    }

    /** No ad is ever served, so none is ever loaded. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the loaded ad; with none loaded, as here, nothing is shown. */
    public void show() {
    }
}
