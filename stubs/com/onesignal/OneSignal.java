// Stand-in for the OneSignal push SDK 4.x (not on Maven Central): OneSignal.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

/**
 * Receives no pushes. A test or the start hands the app's handler an opened notification through
 * openNotification.
 */
public class OneSignal {

    public enum LOG_LEVEL {
        NONE, VERBOSE
    }

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    private static OSNotificationOpenedHandler openedHandler;

    /** Nothing to register: this stand-in talks to no push service. */
    public static void initWithContext(Context context) {
    }

    public static void setAppId(String appId) {
    }

    /**
     * Both levels are ignored and nothing is logged.
     */
    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    /** Stand-in only: the user opened a notification carrying this additional data (may be null). */
    public static void openNotification(JSONObject additionalData) {
        // With no handler set this throws NullPointerException; the SDK instead holds an opened
        // notification until a handler is set.
        openedHandler.notificationOpened(new OSNotificationOpenedResult(new OSNotification(additionalData)));
    }
}
