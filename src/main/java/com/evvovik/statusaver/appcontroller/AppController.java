package com.evvovik.statusaver.appcontroller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.H1_2;
import com.onesignal.a1_2;
import com.evvovik.statusaver.activity.SplashActivity;

import appsupport.SupportApplication;
import appsupport.SupportInstaller;

import constants.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;

import pipeline.PipelineConfig;

import pipelineinit.PipelineInitializer;

import session.UserSession;

public class AppController extends SupportApplication {

    public static AppController instance;

    public static AppController getInstance() {
        return instance;
    }

    private class NotificationReceivedHandler implements H1_2.z_2 {
        @Override
        public void a(a1_2 notification) {
            JSONObject data = notification.d().d();

            if (data != null) {
                try {
                    if (data.has("status_wall")) {
                        data.getString("status_wall");
                        AppConstants.statusWallTab = "Status";
                    }
                    if (data.has("video_status")) {
                        AppConstants.videoStatusTab = "video_status";
                    }
                    if (data.has("gamezop")) {
                        AppConstants.gameZopAdsUrl = data.getString("gameZopAdsUrl");
                        AppConstants.gameZopTab = "gamezop";
                    }
                    if (data.has("gamesTab")) {
                        AppConstants.gamesTab = "gamesTab";
                    }

                    if (data.has("status_url")) {
                        String statusUrl = data.getString("status_url");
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

                Intent intent1 = new Intent(getApplicationContext(), SplashActivity.class);

                intent1.putExtra("status", "");
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent1);
            }
        }
    }

    private void launchUrl(String url) {

        Intent i1 = new Intent(Intent.ACTION_VIEW);
        i1.setData(Uri.parse(url));
        i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i1);
    }

    private void launchUrlSafely(String url) {
        Uri uri = Uri.parse(url);
        Intent i1 = new Intent(Intent.ACTION_VIEW, uri);
        i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(i1);
        } catch (ActivityNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SupportInstaller.install(this);
        com.google.firebase.crashlytics.a_2.a().c(true);
        FirebaseAnalytics.getInstance(this);
        new UserSession(this);
        instance = this;

        PipelineConfig.Builder disable = PipelineConfig.newBuilder(getApplicationContext());
        disable.experimentalOptions().configureDrawing(true, 0, Integer.MAX_VALUE, true).setEnabled(true);
        PipelineConfig.getDefaultRequestConfig().setEnabled(true);

        PipelineInitializer.initialize(getApplicationContext(), disable.build());

        H1_2.M0(this);
        H1_2.C1("YOUR_ONESIGNAL_APP_ID");

        H1_2.F1(H1_2.w_2.VERBOSE, H1_2.w_2.NONE);

        H1_2.G1(new NotificationReceivedHandler());
    }
}
