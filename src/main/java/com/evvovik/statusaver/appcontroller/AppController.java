/*
 * Sets up process-wide services when the app starts and decides what happens when a push
 * notification is tapped. onCreate runs in a fixed order: multidex, crash reporting, analytics, a
 * UserSession, the static instance, the Fresco image pipeline, and finally OneSignal with the tap
 * handler. The handler reads the notification's additional JSON, writes tab flags into the shared
 * static fields of AppConstants for each key present, and opens status_url in whatever app handles
 * it. A notification with no additional data brings up SplashActivity instead.
 */
package com.evvovik.statusaver.appcontroller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;
import com.evvovik.statusaver.activity.SplashActivity;

import constants.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;

import session.UserSession;

public class AppController extends MultiDexApplication {

    /**
     * Stays null until onCreate assigns it, so getInstance returns null if it is called before the
     * application has been created.
     */
    public static AppController instance;

    public static AppController getInstance() {
        return instance;
    }

    /**
     * A non-static inner class, so it can call startActivity and the launch helpers on the
     * application itself.
     */
    private class NotificationOpenedHandler implements OneSignal.OSNotificationOpenedHandler {
        @Override
        public void notificationOpened(OSNotificationOpenedResult result) {
            JSONObject data = result.getNotification().getAdditionalData();

            if (data != null) {
                try {
                    // Each key is checked on its own, so one notification can set several flags;
                    // for most keys only presence matters, not the value.
                    if (data.has("status_wall")) {
                        data.getString("status_wall");
                        AppConstants.statusWallTab = "Status";
                    }
                    if (data.has("video_status")) {
                        AppConstants.videoStatusTab = "video_status";
                    }
                    if (data.has("gamezop")) {
                        // optString does not throw when gameZopAdsUrl is absent, unlike getString
                        // below.
                        AppConstants.gameZopAdsUrl = data.optString("gameZopAdsUrl");
                        AppConstants.gameZopTab = "gamezop";
                    }
                    if (data.has("gamesTab")) {
                        AppConstants.gamesTab = "gamesTab";
                    }

                    if (data.has("status_url")) {
                        String statusUrl = data.getString("status_url");
                        // Market detail links go to launchUrlSafely and all other links to
                        // launchUrl; both send an ACTION_VIEW intent and swallow
                        // ActivityNotFoundException.
                        if (statusUrl.contains("market://details?id=")) {
                            launchUrlSafely(statusUrl);
                        } else {
                            launchUrl(statusUrl);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {

                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);

                intent.putExtra("status", "");
                // NEW_TASK is required because this starts from the application context rather
                // than an activity; REORDER_TO_FRONT brings an existing splash instance forward.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        }
    }

    private void launchUrl(String url) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Needed for the same reason as the notification intent: the start comes from a
        // non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void launchUrlSafely(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        MultiDex.install(this);
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        FirebaseAnalytics.getInstance(this);
        new UserSession(this);
        // Published only after UserSession has been constructed.
        instance = this;

        ImagePipelineConfig.Builder configBuilder = ImagePipelineConfig.newBuilder(getApplicationContext());
        // Prepare-to-draw applies to bitmaps of every size from 0 up to Integer.MAX_VALUE, and
        // downsampling is enabled for decoded images.
        configBuilder.experiment().setBitmapPrepareToDraw(true, 0, Integer.MAX_VALUE, true).setDownsampleEnabled(true);
        ImagePipelineConfig.getDefaultImageRequestConfig().setProgressiveRenderingEnabled(true);

        // Fresco must be initialized before any Fresco-backed view is inflated.
        Fresco.initialize(getApplicationContext(), configBuilder.build());

        OneSignal.initWithContext(this);
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");

        // Verbose logcat output, with no on-screen log alerts.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);

        // Registered only after initWithContext and setAppId have run.
        OneSignal.setNotificationOpenedHandler(new NotificationOpenedHandler());
    }
}
