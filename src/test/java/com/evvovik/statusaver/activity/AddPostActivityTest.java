/*
 * Exercises the post-creation screen against a local stub server. One helper inserts a fake
 * gallery video and hands it back as the picker's result. Another opens the hashtag screen from
 * the intent the post screen started. The tests follow a post from pick to upload, run through the
 * form's refusals in order, and cover the tag screen's refresh, chip and back handling. Each test
 * starts the server, sets a user id, builds the activity and waits for its three language chips,
 * and the server is stopped afterwards. Results between the two activities are passed by hand with
 * receiveResult.
 */
package com.evvovik.statusaver.activity;

import static com.evvovik.statusaver.LauncherTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evvovik.statusaver.R;
import com.evvovik.statusaver.stub.LocalServer;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Map;

import session.UserSession;

/** Posting: pick a video, tag it in AddHashTagActivity, choose a language, upload; and the form's refusals. */
@RunWith(RobolectricTestRunner.class)
public class AddPostActivityTest {
    /**
     * One test stops and restarts this mid-way, so tearDown always stops whichever instance is
     * current.
     */
    private LocalServer server;
    private AddPostActivity post;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        UserSession.setUserId("1");
        post = Robolectric.buildActivity(AddPostActivity.class).setup().get();
        ChipGroup languages = post.findViewById(R.id.chipGroup);
        // The chips arrive from the server after setup returns, so the test waits; three is the
        // count the stub serves.
        waitFor(() -> languages.getChildCount() == 3);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Hands the picker's answer in: a gallery video of the given size with one frame. */
    private void pick(String name, long size) throws Exception {
        ContentResolver resolver = post.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        // Inserting into the media store yields a content URI and a DATA path, which the test then
        // fills with a file.
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor row = resolver.query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            path = row.getString(0);
        }
        // The parent folders may not exist yet, and RandomAccessFile cannot create the file
        // without them.
        new File(path).getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            // setLength sizes the file without writing any content; the size is what the screen's
            // video limit checks.
            file.setLength(size);
        }
        // The retriever shadow answers only for paths registered here, so the screen sees a 90×160
        // video of 2000 ms with one frame at 1 000 000 µs, one second in.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "90");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "160");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(path, 1_000_000L, Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888));
        post.findViewById(R.id.pick_media_layout).performClick();
        ShadowActivity shadow = shadowOf(post);
        // The pick tap starts the picker for a result; handing that same intent back with
        // RESULT_OK and the URI completes the round trip as if the user chose the video.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Taps the first row once it shows the name. */
    private static void tapRow(RecyclerView list, String name) throws Exception {
        // Search filtering finishes later, so this waits until row 0 shows the expected name;
        // tapping earlier would pick whichever tag was there.
        waitFor(() -> {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
            return row != null && name.equals(((AddHashTagActivity.TagViewHolder) row).nameText.getText().toString());
        });
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    private AddHashTagActivity openTags() throws Exception {
        post.findViewById(R.id.hashtag_layout).performClick();
        Intent intent = shadowOf(post).getNextStartedActivityForResult().intent;
        // The tag screen is built from the intent the post screen started, so it gets the same
        // extras the real flow passes.
        AddHashTagActivity tags = Robolectric.buildActivity(AddHashTagActivity.class, intent).setup().get();
        RecyclerView list = tags.findViewById(R.id.recyclerView);
        // Five is the unfiltered tag count the stub serves.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        return tags;
    }

    private static SearchView searchView(AddHashTagActivity tags) {
        // The SearchView is the action view of the toolbar's search menu item, not a view in the
        // layout.
        return (SearchView) ((Toolbar) tags.findViewById(R.id.toolbar)).getMenu().findItem(R.id.searchMenu).getActionView();
    }

    @Test
    public void postWithPickedTagsIsUploaded() throws Exception {
        pick("first.mp4", 1000);
        PlayerView playerView = post.findViewById(R.id.player_view);
        waitFor(() -> playerView.getPlayer() != null);
        ExoPlayer first = (ExoPlayer) playerView.getPlayer();
        // A second pick must swap in a new player and release the first ExoPlayer.
        pick("sunset.mp4", 1000);
        waitFor(() -> playerView.getPlayer() != first);
        assertTrue(first.isReleased());
        // Waiting for frameLayout2 to show makes sure the pick is finished before the title is
        // typed.
        waitFor(() -> post.findViewById(R.id.frameLayout2).getVisibility() == View.VISIBLE);
        ((EditText) post.findViewById(R.id.title_input)).setText("Sunset");

        AddHashTagActivity tags = openTags();
        RecyclerView list = tags.findViewById(R.id.recyclerView);
        SearchView search = searchView(tags);
        // The query "TRA" still finds "#travel", so matching ignores case, and the row keeps its
        // leading '#'.
        search.setQuery("TRA", false);
        tapRow(list, "#travel");
        // A capitalised query with a trailing space yields a row named "beach"; the title and
        // request later carry it as "#beach", so a '#' is added where missing.
        search.setQuery("Beach ", false);
        tapRow(list, "beach");
        tags.findViewById(R.id.doneButton).performClick();
        assertTrue(tags.isFinishing());
        // The tag screen's result is delivered by hand; the tags are appended to the typed title,
        // each after a single space.
        shadowOf(post).receiveResult(tags.getIntent(), shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        assertEquals("Sunset #travel #beach", ((EditText) post.findViewById(R.id.title_input)).getText().toString());

        // Chip ids match language ids here: clicking the view with id 2 sends language_id "2".
        post.findViewById(R.id.chipGroup).findViewById(2).performClick();
        post.findViewById(R.id.button_submit).performClick();
        waitFor(post::isFinishing);
        assertEquals("Post added successfully", ShadowToast.getTextOfLatestToast());
        // The request fields arrive as a map; tags go under indexed keys, so tags[1] is the second
        // tag picked.
        Map<String, String> sent = server.received("add_post").get(0);
        assertEquals("2", sent.get("language_id"));
        assertEquals("#beach", sent.get("tags[1]"));
        assertEquals("Sunset #travel #beach", sent.get("title"));
    }

    @Test
    public void formRefusesLargeVideoAndMissingParts() throws Exception {
        // 16L << 20 is 16 × 1 048 576 = 16 777 216 bytes, which the screen refuses with
        // error_video_large; the 1000-byte picks pass.
        pick("big.mp4", 16L << 20);
        waitFor(() -> post.getString(R.string.error_video_large).equals(ShadowToast.getTextOfLatestToast()));
        // a pick the media store has no row for
        new VideoThumbnailTask(post, ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 999), new Handler(Looper.getMainLooper())).run();
        // A refused video followed by a pick with no row leaves the screen without a video, so
        // submit stops at the first check.
        View submit = post.findViewById(R.id.button_submit);
        submit.performClick();
        assertEquals(post.getString(R.string.error_add_video), ShadowToast.getTextOfLatestToast());
        // Setting a thumbnail file directly passes the video check and exposes the next refusal: a
        // title with no hashtag.
        AddPostActivity.setThumbFile(post, new File("thumb.jpg"));
        submit.performClick();
        assertEquals(post.getString(R.string.error_add_hastag), ShadowToast.getTextOfLatestToast());
        ((EditText) post.findViewById(R.id.title_input)).setText("Hi #a");
        // The checks run in a fixed order: video, hashtag, language; each step fixes one and
        // reveals the next toast.
        submit.performClick();
        assertEquals(post.getString(R.string.error_add_language), ShadowToast.getTextOfLatestToast());

        pick("removed.mp4", 1000);
        waitFor(() -> post.findViewById(R.id.remove_media).getVisibility() == View.VISIBLE);
        // Removing the media undoes the pick, so even with a title and a language the form falls
        // back to error_add_video.
        post.findViewById(R.id.remove_media).performClick();
        post.findViewById(R.id.chipGroup).findViewById(2).performClick();
        submit.performClick();
        assertEquals(post.getString(R.string.error_add_video), ShadowToast.getTextOfLatestToast());
        // None of the refused submits reached the server.
        assertTrue(server.received("add_post").isEmpty());
    }

    @Test
    public void tagScreenRefreshesClosesChipsAndBacksOutOfSearch() throws Exception {
        AddHashTagActivity tags = openTags();
        RecyclerView list = tags.findViewById(R.id.recyclerView);
        SwipeRefreshLayout swipe = tags.findViewById(R.id.swipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // Two category_api calls are expected, the first load and this refresh, and the list still
        // holds five, so a reload replaces the rows rather than appending.
        waitFor(() -> server.received("category_api").size() == 2 && list.getAdapter().getItemCount() == 5);

        tapRow(list, "#love");
        ChipGroup chips = tags.findViewById(R.id.chipGroup);
        assertEquals("#love", ((Chip) chips.getChildAt(0)).getText().toString());
        ((Chip) chips.getChildAt(0)).performCloseIconClick();
        assertEquals(View.GONE, chips.getVisibility());

        // With the server down the refresh fails; the screen must toast "Load failed" and clear
        // the spinner that was turned on by hand.
        server.stop();
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitFor(() -> "Load failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(swipe.isRefreshing());
        // A new server replaces the stopped one so that tearDown has an instance to stop.
        server = LocalServer.start();

        SearchView search = searchView(tags);
        search.setIconified(false);
        // Back while the search is expanded collapses it instead of closing the screen.
        tags.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(search.isIconified());
        assertTrue(!tags.isFinishing());
        tags.findViewById(R.id.doneButton).performClick();
        // Done with no tags chosen returns RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tags).getResultCode());
        // A missing video file is set first, so the cancelled result ends in the "Video not found"
        // toast and leaves the title empty.
        AddPostActivity.setVideoFile(post, new File("gone.mp4"));
        shadowOf(post).receiveResult(tags.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals("", ((EditText) post.findViewById(R.id.title_input)).getText().toString());
        assertEquals("Video not found", ShadowToast.getTextOfLatestToast());
    }
}
