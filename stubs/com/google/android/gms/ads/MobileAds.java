// Stand-in for Google Mobile Ads (play-services-ads, not on Maven Central): MobileAds.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * SDK start-up. This stand-in serves no ads, so it has nothing to set up.
 */
public class MobileAds {
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    /**
     * Does nothing in this stub; the library starts the SDK here.
     */
    public static void initialize(Context context) {
    }

    public static void initialize(Context context, String applicationId) {
    }
}
