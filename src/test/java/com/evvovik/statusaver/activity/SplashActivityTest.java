/*
 * Drives the launch screen through its branches against a LocalServer that is started before every
 * test and stopped after it. A maintenance flag leads to MaintenanceActivity. Splash-ad ratios, a
 * bad or missing setting and an unreachable server all still end in MainActivity. A device without
 * the WhatsApp package gets an install dialog. Each test changes server.settings() before it calls
 * launchSplash(), so a launch reads the values put just before it, and the outcome is read from
 * the next intent the activity's shadow recorded.
 */
package com.evvovik.statusaver.activity;

import static com.evvovik.statusaver.LauncherTest.launchSplash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evvovik.statusaver.Device;
import com.evvovik.statusaver.R;
import com.evvovik.statusaver.stub.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The splash's ways on: maintenance, a splash ad without fill, failed settings, no WhatsApp. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Created anew in setUp, so settings changed by one test never reach the next one.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * This consumes that intent from the shadow's queue, and it fails with a NullPointerException
     * when the activity started nothing.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void maintenanceShowsTheTextAndTheButtonOpensTheLink() throws Exception {
        // The package is installed first, because without it the splash stops at its install
        // dialog, as the last test shows.
        Device.install("com.whatsapp");
        server.settings().put("maintenance_mode_flag", true);
        Intent intent = shadowOf(launchSplash()).getNextStartedActivity();
        assertEquals(MaintenanceActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not run started activities by itself, so the captured intent is
        // replayed into a newly built MaintenanceActivity.
        Activity maintenance = Robolectric.buildActivity(MaintenanceActivity.class, intent).setup().get();
        assertEquals("We are improving the app.\nPlease come back soon.",
                ((TextView) maintenance.findViewById(R.id.tv_maintenance)).getText().toString().trim());
        TextView button = maintenance.findViewById(R.id.btn_maintenance);
        assertEquals("Learn more", button.getText().toString());
        button.performClick();
        Intent view = shadowOf(maintenance).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://api.example/", view.getDataString());
    }

    @Test
    public void splashAdWithoutFillAndFailedSettingsGoOnToMain() throws Exception {
        Device.install("com.whatsapp");
        server.settings().put("splash_ads_ratio", "1"); // every launch: the splash ad, no fill
        SplashActivity splash = launchSplash();
        // A ratio of 1 is stored as the int "ratio" in the "statusadsratio" preferences before the
        // ad is tried.
        assertEquals(1, splash.getSharedPreferences("statusadsratio", 0).getInt("ratio", 0));
        // The ad object exists, yet with no fill the splash still goes on to main.
        assertNotNull(ReflectionHelpers.getField(splash, "admobAds"));
        assertEquals(MainActivity.class.getName(), next(splash));

        for (String ratio : new String[]{"x", "0"}) { // a mistyped ratio, and one of zero
            server.settings().put("splash_ads_ratio", ratio);
            assertEquals(MainActivity.class.getName(), next(launchSplash()));
        }

        server.settings().remove("rate_us_flag"); // a key missing from the settings
        assertEquals(MainActivity.class.getName(), next(launchSplash()));

        // The proxy port is read before stop() and written back after it, so the next launch goes
        // to a loopback port where nothing listens.
        String port = System.getProperty("http.proxyPort"); // then the server is gone: connection refused
        server.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        assertEquals(MainActivity.class.getName(), next(launchSplash()));
    }

    @Test
    public void withoutWhatsAppOkOpensTheStoreOrToasts() {
        // No Device.install here, so WhatsApp is missing and the dialog shows as soon as the
        // splash is set up.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please install Whatsapp", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.whatsapp", shadowOf(splash).getNextStartedActivity().getDataString());

        // With checkActivities(true), Robolectric resolves started intents against installed
        // activities. The market intent now finds none, so the splash shows its toast.
        shadowOf(Device.app()).checkActivities(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }
}
