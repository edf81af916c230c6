/*
 * Robolectric test of the normal launch. It seeds the device, starts the local server, runs the
 * splash screen until it finishes, then builds the activity the splash started and checks that the
 * first page's grid shows the two seeded images. launchSplash and waitFor are public static so
 * other tests can use the same looper-driving steps.
 */
package com.evvovik.statusaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.evvovik.statusaver.activity.MainActivity;
import com.evvovik.statusaver.activity.SplashActivity;
import com.evvovik.statusaver.appcontroller.AppController;
import com.evvovik.statusaver.fragment.ImageFragment;
import com.evvovik.statusaver.stub.LocalServer;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The launcher path: AppController, SplashActivity, then MainActivity listing the seeded statuses. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private LocalServer server;

    @After
    public void tearDown() {
        // This assumes the test assigned server; if the test failed before that, server is still
        // null here.
        server.stop();
    }

    @Test
    public void launcherReachesMainWithImageStatuses() throws Exception {
        server = LocalServer.start();
        Device.standard();
        // This checks that the manifest's application class was created, so its onCreate ran
        // before the splash starts.
        assertTrue(Device.app() instanceof AppController);
        Intent next = shadowOf(launchSplash()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Robolectric only records started intents without launching them, so the recorded intent
        // is used to build a new MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(3, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());
        ImageFragment images = (ImageFragment) main.getSupportFragmentManager().getFragments().get(0);
        RecyclerView grid = images.requireView().findViewById(R.id.recyclerview);
        // The expected count is two, not three: the seeded video is not counted in this image
        // grid.
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
    }

    /** Starts the splash and waits until it finishes (it has then started the next activity). */
    public static SplashActivity launchSplash() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
        return splash;
    }

    /** Runs the main looper (and lets background tasks work) until done, for at most 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        // The condition is checked before each round, so a condition that is already true returns
        // without idling. 100 rounds of 100 ms of looper time make the 10 s limit, and each round
        // also sleeps 20 ms of real time for background threads.
        for (int i = 0; i < 100 && !(ok = done.getAsBoolean()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The test fails if the condition never became true within the limit.
        assertTrue(ok);
    }
}
