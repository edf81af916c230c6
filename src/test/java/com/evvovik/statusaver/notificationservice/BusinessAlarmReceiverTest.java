/*
 * Runs BusinessAlarmReceiver twice on the Robolectric application. Each time it checks that the
 * receiver started RestartService, runs that service by hand with start id i, and checks that the
 * service stopped itself and that DataBaseHelper's count for today is now i. Afterwards the first
 * posted notification must be titled "New statuses" and open SplashActivity.
 */
package com.evvovik.statusaver.notificationservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evvovik.statusaver.database.DataBaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import restart.RestartService;

@RunWith(RobolectricTestRunner.class)
public class BusinessAlarmReceiverTest {

    @Test
    public void alarmShowsNotificationAndCountsIt() {
        Application app = RuntimeEnvironment.getApplication();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        DataBaseHelper db = new DataBaseHelper(app);

        for (int i = 1; i <= 2; i++) {
            new BusinessAlarmReceiver().onReceive(app, new Intent());
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(RestartService.class.getName(), started.getComponent().getClassName());
            // Robolectric only records a started service and never creates it, so the test builds
            // one from the recorded intent and runs it with start id 1, then 2.
            RestartService service = Robolectric.buildService(RestartService.class, started)
                    .create().startCommand(0, i).get();
            assertTrue(shadowOf(service).isStoppedBySelf());
            // notifCount returns a String, so the count is compared as "1" after the first alarm
            // and "2" after the second.
            assertEquals(String.valueOf(i), db.notifCount(today));
        }

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("New statuses", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("com.evvovik.statusaver.activity.SplashActivity",
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
