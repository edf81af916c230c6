package com.evvovik.statusaver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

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
import org.robolectric.util.ReflectionHelpers;

import helpers.FileStorage;

/** The business statuses: recent and viewed tabs, a status saved from the selection, Up. */
@RunWith(RobolectricTestRunner.class)
public class BusinessStatusActivityTest {

    @Test
    public void businessStatusesAreListedAndSaved() throws Exception {
        Device.install("com.whatsapp.w4b");
        Device.grantStorage();
        File folder = new File(Environment.getExternalStorageDirectory(), "WhatsApp Business/Media/.Statuses");
        folder.mkdirs();
        Device.image("shop.jpg", 90, 160, 0xFF3F51B5, 5_000L).renameTo(new File(folder, "shop.jpg"));
        Device.video("offer.mp4", System.currentTimeMillis()).renameTo(new File(folder, "offer.mp4"));

        BusinessStatusActivity business = Robolectric.buildActivity(BusinessStatusActivity.class).setup().get();
        for (int i = 0; i < 6; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertEquals("Business sign", ((TabLayout) business.findViewById(R.id.tabLayout)).getTabAt(3).getText().toString());
        RecyclerView recent = list(business, 0);
        assertEquals(2, recent.getAdapter().getItemCount());
        assertEquals(1, list(business, 1).getAdapter().getItemCount()); // only the status older than a day

        recent.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ActionMode mode = ReflectionHelpers.getField(business, "actionMode");
        assertEquals("1", mode.getTitle());
        business.onActionItemClicked(mode, new RoboMenuItem(R.id.cabMenuSave));
        assertTrue(new File(FileStorage.getDownloadDirectory(business), "offer.mp4").exists());
        assertEquals(1, list(business, 2).getAdapter().getItemCount());

        business.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(business.isFinishing());
    }

    private static RecyclerView list(BusinessStatusActivity business, int page) {
        return business.getSupportFragmentManager().findFragmentByTag("f" + page).requireView().findViewById(R.id.recyclerview);
    }
}
