/*
 * Covers the business status screen, using the Device helpers to install the business app, grant
 * storage and plant media in its status folder. The first test checks the tabs' counts, saves a
 * long-pressed status through the selection mode, and leaves by Up. The second denies the legacy
 * storage permissions, goes through the app-settings round trip, and checks that the list reloads.
 * Both tests use settle to let background loading and posted UI work finish, and list to reach a
 * page's RecyclerView through ViewPager2's fragment tag.
 */
package com.evvovik.statusaver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.evvovik.statusaver.Device;
import com.evvovik.statusaver.R;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import helpers.FileStorage;

/** The business statuses: recent and viewed tabs, a status saved from the selection, Up, back from the app settings. */
@RunWith(RobolectricTestRunner.class)
public class BusinessStatusActivityTest {

    @Test
    public void businessStatusesAreListedAndSaved() throws Exception {
        Device.install("com.whatsapp.w4b");
        Device.grantStorage();
        File folder = new File(Environment.getExternalStorageDirectory(), "WhatsApp Business/Media/.Statuses");
        folder.mkdirs();
        Device.image("shop.jpg", 90, 160, 0xFF3F51B5, 5_000L).renameTo(new File(folder, "shop.jpg"));
        // The helpers create the files elsewhere; renameTo moves them into the business status
        // folder the screen scans.
        Device.video("offer.mp4", System.currentTimeMillis()).renameTo(new File(folder, "offer.mp4"));

        BusinessStatusActivity business = Robolectric.buildActivity(BusinessStatusActivity.class).setup().get();
        settle();
        assertEquals("Business sign", ((TabLayout) business.findViewById(R.id.tabLayout)).getTabAt(3).getText().toString());
        RecyclerView recent = list(business, 0);
        // The recent tab lists both statuses.
        assertEquals(2, recent.getAdapter().getItemCount());
        assertEquals(1, list(business, 1).getAdapter().getItemCount()); // only the status older than a day

        // Row 0 of the recent tab is offer.mp4, the file the save below copies; the long press
        // starts the selection mode, a private field read by reflection.
        recent.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ActionMode mode = ReflectionHelpers.getField(business, "actionMode");
        assertEquals("1", mode.getTitle());
        business.onActionItemClicked(mode, new RoboMenuItem(R.id.cabMenuSave));
        assertTrue(new File(FileStorage.getDownloadDirectory(business), "offer.mp4").exists());
        // The third page then lists the one saved file.
        assertEquals(1, list(business, 2).getAdapter().getItemCount());

        business.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(business.isFinishing());
    }

    @Test
    public void backFromTheAppSettingsRefreshesWithoutLegacyStorage() throws Exception {
        Device.install("com.whatsapp.w4b");
        Device.grantStorage();
        // With these two denied, the refresh after settings cannot rely on the legacy storage
        // permissions.
        shadowOf(Device.app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE); // never granted from API 33 on
        File folder = new File(Environment.getExternalStorageDirectory(), "WhatsApp Business/Media/.Statuses");
        folder.mkdirs();
        Device.image("shop.jpg", 90, 160, 0xFF3F51B5, 5_000L).renameTo(new File(folder, "shop.jpg"));
        BusinessStatusActivity business = Robolectric.buildActivity(BusinessStatusActivity.class).setup().get();
        settle();
        assertEquals(1, list(business, 0).getAdapter().getItemCount());

        // A second status is added mid-flow; seeing two afterwards proves the return from settings
        // reloaded the list.
        Device.video("offer.mp4", System.currentTimeMillis()).renameTo(new File(folder, "offer.mp4"));
        // A denied media-image result makes the screen offer a way to the app settings.
        business.onRequestPermissionsResult(110, new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                new int[]{PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // "Permission necessary": to the app settings
        Intent settings = shadowOf(business).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        shadowOf(business).receiveResult(settings, Activity.RESULT_OK, null);
        settle();
        // The return from settings must not trigger another permission request; the reload goes
        // ahead with what is granted.
        assertNull(shadowOf(business).getLastRequestedPermission());
        assertEquals(2, list(business, 0).getAdapter().getItemCount());
    }

    private static void settle() throws InterruptedException {
        // Six rounds of a short real sleep plus 300 ms of looper time, 1.8 s in all: the sleep
        // lets worker threads run, and the idle runs their posted results and any delayed UI work.
        for (int i = 0; i < 6; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    private static RecyclerView list(BusinessStatusActivity business, int page) {
        // ViewPager2's FragmentStateAdapter tags its fragments "f" plus the item id, which by
        // default is the page index.
        return business.getSupportFragmentManager().findFragmentByTag("f" + page).requireView().findViewById(R.id.recyclerview);
    }
}
