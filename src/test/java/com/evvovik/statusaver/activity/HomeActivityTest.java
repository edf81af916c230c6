/*
 * Drives the home screen with a local stub server and a standard device setup before each test.
 * The two ad flags in AppConfig are reset afterwards because tests change those statics. Helpers
 * build and settle the activity, reach a ViewPager2 page's list, read the private action mode,
 * name the next started screen, and press a dialog button whether it is an AppCompat or a platform
 * AlertDialog. The tests cover saving and deleting from the selection mode, the FAB and drawer
 * targets, loading posts, the ad and billing paths, the business unlock, the permission and
 * folder-picker flow, and the app lifecycle observer.
 */
package com.evvovik.statusaver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.BillingClient;
import com.evvovik.statusaver.Device;
import com.evvovik.statusaver.R;
import com.evvovik.statusaver.stub.LocalServer;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import helpers.FileStorage;
import session.UserSession;
import utils.AppConfig;

/** HomeActivity's tabs, selection commands, FAB and drawer, ads, billing and folder access. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The screens' package prefix, joined to a simple class name to match the component that was
     * started.
     */
    private static final String SCREENS = "com.evvovik.statusaver.activity.";
    private LocalServer server;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        Device.standard();
    }

    @After
    public void tearDown() {
        server.stop();
        // A purchase clears is_interstitial_Admob, so both flags are put back on for the next
        // test.
        AppConfig.is_interstitial_Admob = true;
        AppConfig.is_rewarded_Admob = true;
    }

    private void start() throws InterruptedException {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
    }

    private static void settle() throws InterruptedException {
        // Eight rounds of 40 ms real sleep and 300 ms of main-looper time, 2.4 s of looper time in
        // all, let background loaders finish and their results post.
        for (int i = 0; i < 8; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    private RecyclerView list(int page) {
        return home.getSupportFragmentManager().findFragmentByTag("f" + page).requireView().findViewById(R.id.recyclerview);
    }

    private ActionMode mode() {
        return ReflectionHelpers.getField(home, "actionMode");
    }

    private String next() {
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    private static void press(int button) {
        // The two dialog types each have their own getButton, so the cast picks the right one, and
        // the looper is idled so the click's work runs before the test goes on.
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                : ((android.app.AlertDialog) dialog).getButton(button)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSelectedStatusIsSavedThenDeletedFromTheSavedTab() throws Exception {
        start();
        TabLayout tabs = home.findViewById(R.id.tabs);
        // Five tabs with Saved at index 3; the first page lists three statuses and page 2 one.
        assertEquals(5, tabs.getTabCount());
        assertEquals("Saved", tabs.getTabAt(3).getText().toString());
        assertEquals(3, list(0).getAdapter().getItemCount());
        assertEquals(1, list(2).getAdapter().getItemCount());

        list(0).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertEquals("1", mode().getTitle());
        // Downloading ends the selection mode, leaving the field null, and copies clip.mp4, row 0,
        // into the download directory.
        home.onActionItemClicked(mode(), new RoboMenuItem(R.id.download));
        settle();
        assertNull(mode());
        assertTrue(new File(FileStorage.getDownloadDirectory(home), "clip.mp4").exists());

        ((ViewPager2) home.findViewById(R.id.viewpager)).setCurrentItem(3, false);
        // Settling after the switch gives the Saved page time to be created and to load before it
        // is read.
        settle();
        assertEquals(1, list(3).getAdapter().getItemCount());
        list(3).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // The Saved tab's selection offers delete but not download.
        assertFalse(mode().getMenu().findItem(R.id.download).isVisible());
        home.onActionItemClicked(mode(), new RoboMenuItem(R.id.delete));
        // Delete removes both the row and the saved file.
        assertEquals(0, list(3).getAdapter().getItemCount());
        assertFalse(new File(FileStorage.getDownloadDirectory(home), "clip.mp4").exists());
    }

    @Test
    public void fabAndDrawerOpenTheirScreensAndPostsAreListed() throws Exception {
        start();
        home.findViewById(R.id.fab).performClick();
        // Without a user id the FAB leads to login; once an id is set, the same tap opens
        // AddPostActivity.
        assertEquals(SCREENS + "LoginActivity", next());
        UserSession.setUserId("1");
        home.findViewById(R.id.fab).performClick();
        assertEquals(SCREENS + "AddPostActivity", next());

        NavigationView drawer = home.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_language, 0);
        assertEquals(SCREENS + "AddLanguageActivity", next());
        drawer.getMenu().performIdentifierAction(R.id.nav_more, 0);
        assertEquals(SCREENS + "StatusActivity", next());

        ((ViewPager2) home.findViewById(R.id.viewpager)).setCurrentItem(4, false);
        // Notifying the posts fragment with the "language" key leads page 4 to list posts, five
        // from the stub.
        AppConfig.notifyPostsFragment(home, "language");
        settle();
        ListView posts = home.getSupportFragmentManager().findFragmentByTag("f4").requireView().findViewById(R.id.posts_list);
        assertEquals(5, posts.getCount());

        // The first back returns from another page to page 0; the second, already on page 0, only
        // warns instead of leaving.
        home.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(0, ((ViewPager2) home.findViewById(R.id.viewpager)).getCurrentItem());
        home.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("Press back again to Exit", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removeAdsStaysUnpaidUntilAPurchaseArrives() throws Exception {
        start();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.no_ads));
        settle();
        press(DialogInterface.BUTTON_NEGATIVE); // a rewarded ad: no fill
        settle();
        assertEquals("Load Failed", ShadowToast.getTextOfLatestToast());
        // A failed ad leaves the interstitial flag on, so ads stay on.
        assertTrue(AppConfig.is_interstitial_Admob);

        // The test billing client delivers a no_ads purchase. The home then turns ads off, hides
        // the menu item, and sends the purchase token to in_app_purchase.
        BillingClient.deliverTestPurchase("no_ads", "token-1");
        settle();
        assertFalse(AppConfig.is_interstitial_Admob);
        assertFalse(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.no_ads).isVisible());
        assertEquals("token-1", server.received("in_app_purchase").get(0).get("token"));
    }

    @Test
    public void businessStatusesOpenAfterAnUnfilledAd() throws Exception {
        start();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.unlock_business_status));
        // Without the business app the unlock only toasts; once it is installed, the same item
        // shows the ad dialog, and an unfilled ad still opens BusinessStatusActivity.
        assertEquals("Please install WhatsApp Business first", ShadowToast.getTextOfLatestToast());
        Device.install("com.whatsapp.w4b");
        home.onOptionsItemSelected(new RoboMenuItem(R.id.unlock_business_status));
        settle();
        press(DialogInterface.BUTTON_NEGATIVE);
        settle();
        assertEquals(SCREENS + "BusinessStatusActivity", next());
    }

    @Test
    public void backFromTheAppSettingsNeedsNoLegacyStorage() throws Exception {
        shadowOf(Device.app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE); // never granted from API 33 on
        start();
        // A denied media-image result brings up the dialog whose positive button leads to the app
        // details settings.
        home.onRequestPermissionsResult(110, new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                new int[]{PackageManager.PERMISSION_DENIED});
        press(DialogInterface.BUTTON_POSITIVE); // "Permission necessary": to the app settings
        Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);
        settle();
        // After the return no permission is asked again, and the downloading fragment is added
        // even without the legacy storage permissions.
        assertNull(shadowOf(home).getLastRequestedPermission());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("DownloadingFragment") != null);
    }

    @Test
    public void aClosedHomeStopsWatchingTheApp() throws Exception {
        // ProcessLifecycleOwner's registry is shared by the whole process, so the count is
        // compared with what was already registered.
        LifecycleRegistry app = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        int watchers = app.getObserverCount();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        settle();
        assertEquals(watchers + 1, app.getObserverCount());
        // Destroying the home must remove the observer it added, or the app lifecycle would keep
        // hold of a destroyed activity.
        controller.pause().stop().destroy();
        assertEquals(watchers, app.getObserverCount());
    }

    @Test
    public void withoutAccessThePermissionAndThenThePickerAreAsked() throws Exception {
        shadowOf(Device.app()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Device.primaryVolume();
        start();
        // With the image permission denied, setup requests permissions with code 136.
        assertEquals(136, shadowOf(home).getLastRequestedPermission().requestCode);
        // The dialog callback tagged "permission" answers the request dialog by opening the
        // document-tree picker.
        home.onDialogResult("", "permission", null);
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // A tree for Download is refused with a "Wrong folder" dialog; confirming it brings the
        // permission dialog back, whose positive button opens the picker again.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://x/tree/Download")));
        settle();
        press(DialogInterface.BUTTON_POSITIVE); // "Wrong folder"
        settle();
        press(DialogInterface.BUTTON_POSITIVE); // PermissionDialogFragment
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
    }
}
