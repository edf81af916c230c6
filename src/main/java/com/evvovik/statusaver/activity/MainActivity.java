/*
 * Hosts three status tabs in a pager and acts as the shared click handler for their adapters. Each
 * tab fragment registers itself in tabListners as the pager instantiates it, and every later
 * refresh goes through that array by tab index. Selection state lives in static fields on
 * ImageFragment. A long press sets isMultiSelect and selectionTag, toggle keeps selectedIds and
 * selectedIdsData in step, and onDestroyActionMode clears all of it. Viewers are started on lists
 * copied into Constant, and they report changes back through Constant refresh flags that onResume
 * reads.
 */
package com.evvovik.statusaver.activity;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evvovik.statusaver.R;
import com.evvovik.statusaver.ToastView;
import com.evvovik.statusaver.adapters.DownloadedAdapter;
import com.evvovik.statusaver.adapters.ImageAdapter;
import com.evvovik.statusaver.adapters.VideoAdapter;
import com.evvovik.statusaver.adscontroller.AdmobAds;
import com.evvovik.statusaver.adscontroller.OnAdListener;
import com.evvovik.statusaver.common.Constant;
import com.evvovik.statusaver.fragment.DownlodedFragment;
import com.evvovik.statusaver.fragment.ImageFragment;
import com.evvovik.statusaver.fragment.VideoFragment;
import com.evvovik.statusaver.interfaces.OnFragmentItemClickListener;
import com.evvovik.statusaver.model.ImageModel;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Main screen: a toolbar over three tabs (images, videos, downloads). It listens to the grids'
 * clicks and keeps each tab's notifyListner, in tab order, to refresh the tabs. A tap opens the
 * viewer, a long press starts selecting items for the contextual menu (delete, save, share).
 */
public class MainActivity extends AppCompatActivity implements OnFragmentItemClickListener, ActionMode.Callback, OnAdListener {

    /**
     * Refresh callbacks every tab implements.
     */
    public interface notifyListner {
        /**
         * Reloads a tab. It is called for every tab after a permission grant, for the selection's
         * tab after a delete, and for the downloads tab after a copying save or when its refresh
         * flag is set.
         */
        void notifyData();

        /**
         * Called for the image tab when the selection ends, and on resume when
         * Constant.adapterRefresh is set.
         */
        void imageNotifyData();

        /**
         * The video tab's counterpart, driven by Constant.videoadapterRefresh on resume and called
         * when the selection ends.
         */
        void videoNotifyData();

        /**
         * Called only for the downloads tab, when the selection ends.
         */
        void downloadeNotifyData();
    }

    /**
     * Its length fixes the tab count, the size of tabListners and the offscreen limit; the order
     * must match getItem and TAGS.
     */
    private static final int[] TAB_TITLES = {R.string.tab_images, R.string.tab_videos, R.string.tab_downloads};

    /** The adapters' tags, in tab order. */
    private static final String[] TAGS = {"image", "video", "downloaded"};

    /**
     * Only index 1, write access, is checked before asking, but both permissions are requested
     * together.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Indexed by tab position and filled by TabsAdapter.instantiateItem; an entry stays null until
     * the pager has created that tab.
     */
    private final notifyListner[] tabListners = new notifyListner[TAB_TITLES.length];
    /**
     * Set when a long press opens the contextual mode, and reset to null by onDestroyActionMode.
     */
    private ActionMode actionMode;
    /** Tag of the tab the selection was started on. */
    private String selectionTag;
    /**
     * Held so onAdMobLoaded can show the ad that onBackPressed started loading; each back press
     * replaces it.
     */
    private AdmobAds closeAds;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        ViewPager viewPager = findViewById(R.id.viewpager);
        // A limit of two keeps all three tabs alive at once. That way every slot of tabListners
        // gets filled, and the calls that refresh all three reach live fragments.
        viewPager.setOffscreenPageLimit(TAB_TITLES.length - 1);
        viewPager.setAdapter(new TabsAdapter());
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        // The selection lists are shared by all tabs, so a tab change ends the selection.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (actionMode != null) {
                    actionMode.finish();
                }
            }
        });

        // The adapters keep one static listener per class, shared by all their instances.
        new ImageAdapter(this).setOnItemClickListener(this);
        new VideoAdapter(this).setOnItemClickListener(this);
        new DownloadedAdapter(this).setOnItemClickListener(this);

        // Fills the shared interstitial pool the viewers show from; it loads only with inter ads on.
        new AdmobAds(this, Constant.isInterAds).loadAd(Constant.adsApplicationId);

        // The result handler ignores request code 1 and looks only at the first result, which is
        // read access.
        if (ContextCompat.checkSelfPermission(this, STORAGE[1]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, STORAGE, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // After a grant, every tab reloads through notifyData.
            for (notifyListner tab : tabListners) {
                tab.notifyData();
            }
        }
    }

    /**
     * Refreshes the tabs the viewers changed, then drops their flags.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The tabs exist once the pager has laid out, after the first onResume.
        if (tabListners[2] != null) {
            // The image and video tabs use their kind-specific callbacks, unlike the downloads tab
            // below.
            if (Constant.adapterRefresh) {
                tabListners[0].imageNotifyData();
            }
            if (Constant.videoadapterRefresh) {
                tabListners[1].videoNotifyData();
            }
            // A save adds files that only a new MediaStore query finds.
            if (Constant.downloadAdapterRefresh) {
                tabListners[2].notifyData();
            }
        }
        // The flags are cleared even when the tabs do not exist yet, so a change made before the
        // first layout is not replayed later.
        Constant.adapterRefresh = false;
        Constant.videoadapterRefresh = false;
        Constant.downloadAdapterRefresh = false;
    }

    /**
     * Back first loads the app-close ad (when its flag is on), shows it once loaded, and leaves
     * when it is closed or not available.
     */
    @Override
    public void onBackPressed() {
        // Super is not called, so the press itself does not close the activity. Finishing is left
        // to the listener callbacks below, and each press builds a new AdmobAds with the close-ad
        // flag.
        closeAds = new AdmobAds(this, Constant.app_close_ads_flag);
        closeAds.setOnAdListener(this);
        closeAds.loadCloseAd(Constant.app_close_ads_id, Constant.adsApplicationId);
    }

    @Override
    public void onAdMobLoaded() {
        // Shows the ad held in closeAds; leaving then waits for onAdMobClose.
        closeAds.showCloseAdMob();
    }

    @Override
    public void adMobNotAvailable() {
        // No ad, a closed ad and a failed load all end the activity the same way.
        finish();
    }

    @Override
    public void onAdMobClose() {
        finish();
    }

    @Override
    public void onAdMobFail(int i) {
        finish();
    }

    /**
     * Maps a tag to its shared list. Any tag other than image or video, such as "downloaded",
     * falls through to downloadedList.
     */
    private static ArrayList<ImageModel> items(String tag) {
        return tag.equals(TAGS[0]) ? Constant.imageList : tag.equals(TAGS[1]) ? Constant.videoList : Constant.downloadedList;
    }

    /**
     * Opens the viewer on a copy of the tab's list, since the viewers remove a deleted item from
     * both lists at the same index. A downloaded item opens among the downloads of its own kind,
     * at its index in positionList.
     */
    @Override
    public void onItemClick(View view, int position, String tag) {
        // While selecting, a tap toggles the item instead of opening it.
        if (ImageFragment.isMultiSelect) {
            toggle(position, tag);
            return;
        }
        boolean downloaded = tag.equals(TAGS[2]);
        // Images and videos are told apart by the .mp4 suffix of the path, not by the tag, since
        // the downloads tab mixes both.
        boolean video = items(tag).get(position).getPath().endsWith(".mp4");
        ArrayList<ImageModel> viewerList = video ? Constant.fullvideoList : Constant.fullScreenImageList;
        // The viewer list is cleared and refilled, so it holds only the items opened now and never
        // the tab's own list object.
        viewerList.clear();
        viewerList.addAll(!downloaded ? items(tag) : video ? Constant.downloadedVideoList : Constant.downloadedImageList);
        // Videos get the "videoposition" extra and images get "position"; the tag goes along as
        // "fragment".
        startActivity(new Intent(this, video ? VideoPlayerActivity.class : FullImageActivity.class)
                .putExtra(video ? "videoposition" : "position", downloaded ? Constant.positionList.get(position) : position)
                .putExtra("fragment", tag));
    }

    @Override
    public void onItemLongClick(View view, int position, String tag) {
        // Only the first long press starts the mode, so selectionTag stays the tab the selection
        // began on.
        if (!ImageFragment.isMultiSelect) {
            ImageFragment.isMultiSelect = true;
            // Set before startSupportActionMode, because that call runs onCreateActionMode, which
            // reads selectionTag.
            selectionTag = tag;
            actionMode = startSupportActionMode(this);
        }
        toggle(position, tag);
    }

    /**
     * Adds or removes the item at once, since the adapter reads selectedIds right after the call.
     */
    private void toggle(int position, String tag) {
        // Selection is keyed by path. Remove returns true when the path was already selected, so
        // the same call both tests and unselects.
        ImageModel item = items(tag).get(position);
        if (ImageFragment.selectedIds.remove(item.getPath())) {
            ImageFragment.selectedIdsData.remove(item);
        } else {
            ImageFragment.selectedIds.add(item.getPath());
            ImageFragment.selectedIdsData.add(item);
        }
        // Unselecting the last item ends the mode, which clears the lists. Otherwise the title
        // shows the count, for example "2" after two items.
        if (ImageFragment.selectedIds.isEmpty()) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(ImageFragment.selectedIds.size()));
        }
    }

    @Override
    public void onItemScanData(String fPath) {
        // Passes no MIME types and no callback, so the scanner infers the type and nothing is told
        // when it finishes.
        MediaScannerConnection.scanFile(this, new String[]{fPath}, null, null);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.contextual_menu, menu);
        // Downloads are saved already.
        menu.findItem(R.id.download).setVisible(!selectionTag.equals(TAGS[2]));
        // Returning true lets the mode start with this menu.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The menu never changes after creation, so it reports nothing updated.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Delete asks for confirmation first. Any other item goes to saveSelection, with share
        // true only for the share item.
        if (item.getItemId() == R.id.delete) {
            new AlertDialog.Builder(this)
                    .setMessage("Are you sure you want delete the selected items?")
                    .setPositiveButton("Delete", (dialog, which) -> deleteSelection())
                    .setNegativeButton("Cancel", null)
                    .show();
        } else {
            saveSelection(item.getItemId() == R.id.share);
        }
        return true;
    }

    /**
     * Deletes the MediaStore rows (downloads) or the files (statuses), then rescans the tab.
     */
    private void deleteSelection() {
        // The branch depends on selectionTag rather than the item, because a tab change ends the
        // mode, so all selected items come from one tab.
        for (ImageModel item : ImageFragment.selectedIdsData) {
            if (selectionTag.equals(TAGS[2])) {
                // Downloads are deleted as MediaStore rows by their id, under the image or video
                // collection chosen by the .mp4 suffix.
                Uri media = item.getPath().endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                getContentResolver().delete(ContentUris.withAppendedId(media, item.getId()), null, null);
            } else {
                new File(item.getPath()).delete();
            }
        }
        // Ending the mode clears selectedIdsData, so it must come after the loop. selectionTag is
        // left set and still names the tab to reload.
        actionMode.finish();
        // The tag's index in TAGS is the tab position; for example, "video" reloads tab 1.
        tabListners[Arrays.asList(TAGS).indexOf(selectionTag)].notifyData();
    }

    /**
     * Copies the selected statuses into the app's folder (downloads are used where they are) and
     * scans them; then shares them all when asked, and reloads the downloads tab after copying.
     */
    private void saveSelection(final boolean share) {
        final boolean copy = !selectionTag.equals(TAGS[2]);
        final String[] paths = new String[ImageFragment.selectedIdsData.size()];
        // The target folder is named after the app's label, under the external storage root.
        File folder = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        folder.mkdirs();
        boolean saved = true;
        // Every entry gets a path even when its copy fails, so paths always has one slot per
        // selected item.
        for (int i = 0; i < paths.length; i++) {
            File source = new File(ImageFragment.selectedIdsData.get(i).getPath());
            paths[i] = source.getPath();
            if (copy) {
                // The copy keeps the source file name, so a file of that name already in the
                // folder is overwritten.
                paths[i] = new File(folder, source.getName()).getPath();
                try (FileChannel in = new FileInputStream(source).getChannel();
                     FileChannel out = new FileOutputStream(paths[i]).getChannel()) {
                    // Copies in.size() bytes starting at position 0 of the target;
                    // try-with-resources closes both channels.
                    out.transferFrom(in, 0, in.size());
                } catch (IOException e) {
                    e.printStackTrace();
                    // One failed copy marks the whole save as failed for the message, while the
                    // remaining files are still copied.
                    saved = false;
                }
            }
        }
        final String type = selectionTag.equals(TAGS[0]) ? "image/*" : selectionTag.equals(TAGS[1]) ? "video/*" : "*/*";
        final ArrayList<Uri> uris = new ArrayList<>();
        // The scanner calls back once per path, and each call hops to the UI thread to add its
        // URI. Only the call that brings the count to paths.length goes on, for example the third
        // of three.
        MediaScannerConnection.scanFile(this, paths, null, (path, uri) -> runOnUiThread(() -> {
            uris.add(uri);
            if (uris.size() < paths.length) {
                return;
            }
            if (share) {
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND_MULTIPLE).setType(type)
                        .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris), "Share"));
            }
            // A copy adds files to the save folder, so the downloads tab reloads once all scans
            // are done.
            if (copy) {
                tabListners[2].notifyData();
            }
        }));
        // Only a plain save reports its outcome; a share shows the chooser instead.
        if (!share) {
            new ToastView(getLayoutInflater().inflate(R.layout.toastlayout, null), this, saved ? "Downloaded successfully" : "Download failed");
        }
        // The mode ends at once and clears the selection. That is why the callback above uses only
        // the local paths, type, share and copy values.
        actionMode.finish();
    }

    @Override
    protected void onDestroy() {
        // The mode is not restored with the activity, so the selection ends with it.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onDestroy();
    }

    /**
     * Ends selection mode: clears the shared selection and repaints the tabs.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the static selection here covers every way the mode ends: an empty selection, a
        // tab change, a delete, a save or the activity's destruction.
        actionMode = null;
        ImageFragment.isMultiSelect = false;
        ImageFragment.selectedIds.clear();
        ImageFragment.selectedIdsData.clear();
        // All three tabs are repainted, which relies on every tab having been instantiated.
        tabListners[0].imageNotifyData();
        tabListners[1].videoNotifyData();
        tabListners[2].downloadeNotifyData();
    }

    private class TabsAdapter extends FragmentPagerAdapter {

        TabsAdapter() {
            // With this behaviour, only the visible tab's fragment reaches the resumed state.
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Positions match TAGS: 0 is images, 1 is videos, and anything else is downloads.
            if (position == 0) {
                return ImageFragment.newInstance();
            }
            return position == 1 ? VideoFragment.newInstance() : DownlodedFragment.newInstance();
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(TAB_TITLES[position]);
        }

        /**
         * Also runs for fragments the manager restored, so the kept listeners are always the live
         * tabs.
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            // Every tab fragment must implement notifyListner, or this cast throws.
            tabListners[position] = (notifyListner) fragment;
            return fragment;
        }
    }
}
