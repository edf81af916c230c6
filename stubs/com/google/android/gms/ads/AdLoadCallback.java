// Stand-in for Google Mobile Ads (play-services-ads, not on Maven Central): AdLoadCallback.
package com.google.android.gms.ads;

/**
 * Load result of a full-screen ad. Both methods do nothing by default.
 */
public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
