// Stand-in for Google UMP (user-messaging-platform, not on Maven Central): ConsentInformation.
package com.google.android.ump;

import android.app.Activity;

/**
 * Unlike UMP's ConsentInformation, lacks getConsentStatus, isConsentFormAvailable and reset.
 */
public interface ConsentInformation {

    enum PrivacyOptionsRequirementStatus {
        UNKNOWN, NOT_REQUIRED, REQUIRED
    }

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                  OnConsentInfoUpdateSuccessListener onSuccess,
                                  OnConsentInfoUpdateFailureListener onFailure);

    PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus();
}
