/*
 * Exercises the online status feed and its full-screen viewer against LocalServer. It checks both
 * what the screens show and which parameters the server recorded per endpoint. feed() waits until
 * two page requests are in and six rows are shown. open() taps a tile and replays the started
 * intent into a StatusFullActivity. Downloads, shares and reposts are checked through files in
 * FileStorage directories, toasts and the intents handed to choosers. Network work finishes off
 * the test thread, so each step polls with waitFor before it asserts.
 */
package com.evvovik.statusaver.activity;

import static com.evvovik.statusaver.LauncherTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.evvovik.statusaver.Device;
import com.evvovik.statusaver.R;
import com.evvovik.statusaver.stub.LocalServer;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import fragments.StatusActionDialog;
import fragments.VideoFragment;
import helpers.FileStorage;

/** The online status feed and its full-screen viewer, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class StatusActivityTest {
    private LocalServer server;

    /**
     * FileProvider keeps its path strategies in the static sCache across tests, while each
     * Robolectric test gets new directories, so the cache is cleared before the server starts.
     */
    @Before
    public void setUp() throws Exception {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        server = LocalServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns one parameter from every recorded request to the endpoint, in request order. A
     * request that lacks the key adds null.
     */
    private List<String> asked(String endpoint, String key) {
        List<String> values = new ArrayList<>();
        for (Map<String, String> params : server.received(endpoint)) values.add(params.get(key));
        return values;
    }

    /** The feed with its first page, then the endless scroll's empty second page. */
    private StatusActivity feed() throws Exception {
        StatusActivity feed = Robolectric.buildActivity(StatusActivity.class).setup().get();
        // Both page requests must be recorded before the count is checked, or a late reply could
        // add rows or inserts in the middle of a test.
        waitFor(() -> server.received("get_status_all").size() == 2);
        waitFor(() -> ((RecyclerView) feed.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 6);
        return feed;
    }

    /** Taps the tile; no ad fills, so the viewer opens at it. */
    private StatusFullActivity open(StatusActivity feed, int position) {
        RecyclerView grid = feed.findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // position must be on screen.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(feed).getNextStartedActivity();
        return Robolectric.buildActivity(StatusFullActivity.class, intent).setup().get();
    }

    /** The first position of each range of rows the feed's grid is told were inserted. */
    private static List<Integer> inserted(StatusActivity feed) {
        // The observer is added after loading, so it records only later inserts. The list fills as
        // the main thread delivers notifications, which is why callers poll its size.
        List<Integer> starts = new ArrayList<>();
        ((RecyclerView) feed.findViewById(R.id.recycler_view)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                starts.add(positionStart);
            }
        });
        return starts;
    }

    private static Intent chooser(Activity activity) {
        // The started intent is a chooser, so the intent it wraps is read from EXTRA_INTENT.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void feedPagesOnScrollAndRefreshesFromTheFirstPage() throws Exception {
        StatusActivity feed = feed();
        List<Integer> starts = inserted(feed);
        feed.onRefresh();
        waitFor(() -> starts.size() == 2);
        // Pages 0 and 1 come from the first load, then 0 and 1 again from the refresh, so a
        // refresh always restarts at page 0.
        assertEquals(List.of("0", "1", "0", "1"), asked("get_status_all", "page"));
        assertEquals(List.of(0, 6), starts); // each page goes in after the rows already there
        // The count is still six although page 0 went in again at position 0, so the refresh
        // removed the old rows first.
        assertEquals(6, ((RecyclerView) feed.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void viewerPagesFromTheTappedStatusAndBackReturnsItsPlace() throws Exception {
        StatusActivity feed = feed();
        StatusFullActivity full = open(feed, 2);
        ViewPager2 pager = full.findViewById(R.id.pager);
        // The pager opens at the tapped position. ViewPager2 tags its fragments "f" plus the item
        // id, so "f2" is the third status, a video.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(full.getSupportFragmentManager().findFragmentByTag("f2") instanceof VideoFragment);
        pager.setCurrentItem(5, false);
        full.onPageSelected(5); // as a menu toggle or an action does on the last page, before the reply
        // Both the selection and the direct onPageSelected call reach the last page, yet page 2 is
        // requested only once; when it is answered the counter moves to 3.
        waitFor(() -> (int) ReflectionHelpers.getField(full, "page") == 3); // page 2 asked and answered
        assertEquals(List.of("0", "1", "2"), asked("get_status_all", "page")); // once

        shadowOf(full).clickMenuItem(R.id.info);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.title);
        // Position 5 is the sixth status, whose title the info dialog shows.
        assertEquals("Status 6 of the day", title.getText().toString());

        full.getOnBackPressedDispatcher().onBackPressed();
        Intent result = shadowOf(full).getResultIntent();
        // Back returns the viewer's current position, 5, so the feed can return to it.
        assertEquals(5, result.getIntExtra("pos", 0));
        List<Integer> starts = inserted(feed);
        // The result is delivered by hand, since the two activities were built separately.
        shadowOf(feed).receiveResult(full.getIntent(), Activity.RESULT_OK, result);
        assertEquals(3, (int) ReflectionHelpers.getField(feed, "page")); // the feed goes on after the viewer's pages
        assertEquals(List.of(6), starts); // the viewer's statuses go in after the feed's six
    }

    @Test
    public void viewerDownloadsOnceReportsAndReusesTheCopy() throws Exception {
        Device.install("com.whatsapp");
        StatusFullActivity full = open(feed(), 0);
        View down = full.findViewById(R.id.action_down);
        down.performClick();
        // Without storage permission the first tap only requests it, with request code 561.
        assertEquals(561, shadowOf(full).getLastRequestedPermission().requestCode);

        Device.grantStorage();
        down.performClick();
        // The name is "S_", the status id 1, its title "Status 1" and the media file name
        // "status1.jpg", joined by underscores.
        File saved = new File(FileStorage.getDownloadDirectory(full), "S_1_Status 1_status1.jpg");
        // The download report arrives after the file is written, so waiting for it means the copy
        // is complete.
        waitFor(() -> !server.received("status_download").isEmpty());
        assertTrue(saved.length() > 0);
        assertEquals(List.of("1"), asked("status_download", "status_wall_id"));
        assertEquals("Downloaded Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, full.findViewById(R.id.progress_container).getVisibility());
        String preview = ((SimpleDraweeView) full.findViewById(R.id.preview_image)).getController().toString();
        assertTrue(preview, preview.contains("uri=http://api.example/restapi_status_new/media/status1.jpg,")); // the status, not its bare name

        // The second tap finds the saved file and only says so.
        down.performClick();
        assertEquals("Already Downloaded", ShadowToast.getTextOfLatestToast());
        full.findViewById(R.id.action_repost).performClick();
        Intent repost = chooser(full);
        // Reposting targets the WhatsApp package and passes the saved copy as a FileProvider
        // content URI, with the space in the name encoded as %20.
        assertEquals("com.whatsapp", repost.getPackage());
        assertEquals("content://com.evvovik.statusaver/share/S_1_Status%201_status1.jpg",
                repost.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        full.findViewById(R.id.action_wallpaper).performClick();
        // Setting a wallpaper hands the file over with ACTION_ATTACH_DATA.
        assertEquals(Intent.ACTION_ATTACH_DATA, shadowOf(full).getNextStartedActivity().getAction());
    }

    @Test
    public void videoIsFetchedForSharing() throws Exception {
        // Permission is granted up front, so the share goes straight to fetching the file.
        Device.grantStorage();
        StatusFullActivity full = open(feed(), 2);
        full.findViewById(R.id.action_share).performClick();
        // A shared video is copied into the status directory, not into the download one.
        File copy = new File(FileStorage.getStatusDirectory(full), "S_3_Status 3_status3.mp4");
        // peekNextStartedActivity leaves the intent queued, so chooser() can still read it.
        waitFor(() -> shadowOf(full).peekNextStartedActivity() != null);
        assertTrue(copy.exists());
        assertEquals("video/*", chooser(full).getType());
    }

    @Test
    public void feedReportsDownloadsAndSharesWhenItHearsTheDialog() throws Exception {
        StatusActivity feed = feed();
        // The dialog is shown straight on the feed with the "download" action, without the viewer,
        // so the feed itself must report the download and show the toast.
        StatusActionDialog.newInstance("Image", "", "", "http://api.example/restapi_status_new/media/status2.jpg",
                "Status 2", "2", "download").show(feed.getSupportFragmentManager(), "DownloadingFragment");
        waitFor(() -> !server.received("status_download").isEmpty());
        assertEquals(List.of("1"), asked("status_download", "status_wall_id"));
        assertEquals("Downloaded Successfully", ShadowToast.getTextOfLatestToast());
        StatusActionDialog.newInstance("Image", "", "", "http://api.example/restapi_status_new/media/status2.jpg",
                "Status 2", "2", "share").show(feed.getSupportFragmentManager(), "DownloadingFragment");
        // The same dialog with the "share" action leads the feed to start a chooser for an
        // ACTION_SEND.
        waitFor(() -> shadowOf(feed).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_SEND, chooser(feed).getAction());
    }
}
