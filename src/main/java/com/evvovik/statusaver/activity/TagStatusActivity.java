/*
 * Shows one category's statuses in a paged list that loads more as you scroll, with swipe to
 * refresh. onCreate reads the category from the intent, builds the ApiClient and TagStatusAdapter,
 * and asks for page 1. Scrolling and refreshing call fetchPage, and onResponse appends each page
 * and advances page. The helper listener classes that handle row actions reach the private state
 * through the static accessors here. VideoDownloadTask saves video files, and the log methods
 * report likes, follows, shares and downloads to the API.
 */
package com.evvovik.statusaver.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LifecycleOwner;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.evvovik.statusaver.R;
import com.evvovik.statusaver.utils.like.LikeButton;
import com.evvovik.statusaver.common.DynamicHeightImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Every apiClient reply comes back to onResponse or onError, told apart by the tag string given
 * with each request. Submitted reports arrive through onReportSubmitted.
 */
public class TagStatusActivity extends androidx.appcompat.app.AppCompatActivity implements api.ApiCallback, listeners.ReportListener {

    private androidx.recyclerview.widget.LinearLayoutManager layoutManager;
    private utils.EndlessScrollListener scrollListener;
    private androidx.recyclerview.widget.RecyclerView recyclerView;
    private adapter.FilterableAdapter<entity.Language, ViewHolder> adapter;
    private androidx.appcompat.widget.Toolbar toolbar;
    /**
     * Backing list shared with the adapter: fetched pages are appended to it, refresh clears it
     * and DeleteConfirmListener removes items from it.
     */
    private ArrayList<entity.Language> videoItems = new ArrayList<>();
    private androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefresh;
    /**
     * Next page number to request. It starts at 1, grows by one after each non-empty page and goes
     * back to 1 on refresh.
     */
    private int page = 1;
    /**
     * Category passed in the intent under the key model. Its id filters the list and its title
     * names the toolbar.
     */
    private entity.Language currentModel;
    private ViewerLauncher viewerLauncher;
    private api.ApiClient apiClient;

    @Override
    protected void onCreate(android.os.Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_tag_status);
        // This must be set before anything below, because the title and fetchPage both read it.
        currentModel = getIntent().getParcelableExtra("model");
        // initViews runs first because setSupportActionBar needs the toolbar it looks up.
        initViews();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(currentModel.getTitle());
        }
        ads.AdManager.loadAds(TagStatusActivity.this);
        // The observer is added during onCreate so that its ON_CREATE callback registers the
        // result launcher before the activity starts.
        viewerLauncher = new ViewerLauncher(getActivityResultRegistry());
        getLifecycle().addObserver(viewerLauncher);
        // The activity is passed as the callback, so replies land in onResponse and onError here.
        apiClient = new api.ApiClient(this, this);
        apiClient.addHeader("Api-Key", "YOUR_API_KEY");
        // The adapter is built over videoItems itself, so changes to that list show once the
        // adapter is notified.
        adapter = new TagStatusAdapter(TagStatusActivity.this, videoItems);
        recyclerView.setAdapter(adapter);
        // true shows the loader for the first load only; scroll and refresh loads pass false.
        fetchPage(true);
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        recyclerView = findViewById(R.id.list);
        layoutManager = new androidx.recyclerview.widget.LinearLayoutManager(TagStatusActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        // onLoadMore ignores the page count the scroll listener keeps and relies on the activity's
        // page field, which only onResponse advances.
        scrollListener = new utils.EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItems, androidx.recyclerview.widget.RecyclerView view) {
                fetchPage(false);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        swipeRefresh.setOnRefreshListener(new androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onRefresh() {
                // Page and list are reset before refetching, so page 1 replaces the shown rows
                // rather than adding to them.
                page = 1;
                videoItems.clear();
                adapter.notifyDataSetChanged();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loader flag is false because the swipe spinner already marks the
                        // load, and onResponse or onError stops it.
                        fetchPage(false);
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The toolbar's up arrow closes the activity.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Owns the result launcher that FullViewOpenCallback uses to open the full-screen viewer.
     */
    class ViewerLauncher implements androidx.lifecycle.DefaultLifecycleObserver {
        private final androidx.activity.result.ActivityResultRegistry registry;
        private androidx.activity.result.ActivityResultLauncher<android.content.Intent> launcher;

        ViewerLauncher(androidx.activity.result.ActivityResultRegistry registry) {
            this.registry = registry;
        }

        /**
         * launcher is assigned only in onCreate(), so this must not be called before that callback has
         * run.
         */
        public void launch(android.content.Intent intent) {
            launcher.launch(intent);
        }

        @Override
        public void onCreate(LifecycleOwner owner) {
            // Registering with a lifecycle owner is only allowed before it reaches STARTED, which
            // is why it happens in ON_CREATE. The registry drops the registration when the owner
            // is destroyed.
            launcher = TagStatusActivity.this.getActivityResultRegistry().register("Sign", owner, new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult>() {
                @Override
                public void onActivityResult(androidx.activity.result.ActivityResult result) {
                }
            });
        }
    }

    /**
     * Holds the views of one grid_item_status row, looked up once so that each bind does not
     * search the layout again.
     */
    static class ViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        DynamicHeightImageView thumbnail;
        SimpleDraweeView profileImage;
        TextView userName, dateText, likesCount, sharesCount, viewsCount;
        ImageView menuButton;
        LikeButton likeButton;
        LinearLayout infoLayout, shareLayout, downloadLayout;
        ProgressBar progressBar;

        ViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            profileImage = view.findViewById(R.id.profile_image);
            userName = view.findViewById(R.id.user_name);
            dateText = view.findViewById(R.id.date_text);
            likesCount = view.findViewById(R.id.likes_count);
            sharesCount = view.findViewById(R.id.shares_count);
            viewsCount = view.findViewById(R.id.views_count);
            menuButton = view.findViewById(R.id.menu_button);
            likeButton = view.findViewById(R.id.like_button);
            infoLayout = view.findViewById(R.id.info_layout);
            shareLayout = view.findViewById(R.id.share_layout);
            downloadLayout = view.findViewById(R.id.download_layout);
            progressBar = view.findViewById(R.id.progress_bar);
        }
    }

    @SuppressLint("StaticFieldLeak")
    class VideoDownloadTask extends android.os.AsyncTask<String, String, String> {
        private ProgressBar progressBar;
        private LinearLayout layout;
        private entity.Language model;
        /**
         * When true, the saved file is shared after scanning. When false, a download is logged and
         * a toast shown instead.
         */
        private boolean shareAfterDownload;
        private File file;
        /**
         * Name part of the saved file, starting with /S_. It stays null until a 200 reply is read
         * and is cleared on an exception, so onPostExecute can tell success from failure.
         */
        private String filePath;

        public VideoDownloadTask(ProgressBar progressBar, LinearLayout downloadLayout, entity.Language model, boolean shareAfterDownload) {
            this.progressBar = progressBar;
            this.layout = downloadLayout;
            this.model = model;
            this.shareAfterDownload = shareAfterDownload;
        }

        @Override
        protected String doInBackground(String... urls) {
            // file is the folder here; the saved file's path is file plus filePath.
            file = new File(helpers.FileStorage.getDownloadDirectory(TagStatusActivity.this));
            if (!file.exists()) {
                file.mkdirs();
            }
            InputStream inputStream = null;
            OutputStream outputStream = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(urls[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // A reply other than 200 returns a message before filePath is set, so
                // onPostExecute shows Download failed.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                int fileLength = connection.getContentLength();
                inputStream = connection.getInputStream();
                String fileName = urls[0].substring(urls[0].lastIndexOf('/') + 1);
                // This uses the same naming as DownloadClickListener: id 7, size 1080 by 1920 and
                // a URL ending v.mp4 give /S_7_1080X1920_v.mp4.
                filePath = "/S_" + model.getId() + "_" + model.getWidth() + "X" + model.getHeight() + "_" + fileName;
                outputStream = new FileOutputStream(file + filePath);
                byte[] data = new byte[4096];
                long total = 0;
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    // A cancelled task returns null, and AsyncTask then calls onCancelled instead
                    // of onPostExecute.
                    if (isCancelled()) {
                        inputStream.close();
                        return null;
                    }
                    total += count;
                    // Percent done: 2048 of 8192 bytes gives 25. A missing length, reported as -1,
                    // skips the progress step.
                    if (fileLength > 0)
                        publishProgress(String.valueOf((int) (total * 100 / fileLength)));
                    outputStream.write(data, 0, count);
                }
            } catch (Exception e) {
                // A cut-off download leaves no file under the name DownloadClickListener checks,
                // and onPostExecute reports the failure.
                if (filePath != null) {
                    new File(file + filePath).delete();
                    filePath = null;
                }
                return e.toString();
            } finally {
                try {
                    if (outputStream != null)
                        outputStream.close();
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            // This is reached only after the whole body has been written, and it returns the URL
            // as a non-null sign of success.
            return urls[0];
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            layout.setVisibility(View.GONE);
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Both branches hide the spinner and bring the download button back. Only a set
            // filePath counts as a saved file.
            if (result != null) {
                progressBar.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                if (file != null && filePath != null) {
                    android.media.MediaScannerConnection.scanFile(TagStatusActivity.this, new String[]{file.toString() + filePath}, null, new android.media.MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, android.net.Uri uri) {
                            common.AppState.refreshMedia(TagStatusActivity.this, new File(path));
                            if (shareAfterDownload) {
                                // The scanned path is shared the same way DownloadClickListener
                                // shares a file that already exists.
                                trackShare(VideoDownloadTask.this.getActivity(), VideoDownloadTask.this.model);
                                shareFile(path);
                            } else {
                                trackDownload(VideoDownloadTask.this.getActivity(), VideoDownloadTask.this.model);
                                // The scan callback runs off the main thread, hence runOnUiThread
                                // for the toast.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(TagStatusActivity.this, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // filePath is null here, meaning a reply other than 200 or an exception.
                    Toast.makeText(TagStatusActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
                }
            } else {
                progressBar.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                Toast.makeText(TagStatusActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Lets the anonymous scan listener hand this task's activity to the static track methods.
         */
        final TagStatusActivity getActivity() {
            return TagStatusActivity.this;
        }
    }

    /**
     * Static accessors like this one let the helper listener classes read private fields and call
     * private methods of a given activity.
     */
    static adapter.FilterableAdapter<entity.Language, ViewHolder> getAdapter(TagStatusActivity activity) {
        return activity.adapter;
    }

    static entity.Language getCurrentModel(TagStatusActivity activity) {
        return activity.currentModel;
    }

    static api.ApiClient getApiClient(TagStatusActivity activity) {
        return activity.apiClient;
    }

    static int getPage(TagStatusActivity activity) {
        return activity.page;
    }

    static ViewerLauncher getViewerLauncher(TagStatusActivity activity) {
        return activity.viewerLauncher;
    }

    static ArrayList<entity.Language> getVideoItems(TagStatusActivity activity) {
        return activity.videoItems;
    }

    static void trackDownload(TagStatusActivity activity, entity.Language model) {
        activity.logDownload(model);
    }

    static void trackFollow(TagStatusActivity activity, entity.Language model) {
        activity.logFollow(model);
    }

    static void trackLike(TagStatusActivity activity, entity.Language model) {
        activity.logLike(model);
    }

    static void trackShare(TagStatusActivity activity, entity.Language model) {
        activity.logShare(model);
    }

    static void shareFileStatic(TagStatusActivity activity, String path) {
        activity.shareFile(path);
    }

    private void shareFile(String path) {
        System.out.println(path);
        android.content.Intent sendIntent = new android.content.Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        if (path.contains(".mp4"))
            sendIntent.setType("video/*");
        else
            sendIntent.setType("image/*");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Let me Recommend you this application " +
                getResources().getString(R.string.app_name) +
                " for more Status like this: http://play.google.com/store/apps/details?id=" + getPackageName());
        sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(TagStatusActivity.this, getPackageName(), helpers.FileStorage.getShareableFile(TagStatusActivity.this, new File(path).getName(), path)));
        startActivity(Intent.createChooser(sendIntent, "Share Using.."));
    }

    @Override
    public void onReportSubmitted(String reportText, String itemId, android.net.Uri reportFileUri) {
        reportVideo(reportText, itemId);
    }

    /**
     * Sent with the loader shown. The tag video_status_report makes onResponse show a toast when
     * the reply arrives.
     */
    private void reportVideo(String reportText, String itemId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("report_video_id", itemId);
        params.put("report_text", reportText);
        params.put("report_by_user_id", session.UserSession.getUserId());
        apiClient.request(api.ApiEndpoints.VIDEO_STATUS_REPORT, "video_status_report", params, true);
    }

    private void logLike(entity.Language model) {
        HashMap<String, String> params = new HashMap<>();
        params.put("video_like_id", String.valueOf(model.getId()));
        params.put("like_by_user_id", session.UserSession.getUserId());
        // The like, follow, download and share log calls pass false, so none of them shows the
        // loader.
        apiClient.request(api.ApiEndpoints.VIDEO_STATUS_LIKE, "video_status_like", params, false);
    }

    private void logFollow(entity.Language model) {
        HashMap<String, String> params = new HashMap<>();
        // followers_id carries the item author's id, and user_id carries the current user.
        params.put("followers_id", String.valueOf(model.getUserId()));
        params.put("user_id", session.UserSession.getUserId());
        apiClient.request(api.ApiEndpoints.VIDEO_STATUS_FOLLOW, "video_status_follow", params, false);
    }

    private void logDownload(entity.Language model) {
        HashMap<String, String> params = new HashMap<>();
        params.put("video_id", String.valueOf(model.getId()));
        apiClient.request(api.ApiEndpoints.VIDEO_STATUS_DOWNLOAD, "video_status_download", params, false);
    }

    private void logShare(entity.Language model) {
        HashMap<String, String> params = new HashMap<>();
        params.put("video_id", String.valueOf(model.getId()));
        apiClient.request(api.ApiEndpoints.VIDEO_STATUS_SHARE, "video_status_share", params, false);
    }

    /**
     * Requests the current page for this category and user. The reply comes to onResponse or
     * onError under the tag video_status_by_category.
     */
    private void fetchPage(boolean shouldShowLoader) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", session.UserSession.getUserId());
        params.put("category_id", String.valueOf(currentModel.getId()));
        params.put("page_number", String.valueOf(page));
        apiClient.request(api.ApiEndpoints.VIDEO_STATUS_BY_CATEGORY, "video_status_by_category", params, shouldShowLoader);
    }

    @Override
    public void onResponse(Object apiTag, JSONObject response) {
        // Replies with other tags, such as like, follow, share, download or delete, fall through
        // with no action.
        if (apiTag.equals("video_status_by_category")) {
            swipeRefresh.setRefreshing(false);
            // Gson maps the whole JSON reply onto LanguageResponse, whose data list holds the
            // page's items.
            entity.LanguageResponse itemsResponse = new Gson().fromJson(response.toString(), entity.LanguageResponse.class);
            videoItems.addAll(itemsResponse.getData());
            // The insert range starts at the old size: with 10 rows and 10 new items the count is
            // 20, so rows 10 to 19 are inserted.
            adapter.notifyItemRangeInserted(adapter.getItemCount() - itemsResponse.getData().size(), itemsResponse.getData().size());
            // An empty page leaves page unchanged, so the next scroll asks for the same page
            // again.
            if (!itemsResponse.getData().isEmpty())
                page += 1;
        } else if (apiTag.equals("video_status_report")) {
            Toast.makeText(TagStatusActivity.this, "Report Successfully", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onError(Object apiTag, Throwable throwable) {
        // A failed page leaves page as it was; it only stops the refresh spinner.
        if (apiTag.equals("video_status_by_category")) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Shortens a count with a suffix per power of 1000: 1500 gives 1.5k and 1234567 gives 1.2M.
     * Below 1000 it uses the grouped format, so 999 stays 999.
     */
    public String formatCount(Number count) {
        char[] suffixArray = new char[]{' ', 'k', 'M', 'B', 'T', 'P', 'E'};
        long numValue = count.longValue();
        // This is the number of digits minus one. For 0 the log is negative infinity and the cast
        // gives a large negative number, and a negative count gives NaN, which casts to 0. Both
        // cases fall to the plain format.
        int value = (int) Math.floor(Math.log10(numValue));
        int base = value / 3;
        if (value >= 3 && base < suffixArray.length)
            return new DecimalFormat("#0.0").format(numValue / Math.pow(10, base * 3)) + suffixArray[base];
        else
            return new DecimalFormat("#,##0").format(numValue);
    }
}
