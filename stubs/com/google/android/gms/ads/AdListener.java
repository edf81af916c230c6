// Stand-in for Google Mobile Ads (play-services-ads, not on Maven Central): the pre-v20 AdListener.
package com.google.android.gms.ads;

/**
 * Ad events of the old InterstitialAd and of AdView. Every method does nothing by default.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }
}
