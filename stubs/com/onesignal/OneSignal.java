// Stand-in for the OneSignal push SDK 4.x (not on Maven Central): OneSignal.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives no pushes. A test or the start hands it an opened notification through
 * openNotification; opens that come before a handler is set wait for it.
 */
public class OneSignal {

    public enum LOG_LEVEL {
        NONE, VERBOSE
    }

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    private static OSNotificationOpenedHandler openedHandler;
    private static final List<OSNotificationOpenedResult> pendingOpens = new ArrayList<>();

    /** Nothing to register: this stand-in talks to no push service. */
    public static void initWithContext(Context context) {
    }

    public static void setAppId(String appId) {
    }

    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
        if (handler != null) {
            for (OSNotificationOpenedResult result : pendingOpens) {
                handler.notificationOpened(result);
            }
            pendingOpens.clear();
        }
    }

    /** Stand-in only: the user opened a notification carrying this additional data (may be null). */
    public static void openNotification(JSONObject additionalData) {
        OSNotificationOpenedResult result = new OSNotificationOpenedResult(new OSNotification(additionalData));
        if (openedHandler != null) {
            openedHandler.notificationOpened(result);
        } else {
            pendingOpens.add(result);
        }
    }
}
