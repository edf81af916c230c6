// Stand-in for Google Mobile Ads (play-services-ads, not on Maven Central): AdRequest.
package com.google.android.gms.ads;

/**
 * One ad request. This stand-in serves no ads, so every request ends in ERROR_CODE_NO_FILL.
 */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        /** Test devices only matter to a server that serves ads. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
