/*
 * Shows media this app has saved in a two-column staggered grid. onCreateView stores the views and
 * a new adapter in static fields, then starts ImageLoad. Its background step checks that the
 * "Status Downloader" folder has entries, then queries MediaStore for videos and then images whose
 * path contains the app name, building ImageModel items with size and height-to-width ratio.
 * onPostExecute replaces the shared Constant lists and notifies the adapter. MainActivity listener
 * calls reach the static fields: notifyData clears the ImageFragment selections and repeats the
 * whole load.
 */
package com.evvovik.statusaver.fragment;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.evvovik.statusaver.adapters.DownloadedAdapter;
import com.evvovik.statusaver.appcontroller.AppController;
import com.evvovik.statusaver.common.Constant;
import com.evvovik.statusaver.loader.CustomLoadingIndicatorView;
import com.evvovik.statusaver.model.ImageModel;

import java.io.File;
import java.util.ArrayList;

public class DownlodedFragment extends Fragment implements MainActivity.notifyListner {
    /**
     * Static so the listener methods and the task reach the views of the last created instance;
     * onCreateView overwrites them each time.
     */
    @SuppressLint("StaticFieldLeak")
    public static RecyclerView recyclerView;
    @SuppressLint("StaticFieldLeak")
    public static TextView noText;
    /**
     * The first successful load sets this to false; both branches then make the same notify call.
     */
    public static boolean refresh = true;
    @SuppressLint("StaticFieldLeak")
    private static View view;
    @SuppressLint("StaticFieldLeak")
    public static DownloadedAdapter downloadedDataAdapter;
    @SuppressLint("StaticFieldLeak")
    private static LinearLayout progressbar_fragment;
    // Next position for a downloaded image
    public static int iImagePosition = 0;
    /**
     * Next position for a downloaded video, counted apart from iImagePosition. Both counters go
     * back to 0 with every load.
     */
    public static int iVideoPosition = 0;
    /**
     * Shown in onPreExecute and hidden in onPostExecute, so it stays up for exactly one load.
     */
    private static CustomLoadingIndicatorView loadingBar;

    @SuppressLint("StaticFieldLeak")
    public DownlodedFragment() {
    }

    public static DownlodedFragment newInstance() {
        DownlodedFragment fragment = new DownlodedFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main2, container, false);

        recyclerView = view.findViewById(R.id.recyclerview);
        noText = view.findViewById(R.id.no_text);
        progressbar_fragment = view.findViewById(R.id.progressbar_fragment);

        loadingBar = view.findViewById(R.id.loading_indicator_recent);
        // Must run before ImageLoad starts: onPostExecute calls downloadedDataAdapter, which only
        // recyclerViewInit assigns.
        recyclerViewInit();

        // Loading runs off the main thread. Results land in the Constant lists in onPostExecute,
        // where the adapter is notified.
        new ImageLoad().execute();
        return view;
    }

    @SuppressLint("StaticFieldLeak")
    public class ImageLoad extends AsyncTask<Void, Void, Boolean> {
        // The scan fills these off the UI thread; onPostExecute puts them into the Constant lists
        // that the adapter and the viewers read.
        private final ArrayList<ImageModel> downloaded = new ArrayList<>(), videos = new ArrayList<>(), photos = new ArrayList<>();
        /**
         * Each entry is the item's index within its own type, in the order of downloaded. Example:
         * two videos then three images give downloaded [v, v, i, i, i] and positions [0, 1, 0, 1,
         * 2].
         */
        private final ArrayList<Integer> positions = new ArrayList<>();

        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before the scan; the folder is created only when external
            // storage is mounted.
            progressbar_fragment.setVisibility(View.VISIBLE);
            loadingBar.smoothToShow();

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File myDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Status Downloader");
                if (!myDir.exists()) {
                    myDir.mkdirs();
                }
            }

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Same folder as in onPreExecute, built with "/" instead of File.separator.
            File file = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/Status Downloader");
            // listFiles() returns null when the path is not a readable directory. The files are
            // only checked for presence here; the items come from MediaStore.
            File[] images = file.listFiles();

            // Both counters restart at 0 on each scan, so positions in the two types never carry
            // over from an earlier load.
            iImagePosition = iVideoPosition = 0;

            if (images != null && images.length != 0) {

                // Videos are queried before images, so downloaded lists every video ahead of every
                // image.
                getVideoData(downloaded, videos, positions);
                getImageData(downloaded, photos, positions);
            } else
                return false;


            return true;
        }

        @Override
        protected void onPostExecute(Boolean isResponse) {
            Log.e("AVOID:::", String.valueOf(isResponse));
            progressbar_fragment.setVisibility(View.GONE);
            loadingBar.smoothToHide();
            // The Constant lists are replaced on the UI thread even when the load returned false,
            // so an empty or missing folder clears them.
            Constant.downloadedList.clear();
            Constant.downloadedList.addAll(downloaded);
            Constant.downloadedVideoList.clear();
            Constant.downloadedVideoList.addAll(videos);
            Constant.downloadedImageList.clear();
            Constant.downloadedImageList.addAll(photos);
            Constant.positionList.clear();
            Constant.positionList.addAll(positions);
            if (recyclerView != null && isResponse && Constant.downloadedList.size() != 0) {

                noText.setVisibility(View.GONE);
                if (refresh) {
                    refresh = false;
                    downloadedDataAdapter.notifyDataSetChanged();

                } else {
                    downloadedDataAdapter.notifyDataSetChanged();
                }

            } else {
                // Reached on a false result, a null recyclerView, or an empty list; the adapter is
                // still notified so old items are removed before the no-downloads text is shown.
                downloadedDataAdapter.notifyDataSetChanged();
                noText.setText(R.string.no_downloads);
                noText.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Adds every image whose stored path contains the app_name string (SQL LIKE '%name%'), newest
     * DATE_TAKEN first. When the fragment has no activity the cursor is null and nothing is added.
     */
    public void getImageData(ArrayList<ImageModel> downloaded, ArrayList<ImageModel> images, ArrayList<Integer> positions) {
        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection =
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media._ID};


        Cursor cursor = getActivity() != null ? getActivity()
                .getContentResolver()
                .query(collection, projection,
                        MediaStore.Images.Media.DATA + " LIKE ?",
                        new String[]{"%" + getResources().getString(R.string.app_name) + "%"},
                        MediaStore.Images.Media.DATE_TAKEN + " DESC") : null;
        if (cursor != null) {
            // Cache column indices.
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int nameColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);

            while (cursor.moveToNext()) {
                String img_path = cursor.getString(dataColumn);
                String name = cursor.getString(nameColumn);
                int id = cursor.getInt(idColumn);

                Log.e("NAME::", name);


                ImageModel model = new ImageModel();
                model.setId(id);
                model.setPath(img_path);
                // Read only the image bounds, without decoding the pixels
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(img_path, options);
                model.setWidth(options.outWidth);
                model.setHeight(options.outHeight);
                // Ratio is height over width; a 1080-wide, 1920-high image gives 1920 / 1080 ≈
                // 1.78.
                model.setRatio((float) model.getHeight() / (float) model.getWidth());

                downloaded.add(model);
                images.add(model);
                // iImagePosition counts images only; videos use iVideoPosition.
                positions.add(iImagePosition);
                iImagePosition++;
            }
            cursor.close();
        }
    }

    /**
     * Same query as getImageData on the video table. Each video's size comes from its thumbnail,
     * not from the file.
     */
    public void getVideoData(ArrayList<ImageModel> downloaded, ArrayList<ImageModel> videos, ArrayList<Integer> positions) {
        Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection =
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media._ID};

        Cursor cursor = getActivity() != null ? getActivity()
                .getContentResolver()
                .query(collection, projection,
                        MediaStore.Video.Media.DATA + " LIKE ?",
                        new String[]{"%" + getResources().getString(R.string.app_name) + "%"},
                        MediaStore.Video.Media.DATE_TAKEN + " DESC") : null;
        if (cursor != null) {
            // Cache column indices.
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int nameColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);

            while (cursor.moveToNext()) {
                String img_path = cursor.getString(dataColumn);
                String name = cursor.getString(nameColumn);
                int id = cursor.getInt(idColumn);

                // One thumbnail is loaded per video on the background thread, so the scan grows
                // slower as the number of videos grows.
                Bitmap bmp = getVideoThumb(id);


                ImageModel model = new ImageModel();
                model.setId(id);
                model.setPath(img_path);
                if (bmp != null) {
                    model.setHeight(bmp.getHeight());
                    model.setWidth(bmp.getWidth());
                } else {
                    // With no thumbnail, a fixed 300 wide by 500 high is used, giving ratio 500 /
                    // 300 ≈ 1.67.
                    model.setHeight(500);
                    model.setWidth(300);
                }
                model.setRatio((float) model.getHeight() / (float) model.getWidth());


                downloaded.add(model);
                videos.add(model);
                positions.add(iVideoPosition);
                iVideoPosition++;


            }
            cursor.close();
        }
    }

    /**
     * videoId is the MediaStore _ID of the video. The content resolver comes from
     * AppController.instance rather than getActivity().
     */
    public Bitmap getVideoThumb(long videoId) {
        ContentResolver contentResolver = AppController.instance.getContentResolver();
        // MINI_KIND thumbnail decoded as ARGB_8888 without dithering; getThumbnail can return
        // null, which getVideoData handles.
        BitmapFactory.Options bfo = new BitmapFactory.Options();
        bfo.inDither = false;
        bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;

        return MediaStore.Video.Thumbnails.getThumbnail(contentResolver, videoId,
                MediaStore.Video.Thumbnails.MINI_KIND, bfo);
    }

    private void recyclerViewInit() {
        if (recyclerView != null) {
            // Two vertical columns; this gap strategy lets the layout move items between spans to
            // close gaps left by items of different heights.
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
            recyclerView.setLayoutManager(staggeredGridLayoutManager);
            // A new adapter replaces the static one on every call, including each notifyData.
            downloadedDataAdapter = new DownloadedAdapter(getActivity());
            recyclerView.setAdapter(downloadedDataAdapter);
        }
    }

    @Override
    public void downloadeNotifyData() {
        // Only redraws from the current lists; no scan runs.
        downloadedDataAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyData() {
        Log.e("NOTIFY::","NOTIF");
        // Full reload: the selection sets in ImageFragment are emptied first, so no selection
        // refers to items about to be replaced.
        ImageFragment.selectedIdsData.clear();
        ImageFragment.selectedIds.clear();
        iVideoPosition = 0;
        iImagePosition = 0;
        downloadedDataAdapter.clearData();
        // Old child views are removed before recyclerViewInit attaches a new layout manager and
        // adapter, then a fresh ImageLoad refills the lists.
        recyclerView.removeAllViews();
        recyclerViewInit();
        new ImageLoad().execute();
    }

    /**
     * Image and video notifications need no action here; only downloadeNotifyData and notifyData
     * change this grid.
     */
    @Override
    public void imageNotifyData() {

    }

    @Override
    public void videoNotifyData() {

    }
}
