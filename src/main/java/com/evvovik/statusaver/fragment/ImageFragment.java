/*
 * Shows status images from a fixed folder on external storage as a two-column staggered grid.
 * onCreateView binds the views into static fields, attaches an ImageAdapter and starts an
 * ImageLoad task. That task scans the folder off the UI thread and keeps .jpg files along with
 * their decoded bounds. When it finishes, it replaces the shared Constant.imageList and refreshes
 * the adapter. MainActivity triggers reloads through the notifyListner callbacks, and
 * VideoFragment also clears the static selection lists, so both tabs share one selection state.
 */
package com.evvovik.statusaver.fragment;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvovik.statusaver.R;
import com.evvovik.statusaver.activity.MainActivity;
import com.evvovik.statusaver.adapters.ImageAdapter;
import com.evvovik.statusaver.common.Constant;
import com.evvovik.statusaver.comparator.LastModifiedFileComparator;
import com.evvovik.statusaver.loader.CustomLoadingIndicatorView;
import com.evvovik.statusaver.model.ImageModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageFragment extends Fragment implements MainActivity.notifyListner {
    /**
     * Views and the adapter are static, so they always point at the views from the most recent
     * onCreateView call, whichever instance made it.
     */
    @SuppressLint("StaticFieldLeak")
    private static RecyclerView recyclerView;
    @SuppressLint("StaticFieldLeak")
    private static ImageAdapter imageAdapter;
    @SuppressLint("StaticFieldLeak")
    private static LinearLayout progressbar_fragment;
    @SuppressLint("StaticFieldLeak")
    private static TextView noText;
    private static CustomLoadingIndicatorView loadingBar;
    private static String filePath;
    /**
     * Selection state shared across tabs: both this class's notifyData and
     * VideoFragment.notifyData clear these lists before a reload.
     */
    public static boolean isMultiSelect = false;
    public static List<String> selectedIds = new ArrayList<>();
    public static List<ImageModel> selectedIdsData = new ArrayList<>();
    /**
     * Ids given to each ImageModel during a scan; the counter is never reset, so if a first load
     * numbers three images 0, 1 and 2, a reload numbers the new models 3, 4 and 5.
     */
    private int nextId = 0;

    public static ImageFragment newInstance() {
        ImageFragment fragment = new ImageFragment();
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
        imageAdapter = new ImageAdapter(getActivity());
        recyclerView.setAdapter(imageAdapter);
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name);
        // Loading starts as soon as the view is built, so the grid fills without waiting for any
        // callback from MainActivity.
        new ImageLoad().execute();

        return view;
    }

    private void recyclerViewInit() {
        if (recyclerView != null) {
            // Two vertical columns; moving items between spans lets the layout close gaps left by
            // cells of unequal height.
            StaggeredGridLayoutManager mNavigationLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            mNavigationLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
            recyclerView.setLayoutManager(mNavigationLayoutManager);
        }
    }

    @Override
    public void notifyData() {
        // Clears the selection first so that no selection survives the rebuilt list of models.
        selectedIdsData.clear();
        selectedIds.clear();
        // Drops the current item views and installs a fresh layout manager so the reloaded list is
        // laid out from scratch.
        recyclerView.removeAllViews();
        recyclerViewInit();
        new ImageLoad().execute();
    }

    @Override
    public void imageNotifyData() {
        // Only redraws from the current Constant.imageList, whereas notifyData rescans the folder.
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void downloadeNotifyData() {

    }

    @Override
    public void videoNotifyData() {

    }

    //loading images async
    @SuppressLint("StaticFieldLeak")
    public class ImageLoad extends AsyncTask<Void, Void, Boolean> {
        // The scan fills this list off the UI thread; onPostExecute puts it into Constant.imageList,
        // which the adapter reads.
        private final List<ImageModel> images = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the scan starts; onPostExecute hides it again.
            progressbar_fragment.setVisibility(View.VISIBLE);
            loadingBar.smoothToShow();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "WhatsApp/Media/.Statuses/");
            File[] dirFiles = file.listFiles();
            // listFiles returns null for a missing or unreadable folder; both that case and an
            // empty folder report false, which onPostExecute turns into the no-images message.
            if (dirFiles == null || dirFiles.length == 0) {
                return false;
            } else {
                // The files are ordered by LastModifiedFileComparator.LASTMODIFIED_REVERSE before
                // filtering, so the grid order follows that comparator.
                Arrays.sort(dirFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                for (File statusFile : dirFiles) {
                    if (statusFile.getName().endsWith(".jpg")) {
                        ImageModel model = new ImageModel();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // With inJustDecodeBounds set, decodeFile only fills in the size fields of
                        // options and loads no pixels, which keeps the per-file cost small.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(statusFile.getAbsolutePath(), options);
                        model.setId(nextId);
                        model.setFilePath(statusFile.getAbsoluteFile());
                        model.setPath(statusFile.getAbsolutePath());
                        model.setWidth(options.outWidth);
                        model.setHeight(options.outHeight);
                        // Height divided by width; for example, a 1080 by 1920 portrait image
                        // gives 1920 / 1080 ≈ 1.78.
                        model.setRatio((float) model.getHeight() / (float) model.getWidth());
                        images.add(model);
                        nextId++;
                    }
                    // Checked after every file, not only .jpg files; a cancelled task stops early,
                    // and AsyncTask then calls onCancelled instead of onPostExecute.
                    if (isCancelled()) {
                        break;
                    }
                }
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            progressbar_fragment.setVisibility(View.GONE);
            loadingBar.smoothToHide();
            // The shared list is replaced in full on the UI thread even when the scan found
            // nothing, so entries from an earlier scan never remain.
            Constant.imageList.clear();
            Constant.imageList.addAll(images);
            // A false result and an empty list both take the else branch; the adapter is refreshed
            // either way so it shows the cleared list.
            if (!(recyclerView == null) && aBoolean && Constant.imageList.size() != 0) {
                noText.setVisibility(View.GONE);
                imageAdapter.notifyDataSetChanged();
            } else {
                imageAdapter.notifyDataSetChanged();
                noText.setText(R.string.no_images);
                noText.setVisibility(View.VISIBLE);
            }
        }
    }
}
