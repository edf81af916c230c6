/*
 * Sends two notification opens through OneSignal.openNotification and checks, from Robolectric's
 * shadow of Device.app(), what each one started: a JSON payload must come back as an ACTION_VIEW
 * intent for its link, and a null payload must start SplashActivity.
 */
package com.evvovik.statusaver.appcontroller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evvovik.statusaver.Device;
import com.evvovik.statusaver.activity.SplashActivity;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An opened push notification: its status_url is opened, and one without data opens the splash. */
@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    @Test
    public void openedNotificationOpensItsLinkOrTheApp() throws Exception {
        OneSignal.openNotification(new JSONObject().put("status_url", "https://statusapp.example/new"));
        // getNextStartedActivity removes the oldest recorded start from its queue, so each check
        // sees only the intent from the open just above it.
        Intent link = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://statusapp.example/new", link.getDataString());

        OneSignal.openNotification(null);
        Intent splash = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
    }
}
