// Stand-in for Google Mobile Ads (play-services-ads, not on Maven Central): AdSize.
package com.google.android.gms.ads;

/**
 * A banner size; no banner is ever served here, so it is only passed along.
 */
public final class AdSize {
    /**
     * Holds no width or height in this stub, unlike the library's BANNER, which is 320 by 50.
     */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
