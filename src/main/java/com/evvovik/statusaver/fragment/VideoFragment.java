/*
 * Shows status videos from the same fixed external-storage folder as ImageFragment, in a
 * two-column staggered grid. onCreateView binds the views into static fields, attaches a
 * VideoAdapter and starts a VideoLoad task. That task collects .mp4 files off the UI thread and
 * sizes each one from a generated thumbnail. It then replaces Constant.videoList and refreshes the
 * adapter. MainActivity triggers reloads through the notifyListner callbacks, and a reload here
 * clears ImageFragment's static selection lists, which both tabs share.
 */
package com.evvovik.statusaver.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvovik.statusaver.R;
import com.evvovik.statusaver.activity.MainActivity;
import com.evvovik.statusaver.adapters.VideoAdapter;
import com.evvovik.statusaver.common.Constant;
import com.evvovik.statusaver.comparator.LastModifiedFileComparator;
import com.evvovik.statusaver.loader.CustomLoadingIndicatorView;
import com.evvovik.statusaver.model.ImageModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class VideoFragment extends Fragment implements MainActivity.notifyListner{

    /**
     * Static views always point at the views from the most recent onCreateView call, which is what
     * the task callbacks update.
     */
    @SuppressLint("StaticFieldLeak")
    private static RecyclerView recyclerView;
    @SuppressLint("StaticFieldLeak")
    private static VideoAdapter videoAdapter;
    @SuppressLint("StaticFieldLeak")
    private static LinearLayout progressbar_fragment;
    @SuppressLint("StaticFieldLeak")
    private static TextView noText;
    private static CustomLoadingIndicatorView loadingBar;
    public static String filePath;

    public static VideoFragment newInstance() {
        VideoFragment fragment = new VideoFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main2, container, false);
        recyclerView = view.findViewById(R.id.recyclerview);
        noText = view.findViewById(R.id.no_text);
        progressbar_fragment = view.findViewById(R.id.progressbar_fragment);
        loadingBar = view.findViewById(R.id.loading_indicator_recent);
        recyclerViewInit();
        videoAdapter = new VideoAdapter(getActivity());
        recyclerView.setAdapter(videoAdapter);
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name);
        // The scan starts as soon as the view exists, without waiting for MainActivity.
        new VideoLoad().execute();
        return view;
    }

    @Override
    public void notifyData() {
        // The selection lives in ImageFragment's static lists, so clearing them here drops any
        // selection before the video rescan.
        ImageFragment.selectedIdsData.clear();
        ImageFragment.selectedIds.clear();
        // Removes the old item views and sets a new layout manager so the rescanned list is laid
        // out from scratch.
        recyclerView.removeAllViews();
        recyclerViewInit();
        new VideoLoad().execute();
    }

    @Override
    public void videoNotifyData() {
        // Redraws from the current Constant.videoList without rescanning the folder.
        videoAdapter.notifyDataSetChanged();
    }

    private void recyclerViewInit() {
        if (recyclerView != null) {
            // Two vertical columns whose items can move between spans to fill gaps left by
            // thumbnails of different heights.
            StaggeredGridLayoutManager mNavigationLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            mNavigationLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
            recyclerView.setLayoutManager(mNavigationLayoutManager);
        }
    }

    @Override
    public void imageNotifyData() {

    }

    @Override
    public void downloadeNotifyData() {

    }

    //loading video async
    @SuppressLint("StaticFieldLeak")
    public class VideoLoad extends AsyncTask<Void, Void, Boolean> {
        // The scan fills this list off the UI thread; onPostExecute puts it into Constant.videoList,
        // which the adapter reads.
        private final ArrayList<ImageModel> videos = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Made visible on the UI thread before the background scan; onPostExecute hides it.
            progressbar_fragment.setVisibility(View.VISIBLE);
            loadingBar.smoothToShow();
        }

        /**
         * Runs off the UI thread and builds the video list from scratch on each run.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "WhatsApp/Media/.Statuses/");
            File[] dirFiles = file.listFiles();
            // A null result from listFiles (missing or unreadable folder) and an empty folder both
            // return false, which later shows the no-videos text.
            if (dirFiles == null || dirFiles.length == 0) {
                return false;
            } else {
                // The sort runs before the .mp4 filter, so the list order is set by
                // LastModifiedFileComparator.LASTMODIFIED_REVERSE.
                Arrays.sort(dirFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                for (File statusFile : dirFiles) {
                    if (statusFile.getName().endsWith(".mp4")) {
                        Bitmap bitmapThumbnail = null;
                        ImageModel model = new ImageModel();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        // Decodes a frame of the video into a small bitmap; this is the slowest
                        // step for each file, and it yields null when no frame can be produced.
                        bitmapThumbnail = ThumbnailUtils.createVideoThumbnail(statusFile.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
                        model.setPath(statusFile.getAbsolutePath());
                        model.setFilePath(statusFile.getAbsoluteFile());
                        // The thumbnail's size gives the cell proportions; without a thumbnail, a
                        // fixed 500 by 300 size is used instead.
                        if (bitmapThumbnail != null) {
                            model.setWidth(bitmapThumbnail.getWidth());
                            model.setHeight(bitmapThumbnail.getHeight());
                        } else {
                            model.setWidth(500);
                            model.setHeight(300);
                        }
                        // Height over width, so the 500 by 300 fallback gives 300 / 500 = 0.6.
                        model.setRatio((float) model.getHeight() / (float) model.getWidth());
                        videos.add(model);
                    }
                    // Tested after every file; once the task is cancelled the loop stops, and
                    // AsyncTask calls onCancelled rather than onPostExecute.
                    if (isCancelled()) {
                        break;
                    }
                }
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            Log.e("AVOID:::", String.valueOf(aBoolean));
            progressbar_fragment.setVisibility(View.GONE);
            loadingBar.smoothToHide();
            // Replaces the shared list in full on the UI thread, even with an empty result, so
            // videos from an earlier scan never remain.
            Constant.videoList.clear();
            Constant.videoList.addAll(videos);
            // A false result and an empty list share the else branch; the adapter is notified in
            // both branches so the grid matches the cleared or filled list.
            if (!(recyclerView == null) && aBoolean && Constant.videoList.size() != 0) {
                noText.setVisibility(View.GONE);
                videoAdapter.notifyDataSetChanged();
            } else {
                videoAdapter.notifyDataSetChanged();
                noText.setText(R.string.no_videos);
                noText.setVisibility(View.VISIBLE);
            }
        }
    }
}
