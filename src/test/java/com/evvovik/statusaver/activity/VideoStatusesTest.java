/*
 * Covers the video side of the app on LocalServer: the category grid, a category's statuses in
 * TagStatusActivity, the VideoStatusFullActivity pager and a poster's MyProfileActivity. Each
 * screen is built from the intent the previous one started, which is read from the application's
 * shadow. settle() lets callbacks from network threads run on the paused main looper before
 * anything is asserted. Parameters the server recorded show which page, id or user each action
 * sent. Failure paths stop the server or point the http proxy at a small loopback socket with a
 * fixed reply, and the old proxy port is restored afterwards.
 */
package com.evvovik.statusaver.activity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.evvovik.statusaver.R;
import com.evvovik.statusaver.stub.LocalServer;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import api.ApiEndpoints;
import common.IntentUtils;
import entity.Language;
import helpers.FileStorage;
import session.UserSession;
import utils.EndlessScrollListener;

/** Categories, a category's statuses, the full-screen viewer and the poster's profile, on the local server. */
@RunWith(RobolectricTestRunner.class)
public class VideoStatusesTest {
    /**
     * Replaced in one test by a restarted server, so tearDown stops whichever one is current.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        // The session user is 1, which makes the second status in the love list the user's own
        // post, the one whose menu offers delete.
        UserSession.setUserId("1");
        // FileProvider keeps its roots across tests, while each test gets its own cache folder
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs 25 rounds, each sleeping 20 ms for background threads and then advancing the main
     * looper by 50 ms. That is about 0.5 s of real time and 1.25 s of looper time for posted
     * callbacks and delays to run.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Pops the next intent started by any activity of the app, so the caller need not know which
     * screen or adapter started it.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Fails at once if the intent targets another class, then builds the activity through resume
     * and lets its first requests finish.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    private static TagStatusActivity love() throws InterruptedException {
        // TagStatusActivity reads its category from the "model" extra: here id 1, named "love".
        Language model = new Gson().fromJson("{\"id\":1,\"name\":\"love\"}", Language.class);
        return open(TagStatusActivity.class, new Intent(RuntimeEnvironment.getApplication(), TagStatusActivity.class)
                .putExtra("model", model));
    }

    private static View view(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static RecyclerView pages(Activity viewer) {
        // ViewPager2 holds its pages in an inner RecyclerView, its first child, which is where the
        // page item views live.
        return (RecyclerView) ((ViewGroup) viewer.findViewById(R.id.viewPager)).getChildAt(0);
    }

    private static void click(View view) throws InterruptedException {
        view.performClick();
        settle();
    }

    private static void confirm() throws InterruptedException {
        // Presses the positive button of the most recent dialog, then settles so the request it
        // sends has completed.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE));
    }

    /** Pulls the list down: the spinner shows and the screen reloads. */
    private static void refresh(SwipeRefreshLayout swipe) throws InterruptedException {
        // setRefreshing(true) shows the spinner without calling the listener. The listener is
        // therefore read from the private mListener field and called, as a real pull would.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        settle();
    }

    /** The end of the list asks for the next page (the listener asks once per page shown). */
    private static void loadMore(Activity screen, String listener, RecyclerView list) throws InterruptedException {
        // Calls the screen's scroll listener, found by field name, directly instead of scrolling,
        // then settles.
        ReflectionHelpers.<EndlessScrollListener>getField(screen, listener).onLoadMore(0, 0, list);
        settle();
    }

    /** The start of each non-empty insert the adapter announces. */
    private static List<Integer> insertsAt(RecyclerView.Adapter<?> adapter) {
        List<Integer> starts = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Zero-length inserts are skipped, so a page that brings nothing adds no entry.
                if (itemCount > 0) starts.add(positionStart);
            }
        });
        return starts;
    }

    /** Points the app's http proxy at a loopback server that sends every request this reply, then closes the line. */
    private static ServerSocket answering(String reply) throws IOException {
        // Port 0 picks a free port. The socket listens only on loopback, with a backlog of 5.
        ServerSocket socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                    // Reads and discards the request headers up to the blank line, so the reply is
                    // written only after the whole request head has arrived.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    }
                    // The try-with-resources then closes the client socket, which ends the
                    // response.
                    client.getOutputStream().write(reply.getBytes(StandardCharsets.ISO_8859_1));
                } catch (IOException e) {
                    // closed by the test, or the client gave up
                }
            }
        });
        // The loop ends once the test closes the socket and accept throws. As a daemon thread it
        // also never keeps the JVM alive.
        thread.setDaemon(true);
        thread.start();
        // Only the proxy port is replaced, so callers save the old value and restore it.
        System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        return socket;
    }

    private String sent(String endpoint, String key) {
        List<Map<String, String>> requests = server.received(endpoint);
        // Returns the key from the latest request to the endpoint, or null when the endpoint was
        // never called.
        return requests.isEmpty() ? null : requests.get(requests.size() - 1).get(key);
    }

    @Test
    public void categoriesOpenTheirStatusesPageByPage() throws Exception {
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        settle();
        RecyclerView grid = categories.findViewById(R.id.recyclerView);
        // Five categories are shown, and the end of the list asks for the next page right away.
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals("2", sent("category_more_api", "page_number")); // the end of the list asks for the next page
        List<Integer> inserts = insertsAt(grid.getAdapter());
        refresh(categories.findViewById(R.id.swipeRefreshLayout));
        assertEquals(5, grid.getAdapter().getItemCount());
        // Requests so far: page 1 on load, page 2 from the end of the list, then page 1 again, the
        // third one, from the refresh.
        assertEquals("1", server.received("category_more_api").get(2).get("page_number")); // refreshed from the start
        assertEquals(List.of(0), inserts); // the page goes after what is shown: here, an emptied list
        click(grid.findViewHolderForAdapterPosition(0).itemView);
        // Tapping the first category opens its statuses, titled with its name.
        TagStatusActivity tags = open(TagStatusActivity.class, started());
        assertEquals("love", tags.getSupportActionBar().getTitle());
        RecyclerView list = tags.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getItemCount());
        // Two statuses, and the next request already asks for page 2.
        assertEquals("2", sent("video_status_by_category", "page_number"));
        inserts = insertsAt(list.getAdapter());
        refresh(tags.findViewById(R.id.swipe_refresh));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(List.of(0), inserts);
    }

    @Test
    public void viewerAppendsTheNextPageAfterTheShownStatuses() throws Exception {
        TagStatusActivity tags = love();
        click(view(tags.findViewById(R.id.list), 0, R.id.thumbnail));
        Intent intent = started();
        Bundle extras = intent.getBundleExtra(IntentUtils.EXTRA_BUNDLE);
        // handed the first status alone, with the first page still to fetch: it holds both
        extras.putParcelableArrayList("list", new ArrayList<>(TagStatusActivity.getVideoItems(tags).subList(0, 1)));
        extras.putInt("page", 1);
        // The activity is only created here, so the observer is in place before start and resume
        // trigger the fetch.
        ActivityController<VideoStatusFullActivity> viewer = Robolectric.buildActivity(VideoStatusFullActivity.class, intent).create();
        List<Integer> inserts = insertsAt(pages(viewer.get()).getAdapter());
        viewer.start().resume().visible();
        settle();
        // Page 1 is fetched because the extras say it is still to come.
        assertEquals("1", sent("video_status_by_category", "page_number"));
        assertEquals(3, pages(viewer.get()).getAdapter().getItemCount());
        // Page 1's two statuses go in at position 1, after the single status handed over, for
        // three in all.
        assertEquals(List.of(1), inserts);
    }

    @Test
    public void failedPageLoadsKeepThePageAndStopTheSpinner() throws Exception {
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        settle();
        TagStatusActivity tags = love();
        // The last of the two statuses is tapped, so the viewer will want page 2.
        click(view(tags.findViewById(R.id.list), 1, R.id.thumbnail)); // the last status: the viewer asks for page 2
        Intent intent = started();

        server.stop(); // the network is gone
        // The viewer opens while the server is down, so its request for page 2 fails.
        VideoStatusFullActivity viewer = open(VideoStatusFullActivity.class, intent);
        SwipeRefreshLayout swipe = categories.findViewById(R.id.swipeRefreshLayout);
        refresh(swipe);
        // A failed refresh still turns the spinner off.
        assertFalse(swipe.isRefreshing());
        swipe = tags.findViewById(R.id.swipe_refresh);
        refresh(swipe);
        assertFalse(swipe.isRefreshing());

        // The new server has recorded nothing yet, so get(0) below is the first request after the
        // restart.
        server = LocalServer.start(); // and back
        RecyclerView grid = categories.findViewById(R.id.recyclerView);
        loadMore(categories, "endlessScrollListener", grid);
        // Page 1 is asked again, so the failed refresh did not move the page counter on.
        assertEquals("1", server.received("category_more_api").get(0).get("page_number")); // the page the failed refresh asked for
        assertEquals(5, grid.getAdapter().getItemCount());
        RecyclerView list = tags.findViewById(R.id.list);
        loadMore(tags, "scrollListener", list);
        assertEquals("1", server.received("video_status_by_category").get(0).get("page_number"));
        assertEquals(2, list.getAdapter().getItemCount());
        ViewPager2 pager = viewer.findViewById(R.id.viewPager);
        // Going back to the first page and then to the last makes the viewer ask for more again.
        pager.setCurrentItem(0, false);
        settle();
        pager.setCurrentItem(1, false); // the last status again: the page that failed, not an earlier one
        settle();
        assertEquals("2", sent("video_status_by_category", "page_number"));
        // Page 2 is retried, and it adds nothing to the two statuses.
        assertEquals(2, pager.getAdapter().getItemCount());
    }

    @Test
    public void failedDownloadsKeepNoFileAndSaySo() throws Exception {
        TagStatusActivity tags = love();
        RecyclerView list = tags.findViewById(R.id.list);
        click(view(list, 0, R.id.thumbnail));
        VideoStatusFullActivity viewer = open(VideoStatusFullActivity.class, started());
        // The expected name is "S_", the video id 2, "720X1280" and the clip's file name
        // "clip2.mp4".
        File saved = new File(FileStorage.getDownloadDirectory(tags), "S_2_720X1280_clip2.mp4");
        // Kept so the finally block can point the proxy back at LocalServer.
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket gone = answering("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n")) {
            click(view(pages(viewer), 0, R.id.downloadLayout)); // a video the server no longer has
            settle();
            assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
            // A failed download is never passed to the media scanner.
            assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        }
        // The body announces one small chunk and never sends the closing zero-length chunk, so it
        // ends early when the socket closes. No partial file may be left behind.
        try (ServerSocket cutOff = answering("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4\r\nftyp\r\n")) {
            click(view(list, 0, R.id.download_layout)); // would share once saved
            assertFalse(saved.exists());
            assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
            click(view(pages(viewer), 0, R.id.downloadLayout));
            settle();
            assertFalse(saved.exists());
            assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
            // The download icon stays visible, so the user can try again.
            assertEquals(View.VISIBLE, view(pages(viewer), 0, R.id.downloadIcon).getVisibility()); // and can be tried again
        } finally {
            // Restored even when an assertion fails, so later tests still reach LocalServer.
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void statusRowsLikeFollowReportShareAndDelete() throws Exception {
        TagStatusActivity tags = love();
        RecyclerView list = tags.findViewById(R.id.list);
        click(view(list, 0, R.id.like_button));
        // A like raises the count shown in the row to 1 and reports the video's id, 2.
        assertEquals("1", ((TextView) view(list, 0, R.id.likes_count)).getText());
        assertEquals("2", sent("video_status_like", "video_like_id"));

        click(view(list, 0, R.id.menu_button));
        // Both menu actions are run on the same popup. Only the report asks for confirmation,
        // which confirm() then gives.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.follow, 0);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.report, 0);
        settle();
        confirm();
        assertEquals("2", sent("video_status_follow", "followers_id"));
        assertEquals("2", sent("video_status_report", "report_video_id"));
        assertEquals("Report Successfully", ShadowToast.getTextOfLatestToast());

        click(view(list, 0, R.id.download_layout)); // downloads; the share follows the media scan, or a tap on the saved file
        click(view(list, 0, R.id.download_layout));
        // The second tap starts a chooser whose wrapped intent carries the saved clip as a
        // FileProvider URI.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.evvovik.statusaver/share/S_2_720X1280_clip2.mp4",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals("2", sent("video_status_share", "video_id"));

        click(view(list, 1, R.id.menu_button)); // the user's own post
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.delete, 0);
        confirm();
        assertEquals("1", sent("video_status_delete", "video_id"));
        // Deleting the user's own post removes its row, which leaves one.
        assertEquals(1, list.getAdapter().getItemCount());

        // With an empty user id a like first needs a login: confirming the prompt opens
        // LoginActivity.
        UserSession.setUserId("");
        click(view(list, 0, R.id.like_button));
        confirm();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void viewerPlaysCountsViewsAndActsOnThePost() throws Exception {
        TagStatusActivity tags = love();
        click(view(tags.findViewById(R.id.list), 0, R.id.thumbnail));
        VideoStatusFullActivity viewer = open(VideoStatusFullActivity.class, started());
        // Opening the viewer reports a view for the shown video, id 2.
        assertEquals("2", sent("video_status_view", "video_id"));
        for (int i = 0; i < 10; i++) settle(); // the stand-in clip does not decode: the player reports it
        assertNotNull(((PlayerView) viewer.findViewById(R.id.videoView)).getPlayer().getPlayerError());

        RecyclerView pages = pages(viewer);
        click(view(pages, 0, R.id.downloadLayout));
        settle();
        File saved = new File(FileStorage.getDownloadDirectory(viewer), "S_2_720X1280_clip2.mp4");
        assertTrue(saved.isFile());
        // The saved file is handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        click(view(pages, 0, R.id.downloadLayout));
        assertEquals("Already Downloaded", ShadowToast.getTextOfLatestToast());
        click(view(pages, 0, R.id.shareLayout));
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
        assertEquals("2", sent("video_status_share", "video_id"));
        click(view(pages, 0, R.id.likeButton));
        assertEquals("1", ((TextView) view(pages, 0, R.id.likeCountText)).getText());
        click(view(pages, 0, R.id.followButton));
        // After following, the button offers to unfollow.
        assertEquals("Unfollow", ((TextView) view(pages, 0, R.id.followButton)).getText());
        assertEquals("2", sent("video_status_follow", "followers_id"));
        shadowOf(viewer).clickMenuItem(R.id.action_report);
        settle();
        confirm();
        assertEquals("2", sent("video_status_report", "report_video_id"));
        click(view(pages, 0, R.id.usernameText));
        // Tapping the poster's name opens their profile.
        assertEquals(MyProfileActivity.class.getName(), started().getComponent().getClassName());

        viewer.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // Back sets RESULT_OK for the list screen and finishes the viewer.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void profileListsThePostersVideosAndPagesOnInTheViewer() throws Exception {
        // The profile reads the poster from the "model" extra: user 2, whose videos it lists.
        Language post = new Gson().fromJson("{\"id\":2,\"user_id\":2,\"user_name\":\"Raj\"}", Language.class);
        MyProfileActivity profile = open(MyProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class).putExtra("model", post));
        RecyclerView grid = profile.findViewById(R.id.recyclerView);
        assertEquals(5, grid.getAdapter().getItemCount());
        // The fifth item, the last one on the first page, is opened.
        click(grid.findViewHolderForAdapterPosition(4).itemView);
        Intent intent = started();
        // The viewer is told to page through the profile's endpoint rather than a category's.
        assertEquals(ApiEndpoints.PROFILE, intent.getBundleExtra(IntentUtils.EXTRA_BUNDLE).getString("api"));
        VideoStatusFullActivity viewer = open(VideoStatusFullActivity.class, intent);
        assertEquals("2", sent("video_status_view", "video_id"));
        // Because the last loaded post was opened, the viewer asks the user endpoint for page 2 of
        // user 2 straight away.
        assertEquals("2", sent("video_status_by_user", "page_number")); // the last post was opened: the next page
        assertEquals("2", sent("video_status_by_user", "user_id"));
    }
}
