// Stand-in for Firebase Analytics (firebase-analytics, not on Maven Central): FirebaseAnalytics.
package com.google.firebase.analytics;

import android.content.Context;

/**
 * Accepts calls and sends nothing.
 */
public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }
}
