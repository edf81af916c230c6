/*
 * Drives the older main screen, whose ViewPager tabs hold image, video and downloaded grids, and
 * the full image and video viewers it opens. The Device helpers plant statuses, and the tests read
 * Constant's static lists, which the tabs and viewers share, to check what each screen shows.
 * Helpers reach a tab's fragment through the classic ViewPager tag, read the private action mode
 * by reflection, confirm dialogs, unwrap chooser intents, and idle the looper around background
 * scans. One test swaps the shared lists for ones that record any change made off the UI thread.
 */
package com.evvovik.statusaver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evvovik.statusaver.Device;
import com.evvovik.statusaver.LauncherTest;
import com.evvovik.statusaver.R;
import com.evvovik.statusaver.common.Constant;
import com.evvovik.statusaver.common.ViewHolders;
import com.evvovik.statusaver.fragment.ImageFragment;
import com.evvovik.statusaver.model.ImageModel;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** The older version's main screen, its tabs, the viewers it opens and the selection mode, as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The folder that saves from the viewers and the selection mode are expected to land in, as
     * the later file checks show.
     */
    private final File saved = new File(Environment.getExternalStorageDirectory(), "Status Downloader");

    @Test
    public void tabsAskForStorageReloadOnceGrantedAndBackLeaves() throws Exception {
        // Synchronized because scan threads may add names while the test thread reads the list.
        List<String> offMain = Collections.synchronizedList(new ArrayList<>());
        // The lists are replaced before the activity starts, so every add or clear the scans make
        // is checked for its thread.
        Constant.imageList = watched(offMain);
        Constant.videoList = watched(offMain);
        Constant.downloadedList = watched(offMain);
        Constant.positionList = watched(offMain);
        Device.install("com.whatsapp");
        File old = Device.image("old.jpg", 120, 200, Color.BLUE, 1_000_000L);
        File clip = Device.video("clip.mp4", 3_000_000L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Even before storage is granted the grids fill with one image and one video, and a
        // request that includes WRITE_EXTERNAL_STORAGE has been made.
        LauncherTest.waitFor(() -> grid(main, 0).getChildCount() == 1 && grid(main, 1).getChildCount() == 1);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // A newer image appears and storage is granted, then the grant result is delivered by
        // hand; after the reload new.jpg comes first in imageList.
        Device.image("new.jpg", 200, 120, Color.RED, 2_000_000L);
        Device.grantStorage();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        LauncherTest.waitFor(() -> grid(main, 0).getChildCount() == 2);
        assertEquals("new.jpg", Constant.imageList.get(0).getFilePath().getName());
        // The play button shows on the video cell but not on the image cell.
        assertEquals(View.GONE, cell(main, 0, 0).videoPlayButton.getVisibility());
        assertEquals(View.VISIBLE, cell(main, 1, 0).videoPlayButton.getVisibility());
        // Nothing has been saved yet, so the downloads tab shows its empty text.
        assertEquals("No downloads yet", ((TextView) tab(main, 2).findViewById(R.id.no_text)).getText().toString());

        // The statuses expire: a reload empties the grids.
        assertTrue(old.delete() && new File(old.getParent(), "new.jpg").delete() && clip.delete());
        // Delivering the grant again triggers a new scan of the now-empty folders.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        // The video tab's empty text appears once its scan finishes; idling afterwards lets the
        // image tab catch up.
        LauncherTest.waitFor(() -> ((TextView) tab(main, 1).findViewById(R.id.no_text)).getText().length() > 0);
        idle();
        assertEquals("No image statuses yet", ((TextView) tab(main, 0).findViewById(R.id.no_text)).getText().toString());
        assertEquals(0, grid(main, 0).getChildCount());
        assertEquals(0, grid(main, 1).getChildCount());
        assertEquals("[]", offMain.toString()); // the scans change the tabs' lists on the UI thread only

        main.onBackPressed();
        // Finishing may follow posted work, so the test waits for it.
        LauncherTest.waitFor(main::isFinishing);
    }

    /** Statuses and their viewers: image viewer actions, video viewer actions, and the tabs after returning. */
    @Test
    public void tapOpensViewersWhoseChangesShowInTheTabs() throws Exception {
        Device.standard();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // Device.standard plants two images and one video.
        LauncherTest.waitFor(() -> grid(main, 0).getChildCount() == 2 && grid(main, 1).getChildCount() == 1);

        cell(main, 0, 1).thumbImage.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FullImageActivity.class.getName(), open.getComponent().getClassName());
        // The intent carries the tapped position and the "image" source; the viewer's list is a
        // copy of imageList, equal to it but a different object.
        assertEquals(1, open.getIntExtra("position", -1));
        assertEquals("image", open.getStringExtra("fragment"));
        assertEquals(Constant.imageList, Constant.fullScreenImageList);
        assertNotSame(Constant.imageList, Constant.fullScreenImageList);
        FullImageActivity image = Robolectric.buildActivity(FullImageActivity.class, open).setup().get();
        ViewPager pager = image.findViewById(R.id.viewpager_full_image);
        assertEquals(1, pager.getCurrentItem());
        // Paging to item 0 before saving means the saved file is the first image, second.jpg.
        pager.setCurrentItem(0);
        image.findViewById(R.id.fb_save).performClick();
        assertTrue(new File(saved, "second.jpg").exists());
        assertTrue(ShadowToast.showedCustomToast("Downloaded successfully", R.id.toast_text));
        image.findViewById(R.id.fb_repost).performClick();
        idle();
        // Repost and set-as each open a chooser; chosen unwraps the intent inside it.
        assertEquals(Intent.ACTION_SEND, chosen(main).getAction());
        image.findViewById(R.id.fb_setas).performClick();
        idle();
        assertEquals(Intent.ACTION_ATTACH_DATA, chosen(main).getAction());
        shadowOf(image).clickMenuItem(android.R.id.home);
        assertTrue(image.isFinishing());
        // Pausing and resuming the main screen refreshes it, and the saved file then shows in the
        // downloads tab.
        home.pause().resume();
        LauncherTest.waitFor(() -> grid(main, 2).getChildCount() == 1);

        image = Robolectric.buildActivity(FullImageActivity.class, open).setup().get();
        // imageList index 1 is the file the viewer opened at position 1, the one deleted next.
        File first = Constant.imageList.get(1).getFilePath();
        image.findViewById(R.id.fb_delete).performClick();
        // Delete asks for confirmation first; after confirming, the file is gone and the viewer
        // closes.
        confirm();
        assertFalse(first.exists());
        assertTrue(image.isFinishing());
        home.pause().resume();
        LauncherTest.waitFor(() -> grid(main, 0).getChildCount() == 1);

        cell(main, 1, 0).thumbImage.performClick();
        open = shadowOf(main).getNextStartedActivity();
        // Video taps use the "videoposition" extra and fullvideoList rather than the image keys.
        assertEquals(0, open.getIntExtra("videoposition", -1));
        assertEquals("video", open.getStringExtra("fragment"));
        assertEquals(Constant.videoList, Constant.fullvideoList);
        VideoPlayerActivity video = Robolectric.buildActivity(VideoPlayerActivity.class, open).setup().get();
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.player));
        assertTrue(player.getVideoPath().endsWith("clip.mp4"));
        // The player is given the file by path and starts at once.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        View menu = video.findViewById(R.id.video_floatingMenu);
        video.findViewById(R.id.video_Layout).performClick();
        // Tapping the video area hides the floating menu.
        assertEquals(View.GONE, menu.getVisibility());
        video.findViewById(R.id.fb_video_save).performClick();
        assertTrue(new File(saved, "clip.mp4").exists());
        video.findViewById(R.id.fb_video_repost).performClick();
        idle();
        assertEquals("video/*", chosen(main).getType());
        video.findViewById(R.id.fb_video_delete).performClick();
        confirm();
        // Deleting the only video empties videoList, the same list the tab reads.
        assertTrue(Constant.videoList.isEmpty());
        assertTrue(video.isFinishing());
        home.pause().resume();
        LauncherTest.waitFor(() -> grid(main, 1).getChildCount() == 0);
    }

    @Test
    public void longPressSelectsAndTheModeSharesSavesAndDeletes() throws Exception {
        Device.standard();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LauncherTest.waitFor(() -> grid(main, 0).getChildCount() == 2);
        // A long press starts the mode with the first cell; a plain tap adds the second while the
        // mode is on, and tapping it again removes it, so the title goes from 2 to 1.
        cell(main, 0, 0).thumbImage.performLongClick();
        cell(main, 0, 1).thumbImage.performClick();
        idle();
        ActionMode mode = mode(main);
        assertEquals("2", mode.getTitle());
        ViewHolders wide = cell(main, 0, 0);
        assertEquals(View.VISIBLE, wide.selectedView.getVisibility());
        // The selection overlay covers the full height of the thumbnail.
        assertEquals(wide.thumbImage.getHeight(), wide.selectedView.getHeight());
        cell(main, 0, 1).thumbImage.performClick();
        assertEquals("1", mode.getTitle());
        // Sharing sends the one selected item as ACTION_SEND_MULTIPLE, ends the selection, and
        // clears ImageFragment's static selection state.
        main.onActionItemClicked(mode, mode.getMenu().findItem(R.id.share));
        idle();
        Intent send = chosen(main);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        LauncherTest.waitFor(() -> grid(main, 2).getChildCount() == 1); // the shared copy is a download
        assertFalse(ImageFragment.isMultiSelect);
        assertTrue(ImageFragment.selectedIds.isEmpty());
        assertEquals(View.GONE, cell(main, 0, 0).selectedView.getVisibility());

        cell(main, 0, 1).thumbImage.performLongClick();
        mode = mode(main);
        // Download from a new selection adds a second saved file.
        main.onActionItemClicked(mode, mode.getMenu().findItem(R.id.download));
        assertTrue(ShadowToast.showedCustomToast("Downloaded successfully", R.id.toast_text));
        LauncherTest.waitFor(() -> grid(main, 2).getChildCount() == 2);

        File wideFile = Constant.imageList.get(0).getFilePath();
        cell(main, 0, 0).thumbImage.performLongClick();
        mode = mode(main);
        // Delete from the mode needs confirmation; it removes the file and its cell, then ends
        // multi-select.
        main.onActionItemClicked(mode, mode.getMenu().findItem(R.id.delete));
        confirm();
        assertFalse(wideFile.exists());
        LauncherTest.waitFor(() -> grid(main, 0).getChildCount() == 1);
        assertFalse(ImageFragment.isMultiSelect);
    }

    /** Downloads: saved videos then images, one row whose file is gone; the tab's view is made twice. */
    @Test
    public void downloadsOpenTheTappedItemAfterRecreationAndDeleteRemovesIt() throws Exception {
        Device.standard();
        saved.mkdirs();
        String[] paths = new String[3];
        // The helpers make the files, which are then moved into the save folder; each renameTo
        // must succeed or the counts below would be off.
        File[] made = {Device.video("saved.mp4", 1_000L), Device.image("saved.jpg", 90, 160, Color.GREEN, 2_000L),
                Device.image("gone.jpg", 90, 160, Color.GRAY, 3_000L)};
        for (int i = 0; i < 3; i++) {
            paths[i] = new File(saved, made[i].getName()).getPath();
            assertTrue(made[i].renameTo(new File(paths[i])));
        }
        // Scanning registers all three in the media store, and deleting gone.jpg afterwards leaves
        // a row whose file is missing; the tab still shows three rows.
        MediaScannerConnection.scanFile(Device.app(), paths, null, null);
        assertTrue(new File(paths[2]).delete());
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        LauncherTest.waitFor(() -> grid(home.get(), 2).getChildCount() == 3);
        // Recreating rebuilds the tab's view, and the grid must show the same three rows again.
        home.recreate();
        MainActivity main = home.get();
        LauncherTest.waitFor(() -> grid(main, 2).getChildCount() == 3);

        // Older Android leaves the width of a file it cannot open (the stale row) at 0, not -1 as here.
        Constant.downloadedList.get(1).setWidth(0);
        // Row 1 is rebound so the changed width is drawn before the tap.
        grid(main, 2).getAdapter().notifyItemChanged(1);
        idle();
        ImageModel photo = Constant.downloadedList.get(2);
        // The downloads list holds the video first; cell 2 is the second image, so the position
        // sent is 1, an index into downloadedImageList.
        cell(main, 2, 2).thumbImage.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("position", -1));
        assertEquals("downloaded", open.getStringExtra("fragment"));
        assertEquals(Constant.downloadedImageList, Constant.fullScreenImageList);
        FullImageActivity image = Robolectric.buildActivity(FullImageActivity.class, open).setup().get();
        // The viewer opened from downloads hides its save button.
        assertEquals(View.GONE, image.findViewById(R.id.fb_save).getVisibility());
        image.findViewById(R.id.fb_delete).performClick();
        confirm();
        // Deleting removes saved.jpg from disk and its entry from downloadedList, leaving two.
        assertFalse(new File(paths[1]).exists());
        assertEquals(2, Constant.downloadedList.size());
        assertFalse(Constant.downloadedList.contains(photo));

        home.pause().resume();
        LauncherTest.waitFor(() -> grid(main, 2).getChildCount() == 2);
        cell(main, 2, 0).thumbImage.performLongClick();
        // Selection in the downloads tab offers no download either.
        assertFalse(mode(main).getMenu().findItem(R.id.download).isVisible());
        mode(main).finish();
    }

    /** A save whose copy fails (the status expired while open or selected) says so and reloads no downloads. */
    @Test
    public void saveOfAStatusGoneMeanwhileSaysItFailed() throws Exception {
        Device.standard();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LauncherTest.waitFor(() -> grid(main, 0).getChildCount() == 2 && grid(main, 1).getChildCount() == 1);
        cell(main, 0, 0).thumbImage.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The file vanishes after the tap but before the viewer is built, so the copy made on save
        // fails.
        assertTrue(Constant.imageList.get(0).getFilePath().delete());
        FullImageActivity image = Robolectric.buildActivity(FullImageActivity.class, open).setup().get();
        image.findViewById(R.id.fb_save).performClick();
        assertEquals("Download failed", toast());
        // A failed save leaves downloadAdapterRefresh false, so the downloads tab is not reloaded.
        assertFalse(Constant.downloadAdapterRefresh);

        cell(main, 1, 0).thumbImage.performClick();
        open = shadowOf(main).getNextStartedActivity();
        assertTrue(Constant.videoList.get(0).getFilePath().delete());
        VideoPlayerActivity video = Robolectric.buildActivity(VideoPlayerActivity.class, open).setup().get();
        video.findViewById(R.id.fb_video_save).performClick();
        assertEquals("Download failed", toast());
        assertFalse(Constant.downloadAdapterRefresh);

        assertTrue(Constant.imageList.get(1).getFilePath().delete()); // and a selection of it
        cell(main, 0, 1).thumbImage.performLongClick();
        main.onActionItemClicked(mode(main), mode(main).getMenu().findItem(R.id.download));
        assertEquals("Download failed", toast());
    }

    private static String toast() {
        // These toasts use a custom layout, so the text is read from its toast_text view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** A list that notes the threads other than the UI thread that change it. */
    private static <T> ArrayList<T> watched(List<String> offMain) {
        // Only add, addAll and clear are watched; other ways of changing the list are not checked.
        return new ArrayList<T>() {
            @Override
            public boolean add(T item) {
                note();
                return super.add(item);
            }

            @Override
            public boolean addAll(Collection<? extends T> items) {
                note();
                return super.addAll(items);
            }

            @Override
            public void clear() {
                note();
                super.clear();
            }

            private void note() {
                // The UI thread is told apart by its looper; any other thread's name is recorded.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    offMain.add(Thread.currentThread().getName());
                }
            }
        };
    }

    private static ActionMode mode(MainActivity main) throws ReflectiveOperationException {
        // actionMode is private, so it is read through reflection.
        Field field = MainActivity.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(main);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirm button's listener, and any work it posts, run before the test
        // checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent chosen(MainActivity main) {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Each share path must wrap its intent in a chooser; the inner intent is what the tests
        // check.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static View tab(MainActivity main, int tab) {
        // FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id, a colon,
        // and the position, which is how a tab's fragment is found.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab).requireView();
    }

    private static RecyclerView grid(MainActivity main, int tab) {
        return tab(main, tab).findViewById(R.id.recyclerview);
    }

    private static ViewHolders cell(MainActivity main, int tab, int position) {
        return (ViewHolders) grid(main, tab).findViewHolderForAdapterPosition(position);
    }

    /** Lets the background scans and the posted work run. */
    private static void idle() throws InterruptedException {
        // Three rounds of 20 ms real sleep and 100 ms of looper time.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
