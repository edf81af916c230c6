// Stand-in for Google Mobile Ads (play-services-ads, not on Maven Central): AdRequest.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad request. This stand-in serves no ads, so every request ends in ERROR_CODE_NO_FILL.
 */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private final List<String> testDevices;

    private AdRequest(Builder builder) {
        testDevices = new ArrayList<>(builder.testDevices);
    }

    public static class Builder {
        private final List<String> testDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }

    @Override
    public String toString() {
        return "AdRequest{testDevices=" + testDevices + "}";
    }
}
