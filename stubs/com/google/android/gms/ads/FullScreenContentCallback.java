// Stand-in for Google Mobile Ads (play-services-ads, not on Maven Central): FullScreenContentCallback.
package com.google.android.gms.ads;

/**
 * Events of a shown full-screen ad. Every method does nothing by default.
 */
public abstract class FullScreenContentCallback {

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
