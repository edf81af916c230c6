// Stand-in for Firebase Crashlytics (firebase-crashlytics, not on Maven Central): FirebaseCrashlytics.
package com.google.firebase.crashlytics;

/**
 * Accepts calls and sends nothing.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /** No report is ever sent, whatever the setting. */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }
}
