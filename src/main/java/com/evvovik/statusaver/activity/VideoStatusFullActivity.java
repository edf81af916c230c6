/*
 * Plays a pageable list of video statuses taken from the intent extras, with one ExoPlayer per
 * bound page, and fetches more server pages when the last page is selected. Page selection drives
 * shared state: onPageSelected stores position, which the report, share, download, follow and like
 * requests read to pick the status id, and it also starts that page's player and logs a view.
 * Downloads run from downloadFile through DownloadTask on a worker thread, then PostDownloadTask,
 * the media scanner and MediaScanListener, which calls back into reportShare and shareFile or into
 * reportDownload. Only the report and list reply tags change anything in onResponse.
 */
package com.evvovik.statusaver.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.LifecycleOwner;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.DefaultTimeBar;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.evvovik.statusaver.R;
import com.evvovik.statusaver.utils.like.LikeButton;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import ads.AdManager;
import api.ApiCallback;
import api.ApiClient;
import api.ApiEndpoints;
import common.AppState;
import common.IntentUtils;
import dialogs.ReportDialogFragment;
import com.evvovik.statusaver.utils.like.OnLikeListener;
import listeners.ReportListener;
import entity.Language;
import entity.LanguageResponse;
import models.Post;
import session.UserSession;
import helpers.FileStorage;

/**
 * Full-screen pager over a list of video statuses handed in through the intent. It asks the server
 * for more pages as the user reaches the end. Every server reply comes back through
 * onResponse/onError, keyed by the string tag passed to apiClient.request.
 */
public class VideoStatusFullActivity extends AppCompatActivity implements View.OnClickListener,
        ReportListener,
        ApiCallback {
    /**
     * Shared with the adapter by reference. The adapter is built over this same list, so items
     * appended in onResponse are what the pager shows.
     */
    private ArrayList<Language> statuses = new ArrayList<>();
    /**
     * Menu item 0 on this toolbar is shown only to a logged-in user viewing someone else's status.
     * Both onCreateOptionsMenu and onPageSelected apply that rule.
     */
    private Toolbar toolbar;
    private Bundle extras;
    /**
     * Index of the selected page. It is first read from the intent and then set by onPageSelected.
     * Every report request and the report menu read the status at this index, so they refer to the
     * page selected at call time, not to the page whose view raised the event.
     */
    private int position = 0;
    /**
     * Next page number to request. It starts from the intent's "page" extra, which getInt returns
     * as 0 when it is absent, and it rises only when a reply brings items.
     */
    private int page = 1;
    private String searchText = "";
    /**
     * Endpoint the list came from. loadVideos compares it against four endpoints to choose the
     * request parameters.
     */
    private String api = "";
    /**
     * Read from the "category_id" extra. loadVideos sends it as the category for category lists
     * and as the profile owner's user id for PROFILE.
     */
    private String targetId = "";


    /**
     * One client for every request on this screen; this activity is its callback, so all replies
     * land in onResponse/onError.
     */
    private ApiClient apiClient;

    private VideoStatusAdapter adapter;
    private ViewPager2 viewPager;
    private ViewPager2.OnPageChangeCallback pageListener;
    private ArrayList<Post> extraItems = new ArrayList<>();


    private boolean storagePermissionGranted = false;

    /**
     * Sent under the tag "video_status_report", which onResponse answers with a confirmation toast.
     */
    private void reportVideo(String text, String videoId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("report_video_id", videoId);
        map.put("report_text", text);
        map.put("report_by_user_id", UserSession.getUserId());
        apiClient.request(ApiEndpoints.VIDEO_STATUS_REPORT, "video_status_report",
                map,
                true);
    }

    /**
     * Logs a share of the selected page's status under a tag that onResponse ignores. It is called
     * from the share button when the file already exists, and from MediaScanListener after a
     * download made for sharing.
     */
    void reportShare() {
        HashMap<String, String> map = new HashMap<>();
        map.put("video_id", String.valueOf(statuses.get(position).getId()));
        apiClient.request(ApiEndpoints.VIDEO_STATUS_SHARE, "video_status_share",
                map,
                false);
    }

    /**
     * Builds the list request for whichever source opened this screen. An api value matching none
     * of the four endpoints sends nothing. Every variant uses the tag "get_video_status", so
     * onResponse appends the results the same way.
     */
    private void loadVideos(int page) {

        if (api.equals(ApiEndpoints.SEARCH)) {
            // The session's language ids are one comma-separated string, and each entry becomes an
            // indexed field. For example, "3,7" gives languageIds[0]=3 and languageIds[1]=7. An
            // empty string still splits into one empty entry, so languageIds[0] is sent empty.
            ArrayList<String> languageIds = new ArrayList<>(Arrays.asList(UserSession.getLanguageIds().split(",")));
            HashMap<String, String> map = new HashMap<>();
            map.put("user_id", UserSession.getUserId());
            map.put("page_number", String.valueOf(page));
            map.put("search_text", searchText);
            for (int i = 0; i < languageIds.size(); i++) {
                map.put("languageIds[" + i + "]", languageIds.get(i));
            }
            apiClient.request(api, "get_video_status",
                    map,
                    false);
        } else if (api.equals(ApiEndpoints.VIDEO_STATUS_BY_CATEGORY)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("user_id", UserSession.getUserId());
            // Category lists send the session user together with targetId as the category.
            map.put("category_id", targetId);
            map.put("page_number", String.valueOf(page));
            apiClient.request(api, "get_video_status",
                    map,
                    false);

        } else if (api.equals(ApiEndpoints.PROFILE)) {
            HashMap<String, String> map = new HashMap<>();
            // For a profile the user_id is targetId, the profile owner, not the session user.
            map.put("user_id", targetId);
            map.put("page_number", String.valueOf(page));
            apiClient.request(api, "get_video_status",
                    map,
                    false);
        } else if (api.equals(ApiEndpoints.MY_STATUSES)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("user_id", UserSession.getUserId());
            map.put("page_number", String.valueOf(page));
            apiClient.request(api, "get_video_status",
                    map,
                    false);
        }
    }

    /**
     * Sent on every page selection, including a return to a page seen before.
     */
    private void reportView() {
        HashMap<String, String> map = new HashMap<>();
        map.put("video_id", String.valueOf(statuses.get(position).getId()));
        apiClient.request(ApiEndpoints.VIEW, "video_status_view",
                map,
                false);
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.viewPager);
        // The adapter is given the statuses list itself, so appending to statuses and notifying
        // the adapter is enough to add pages.
        adapter = new VideoStatusAdapter(this,
                statuses,
                this);
        viewPager.setAdapter(adapter);
        pageListener = createPageListener();
        viewPager.registerOnPageChangeCallback(pageListener);
        // Jumps straight to the intent's position without animating through the pages in between.
        viewPager.setCurrentItem(position, false);

    }

    void shareFile(String path) {
        System.out.println(path);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (path.contains(".mp4")) {

            shareIntent.setType("video/*");
        } else {
            shareIntent.setType("image/*");
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Let me Recommend you this application " +
                getResources().getString(R.string.app_name) +
                " for more Status like this: "
                + "http://play.google.com/store/apps/details?id="
                + getPackageName());
        // FileProvider builds the content Uri under an authority equal to the package name. The
        // stream points at the file that FileStorage.getShareableFile returns for this file's name
        // and path.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
                getPackageName(),
                FileStorage.getShareableFile(this, new File(path).getName(), path)));
        // The chooser lets the user pick the receiving app; this activity stays underneath.
        startActivity(Intent.createChooser(shareIntent, "Share Using.."));
    }

    /**
     * MediaScanListener calls this when the scan completes, so the id comes from whichever page is
     * selected at that moment.
     */
    void reportDownload() {
        HashMap<String, String> map = new HashMap<>();
        map.put("video_id", String.valueOf(statuses.get(position).getId()));
        apiClient.request(ApiEndpoints.VIDEO_STATUS_DOWNLOAD, "video_status_download",
                map,
                false);
    }

    /**
     * followers_id is the selected status's owner and user_id is the session user. The same
     * request is sent for follow and unfollow, and no field carries the new state.
     */
    private void reportFollow() {
        HashMap<String, String> map = new HashMap<>();
        map.put("followers_id", String.valueOf(statuses.get(position).getUserId()));
        map.put("user_id", UserSession.getUserId());
        apiClient.request(ApiEndpoints.VIDEO_STATUS_FOLLOW, "video_status_follow",
                map,
                false);
    }

    /**
     * Like and unlike send the same request; no field says which one happened.
     */
    private void reportLike() {
        HashMap<String, String> map = new HashMap<>();
        map.put("video_like_id", String.valueOf(statuses.get(position).getId()));
        map.put("like_by_user_id", UserSession.getUserId());
        apiClient.request(ApiEndpoints.VIDEO_STATUS_LIKE,
                "video_status_like",
                map,
                false);
    }

    /**
     * Returns true when at least one of the two permissions is already granted. Otherwise it
     * requests both, perm2 first, under code 561 and returns false, so the caller does not start
     * its work now. onRequestPermissionsResult receives the answer.
     */
    public boolean ensurePermissions(String perm1, String perm2) {
        if (
                ContextCompat.checkSelfPermission(this, perm2) !=
                        PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, perm1) !=
                        PackageManager.PERMISSION_GRANTED
        ) {
            // The explanation dialog appears only when the platform wants a rationale for both
            // permissions. Its "yes" button sends the same request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm2) &&
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            perm1)) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setTitle("Permission necessary");
                alertDialogBuilder
                        .setMessage(
                                "Storage permission is required for status. Please allow to continue!");
                alertDialogBuilder.setPositiveButton("yes", (dialog, id) ->
                        ActivityCompat.requestPermissions(VideoStatusFullActivity.this,
                                new String[]{perm2,
                                        perm1},
                                561));

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {

                ActivityCompat.requestPermissions(this, new String[]{perm2, perm1}, 561);
            }
        } else {


            return true;
        }
        return false;
    }

    public String formatCount(Number count) {
        // Suffix per group of three digits. Index 0 is never reached because the branch below
        // needs max >= 3.
        char[] c = new char[]{' ',
                'k',
                'M',
                'B',
                'T',
                'P',
                'E'};
        long value = count.longValue();
        // max is the digit count minus one; for example, 1500 gives log10 3.18, which floors to 3.
        // For 0, log10 is negative infinity and casts to Integer.MIN_VALUE. For a negative value
        // it is NaN and casts to 0. Both of those cases fall to the plain format.
        int max = (int) Math.floor(Math.log10(value));
        // Each suffix spans three digits: max 3 to 5 gives base 1 (k), and max 6 to 8 gives base 2
        // (M). A long has at most 19 digits, so base tops out at 6, the last suffix.
        int base = max / 3;
        if (max >= 3 && base < c.length) {
            // One decimal place, for example 1500 / 10^3 = 1.5 gives "1.5k", and 2345678 / 10^6 =
            // 2.35 gives "2.3M".
            return new DecimalFormat("#0.0").format(value / Math.pow(10.0d, base * 3)) + c[base];
        }
        // Values under 1000 keep grouping and no suffix, so 999 stays "999" and 0 gives "0".
        return new DecimalFormat("#,##0").format(value);
    }


    /**
     * Called through ReportListener when the report dialog is submitted. The uri argument is not
     * used.
     */
    @Override
    public void onReportSubmitted(String report, String videoId, Uri uri) {
        reportVideo(report, videoId);
    }


    ViewPager2.OnPageChangeCallback createPageListener() {
        return new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int scrollState) {
                super.onPageScrollStateChanged(scrollState);


            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Starts and prepares the newly selected page's player, if a holder was bound at
                // that position. videoIds.get returns null for a position that was never bound.
                adapter.onPageSelected(position, adapter.videoIds.get(position));
                // Stored after the adapter call; the menu check, the load check and reportView
                // below all read the new value.
                VideoStatusFullActivity.this.position = position;
                // The menu stays empty until onCreateOptionsMenu inflates it, so selections made
                // before that skip this block.
                if (toolbar.getMenu().size() > 0) {
                    if (UserSession.getUserId().isEmpty()) {
                        toolbar.getMenu().getItem(0).setVisible(false);
                    } else {
                        // The report item is hidden on the user's own status, found by comparing
                        // the owner id as a string with the session id.
                        toolbar.getMenu().getItem(0).setVisible(!statuses.get(VideoStatusFullActivity.this.position).getUserId().toString().equals(UserSession.getUserId()));
                    }
                }
                // Selecting the last page fetches the next server page, and the reply appends
                // items behind it. Selecting the last page again before the reply arrives sends
                // the same page number again, because page only rises in onResponse.
                if (position == statuses.size() - 1) {
                    loadVideos(VideoStatusFullActivity.this.page);
                }
                reportView();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        };
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onClick(View v) {
        // Acts only when the current page index is inside the list.
        if (statuses.size() > viewPager.getCurrentItem()) {
            // TIRAMISU is Android 13. Older versions check the legacy storage permissions, and
            // newer ones check the media image and video permissions.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                if (ensurePermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    startDownload();
                }
            } else {
                if (ensurePermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)) {
                    startDownload();
                }
            }
        }
    }

    private void startDownload() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_video_status_full);
        extras = IntentUtils.getExtras(this);

        if (extras != null) {
            // The extras are read only when a "list" extra is present. Otherwise the list stays
            // empty and position, page, api, targetId and searchText keep their field defaults.
            if (extras.getParcelableArrayList("list") != null) {
                statuses.clear();
                statuses.addAll(Objects.requireNonNull(extras.getParcelableArrayList("list")));
                position = extras.getInt("pos");
                page = extras.getInt("page");
                api = extras.getString("api");
                targetId = extras.getString("category_id", "");
                searchText = extras.getString("search", "");
            }
        }
        // This activity serves as both the context and the callback, so every reply reaches
        // onResponse or onError here.
        apiClient = new ApiClient(this, this);
        apiClient.addHeader("Api-Key", "YOUR_API_KEY");
        // Back clears AppState.resultPending and finishes with RESULT_OK and an empty intent. The
        // home button reaches this same callback through onOptionsItemSelected.
        getOnBackPressedDispatcher().addCallback(this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        AppState.resultPending = false;
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                });
        // Must run before setSupportActionBar, because initViews looks up the toolbar that call
        // needs.
        initViews();

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            // The title is set empty so the bar shows only the up arrow and the menu.
            getSupportActionBar().setTitle("");
        }
        AdManager.loadAds(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_status, menu);
        // Guests never see the report item, and logged-in users see it only on other people's
        // statuses. This matches the rule onPageSelected applies later when paging.
        if (UserSession.getUserId().isEmpty()) {
            menu.getItem(0).setVisible(false);
        } else {
            menu.getItem(0).setVisible(!statuses.get(position).getUserId().toString().equals(UserSession.getUserId()));
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The players are released before the page callback is removed.
        adapter.release();
        viewPager.unregisterOnPageChangeCallback(pageListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Routed through the dispatcher so the home button runs the same back callback as the
            // system back action.
            getOnBackPressedDispatcher().onBackPressed();
        } else if (id == R.id.action_report) {

            // The dialog receives the selected status as "model". Its submission comes back
            // through onReportSubmitted.
            ReportDialogFragment dialogFragment = ReportDialogFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putParcelable("model", statuses.get(position));
            dialogFragment.setArguments(bundle);
            dialogFragment.show(getSupportFragmentManager(), "ReportDialogFragment");

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only the holder mapped to the current item; other bound players keep their state.
        adapter.pausePlayer(viewPager.getCurrentItem());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Same request code that ensurePermissions uses.
        if (requestCode == 561) {
            // Only the first result is checked. ensurePermissions puts perm2 first, so below
            // Android 13 this is WRITE_EXTERNAL_STORAGE. A grant only sets the flag; nothing here
            // starts the download.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                storagePermissionGranted = true;


            } else {

                if (grantResults.length > 0) {
                    String denied = permissions[0];

                    // A denial with no rationale means the system will not prompt again. The
                    // dialog therefore offers this app's settings page instead of another request.
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED &&
                            !shouldShowRequestPermissionRationale(
                                    denied)) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VideoStatusFullActivity.this);

                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setTitle("Permission necessary");
                        alertDialogBuilder
                                .setMessage(
                                        "Storage permission is required for status. Please allow" + " to continue!");
                        alertDialogBuilder.setPositiveButton(android.R.string.yes,
                                (dialog, which) -> {

                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // A "package:" Uri with this app's name opens its own details
                                    // screen.
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);

                                });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.resumePlayer(viewPager.getCurrentItem());
    }

    @Override
    public void onResponse(Object tag, JSONObject response) {
        try {
            // Tags other than these two, such as the share, view, download, follow and like tags,
            // get no handling.
            if (tag.equals("video_status_report")) {
                Toast.makeText(this, "Report Successfully", Toast.LENGTH_SHORT).show();

            } else if (
                    tag.equals("get_video_status")
            ) {
                // Replies whose success flag is false are dropped without changing the list or the
                // page.
                if (response.getBoolean("success")) {
                    LanguageResponse model =
                            new Gson().fromJson(response.toString(), LanguageResponse.class);
                    // The size before appending is the first inserted index. For example, 10 items
                    // plus 5 new ones give notifyItemRangeInserted(10, 5).
                    int previousSize = statuses.size();
                    statuses.addAll(model.getItems());
                    Log.e("SIZE:::", String.valueOf(previousSize));
                    adapter.notifyItemRangeInserted(previousSize, model.getItems().size());
                    // An empty page leaves page unchanged, so reaching the end again asks for the
                    // same page.
                    if (!model.getItems().isEmpty()) {
                        page++;
                    }
                }
            }

        } catch (JSONException e) {
            // getBoolean throws when "success" is missing or not a boolean. The list is then left
            // as it was.
            e.printStackTrace();
        }

    }

    @Override
    public void onError(Object tag, Throwable error) {
        // A failed list load leaves page as it was, so the next selection of the last item asks
        // for the same page again. Like, follow, share or view failures leave the local state as
        // the click changed it.
    }

    /**
     * Shows the spinner and hides the icon, then runs the download on a fresh single-thread
     * executor per call, shut down so its thread ends with the download. The main-looper handler
     * lets DownloadTask post its UI follow-up back to the main thread.
     */
    public void downloadFile(String url, ProgressBar progressBar, ImageView downloadIcon, Language status, boolean share) {
        progressBar.setVisibility(View.VISIBLE);
        downloadIcon.setVisibility(View.GONE);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // A handler on the main looper, so DownloadTask can post its follow-up to the UI thread
        // from the worker.
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());


        executor.execute(new DownloadTask(this,
                url, status, handler, progressBar, downloadIcon, share));
        // shutdown still lets the queued task run; it only refuses new tasks, so the thread ends
        // once the download finishes.
        executor.shutdown();


    }

    /**
     * Binds each status into one full-screen page and gives each bind its own ExoPlayer. holders
     * and videoIds map the bind position to the last holder and status id bound there.
     * onPageSelected, pausePlayer and resumePlayer look holders up by that key.
     */
    public class VideoStatusAdapter extends RecyclerView.Adapter<VideoStatusViewHolder> {
        Context context;
        List<Language> items;

        /**
         * Holds only the most recently created player. Earlier players are reached through their
         * holders' PlayerViews.
         */
        private ExoPlayer player = null;
        /**
         * Keyed by the position passed to onBindViewHolder. A holder rebound elsewhere stays under
         * its old key as well, until another bind at that key replaces it.
         */
        HashMap<Integer, VideoStatusViewHolder> holders = new HashMap<>();
        HashMap<Integer, Integer> videoIds = new HashMap<>();
        LifecycleOwner lifecycleOwner;

        public VideoStatusAdapter(Context context, List<Language> items, LifecycleOwner lifecycleOwner) {
            this.context = context;
            this.items = items;
            this.lifecycleOwner = lifecycleOwner;
        }


        @Override
        @SuppressLint("UnsafeOptInUsageError")
        public void onBindViewHolder(@NonNull VideoStatusViewHolder holder, int position) {
            // Hides the icon so a reused holder does not keep the icon from its previous page.
            VideoStatusViewHolder.getPlayPauseIcon(holder).setVisibility(View.GONE);
            holders.remove(position);
            holders.put(position, holder);
            // The item is read at the layout position, while the maps below are keyed by the position
            // argument.
            Language status = items.get(holder.getLayoutPosition());
            if (status.getImageUrl() != null) {
                VideoStatusViewHolder.getAvatarView(holder).setImageURI(status.getImageUrl());
            }
            // A null caption clears the text, so a reused holder does not show the previous
            // caption.
            if (status.getCaption() != null) {
                VideoStatusViewHolder.getCaptionText(holder).setText(status.getCaption());
            } else {
                VideoStatusViewHolder.getCaptionText(holder).setText("");
            }
            if (status.getUsername() != null) {
                VideoStatusViewHolder.getUsernameText(holder).setText(status.getUsername());
            }
            // A null count shows "0"; otherwise formatCount shortens it, so 1500 shows as "1.5k".
            if (status.getLikeCount() != null) {
                VideoStatusViewHolder.getLikeCountText(holder).setText(formatCount(status.getLikeCount()));
            } else {
                VideoStatusViewHolder.getLikeCountText(holder).setText("0");
            }
            if (status.getViewCount() != null) {
                VideoStatusViewHolder.getViewCountText(holder).setText(formatCount(status.getViewCount()));
            } else {
                VideoStatusViewHolder.getViewCountText(holder).setText("0");
            }

            VideoStatusViewHolder.getLikeButton(holder).setLiked(status.isLiked());

            // The placeholder and the request below take over from the setImageURI call above. The
            // avatar uses the profile image, then the thumbnail, and then the default drawable.
            VideoStatusViewHolder.getAvatarView(holder).getHierarchy().setPlaceholderImage(R.drawable.ic_default_avatar);
            if (status.getImageUrl() != null) {
                // ResizeOptions of 50 by 50 lets Fresco decode a downsampled bitmap for the small
                // avatar.
                ImageRequest avatarRequest =
                        ImageRequestBuilder.newBuilderWithSource(Uri.parse(status.getImageUrl()))
                                .setResizeOptions(new ResizeOptions(
                                        50,
                                        50))
                                .build();
                VideoStatusViewHolder.getAvatarView(holder).setImageRequest(avatarRequest);
            } else if (status.getThumbnailUrl() != null) {
                ImageRequest avatarRequest =
                        ImageRequestBuilder.newBuilderWithSource(Uri.parse(status.getThumbnailUrl()))
                                .setResizeOptions(new ResizeOptions(
                                        50,
                                        50))
                                .build();
                VideoStatusViewHolder.getAvatarView(holder).setImageRequest(avatarRequest);
            } else {
                VideoStatusViewHolder.getAvatarView(holder).setActualImageResource(R.drawable.ic_default_avatar);
            }

            // Opens MyProfileActivity with this page's status as "model"; the username below does
            // the same.
            VideoStatusViewHolder.getAvatarView(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myProfile = new Intent(VideoStatusFullActivity.this, MyProfileActivity.class);
                    myProfile.putExtra("model", status);
                    startActivity(myProfile);

                }
            });
            VideoStatusViewHolder.getUsernameText(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myProfile = new Intent(VideoStatusFullActivity.this, MyProfileActivity.class);
                    myProfile.putExtra("model", status);
                    startActivity(myProfile);

                }
            });
            // Follow is hidden on the user's own statuses. A guest's empty id never matches an
            // owner, so guests see the button and get the login prompt on tap.
            if (!UserSession.getUserId().equals(String.valueOf(status.getUserId()))) {
                VideoStatusViewHolder.getFollowButton(holder).setVisibility(View.VISIBLE);
                VideoStatusViewHolder.getFollowButton(holder).setText(status.isFollowing() ? "Unfollow" : "Follow");
                VideoStatusViewHolder.getFollowButton(holder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UserSession.getUserId().isEmpty()) {
                            AlertDialog.Builder alertDialogBuilder =
                                    new AlertDialog.Builder(VideoStatusFullActivity.this);
                            alertDialogBuilder.setCancelable(true);
                            alertDialogBuilder.setTitle(getResources().getString(R.string.action_login));
                            alertDialogBuilder
                                    .setMessage(
                                            getResources().getString(R.string.logged_out_msg));

                            alertDialogBuilder
                                    .setPositiveButton(getResources().getString(R.string.action_login),
                                            (dialog, which) -> {
                                                dialog.dismiss();
                                                startActivity(new Intent(VideoStatusFullActivity.this,
                                                        LoginActivity.class));
                                            });
                            alertDialogBuilder
                                    .setNegativeButton(getResources().getString(R.string.no), (dialog, which) -> dialog.dismiss());
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        } else {
                            // The local flag and label flip at once; the reply to reportFollow
                            // does not change them.
                            status.setFollowing(!status.isFollowing());
                            VideoStatusViewHolder.getFollowButton(holder).setText(status.isFollowing() ? "Unfollow" : "Follow");
                            reportFollow();
                        }
                    }
                });
            } else {
                VideoStatusViewHolder.getFollowButton(holder).setVisibility(View.GONE);
            }
            // Records which status id sits at this bind position. onPageSelected reads it and
            // passes it to the adapter.
            videoIds.remove(position);
            videoIds.put(position, status.getId());
            VideoStatusViewHolder.getPlayArea(holder).setOnClickListener(new View.OnClickListener() {
                @SuppressLint("UnsafeOptInUsageError")
                @Override
                public void onClick(View v) {
                    Animation a = AnimationUtils.loadAnimation(context, R.anim.scale);
                    // A tap does nothing while the PlayerView has no player, for example after
                    // onViewRecycled released it.
                    if (VideoStatusViewHolder.getPlayerView(holder).getPlayer() != null) {


                        // A playing video pauses and shows the play icon with the scale animation
                        // and the scrubber. A paused video plays, and the pause icon shows while
                        // the scrubber hides.
                        if (VideoStatusViewHolder.getPlayerView(holder).getPlayer().getPlayWhenReady()) {

                            VideoStatusViewHolder.getPlayerView(holder).getPlayer().setPlayWhenReady(false);
                            VideoStatusViewHolder.getPlayPauseIcon(holder).setImageResource(R.drawable.exo_icon_play);
                            VideoStatusViewHolder.getPlayPauseIcon(holder).setVisibility(View.VISIBLE);
                            VideoStatusViewHolder.getPlayPauseIcon(holder).startAnimation(a);
                            VideoStatusViewHolder.getTimeBar(holder).showScrubber(0);
                        } else {
                            VideoStatusViewHolder.getPlayerView(holder).getPlayer().play();
                            VideoStatusViewHolder.getPlayPauseIcon(holder).setImageResource(R.drawable.exo_icon_pause);
                            VideoStatusViewHolder.getPlayPauseIcon(holder).setVisibility(View.VISIBLE);
                            VideoStatusViewHolder.getPlayPauseIcon(holder).startAnimation(a);
                            VideoStatusViewHolder.getTimeBar(holder).hideScrubber(0);
                        }
                    }
                }
            });
            // The track selector caps the chosen video track at standard definition for this
            // player.
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
            trackSelector.setParameters(trackSelector.getParameters().buildUpon().setMaxVideoSizeSd());
            // A new player is built on every bind and overwrites the adapter's player field. The
            // previous player stays attached to its own holder.
            player = new ExoPlayer.Builder(context)
                    .setTrackSelector(trackSelector)
                    .build();

            VideoStatusViewHolder.getPlayerView(holder).setPlayer(player);
            MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
            String url = status.getVideoUrl();
            int indexTo = status.getVideoUrl().lastIndexOf('/');
            // Same name that DownloadTask writes. For example, id 42, 720x1280 and a URL ending in
            // /clip.mp4 give "S_42_720X1280_clip.mp4" in the download directory.
            String filename = status.getId() + "_" + status.getWidth() + "X" + status.getHeight() + "_" +
                    status.getVideoUrl().substring(indexTo + 1);
            File file = new File(FileStorage.getDownloadDirectory(VideoStatusFullActivity.this) + "/S_" + filename);
            // play the local copy when it has already been downloaded
            if (file.exists()) {
                mediaItemBuilder.setUri(Uri.parse(file.getAbsolutePath()));
            } else {
                mediaItemBuilder.setUri(url);
            }

            // The MIME type is set to mp4 whether the source is the local copy or the URL.
            mediaItemBuilder.setMimeType("application/mp4");
            MediaItem mediaItem = mediaItemBuilder.build();

            // Only the page at the selected position autostarts. The others are prepared paused
            // until onPageSelected sets playWhenReady on them.
            player.setPlayWhenReady(VideoStatusFullActivity.this.position == holder.getLayoutPosition());


            player.setMediaItem(mediaItem);
            player.prepare();
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    // move on to the next page when the video has ended
                    if (playbackState == Player.STATE_ENDED) {
                        // The last item does not auto-advance; its video just stops at the end.
                        if (holder.getLayoutPosition() < items.size() - 1) {
                            if (adapter.getItemCount() > 0) {
                                // The finished page is rewound to 0 and its icon hidden before the
                                // pager moves, so coming back to it starts from the beginning.
                                VideoStatusViewHolder thisHolder = holders.get(holder.getLayoutPosition());
                                if(thisHolder != null){
                                    Objects.requireNonNull(VideoStatusViewHolder.getPlayerView(thisHolder).getPlayer()).seekTo(0);
                                    VideoStatusViewHolder.getPlayPauseIcon(thisHolder).setVisibility(View.GONE);
                                }
                                // With 5 items and current page 2, this gives 3. The modulo wraps
                                // only from the last page, which the check above already excludes
                                // for this holder.
                                int nextItem = (viewPager.getCurrentItem() + 1) % adapter.getItemCount();
                                viewPager.setCurrentItem(nextItem);
                            }
                        }
                    }

                }
            });
            VideoStatusViewHolder.getDownloadLayout(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A visible progress bar means a download for this holder is running, so taps
                    // are ignored until PostDownloadTask hides the bar.
                    if (VideoStatusViewHolder.getDownloadProgress(holder).getVisibility() != View.VISIBLE) {
                        int indexTo = status.getVideoUrl().lastIndexOf('/');
                        String filename = status.getId() + "_" + status.getWidth() + "X" + status.getHeight() + "_" +
                                status.getVideoUrl().substring(indexTo + 1);
                        File file = new File(FileStorage.getDownloadDirectory(VideoStatusFullActivity.this) + "/S_" + filename);
                        // The existence check uses the same name DownloadTask writes, so a file
                        // saved earlier is not fetched again.
                        if (!file.exists()) {
                            downloadFile(status.getVideoUrl(),
                                    VideoStatusViewHolder.getDownloadProgress(holder),
                                    VideoStatusViewHolder.getDownloadIcon(holder),
                                    status, false);
                        } else {
                            Toast.makeText(VideoStatusFullActivity.this, "Already Downloaded", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });

            VideoStatusViewHolder.getShareLayout(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int indexTo = status.getVideoUrl().lastIndexOf('/');
                    String filename = status.getId() + "_" + status.getWidth() + "X" + status.getHeight() + "_" +
                            status.getVideoUrl().substring(indexTo + 1);
                    File file = new File(FileStorage.getDownloadDirectory(VideoStatusFullActivity.this) + "/S_" + filename);
                    // With no local copy, the download runs with share set to true, and
                    // MediaScanListener shares the file once it is scanned. An existing copy is
                    // shared right away.
                    if (!file.exists()) {
                        downloadFile(status.getVideoUrl(),
                                VideoStatusViewHolder.getDownloadProgress(holder),
                                VideoStatusViewHolder.getDownloadIcon(holder),
                                status, true);

                    } else {
                        reportShare();
                        shareFile(file.getAbsolutePath());
                    }

                }
            });
            // liked and unLiked run the same toggle, driven by status.isLiked rather than by which
            // callback fired. The button is then set again from the model.
            VideoStatusViewHolder.getLikeButton(holder).setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {


                    if (UserSession.getUserId().isEmpty()) {
                        AlertDialog.Builder alertDialogBuilder =
                                new AlertDialog.Builder(VideoStatusFullActivity.this);
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setTitle(getResources().getString(R.string.action_login));
                        alertDialogBuilder
                                .setMessage(
                                        getResources().getString(R.string.logged_out_msg));

                        alertDialogBuilder
                                .setPositiveButton(getResources().getString(R.string.action_login),
                                        (dialog, which) -> {
                                            dialog.dismiss();
                                            startActivity(new Intent(VideoStatusFullActivity.this,
                                                    LoginActivity.class));
                                        });
                        alertDialogBuilder
                                .setNegativeButton(getResources().getString(R.string.no), (dialog, which) -> dialog.dismiss());
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else {
                        if (status.isLiked()) {
                            VideoStatusViewHolder.getLikeButton(holder).setLiked(false);
                            status.setLiked(false);
                            // For example, a liked count of 1000 drops to 999 and shows "999".
                            // Unliking at 999 and liking again gives 1000, which shows as "1.0k".
                            status.setLikeCount(status.getLikeCount() - 1);
                        } else {
                            VideoStatusViewHolder.getLikeButton(holder).setLiked(true);
                            status.setLiked(true);
                            status.setLikeCount(status.getLikeCount() + 1);
                        }
                        VideoStatusViewHolder.getLikeCountText(holder).setText(formatCount(status.getLikeCount()));
                        reportLike();
                    }
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    if (UserSession.getUserId().isEmpty()) {
                        AlertDialog.Builder alertDialogBuilder =
                                new AlertDialog.Builder(VideoStatusFullActivity.this);
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setTitle(getResources().getString(R.string.action_login));
                        alertDialogBuilder
                                .setMessage(
                                        getResources().getString(R.string.logged_out_msg));

                        alertDialogBuilder
                                .setPositiveButton(getResources().getString(R.string.action_login),
                                        (dialog, which) -> {
                                            dialog.dismiss();
                                            startActivity(new Intent(VideoStatusFullActivity.this,
                                                    LoginActivity.class));
                                        });
                        alertDialogBuilder
                                .setNegativeButton(getResources().getString(R.string.no), (dialog, which) -> dialog.dismiss());
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else {
                        if (status.isLiked()) {
                            VideoStatusViewHolder.getLikeButton(holder).setLiked(false);
                            status.setLiked(false);
                            status.setLikeCount(status.getLikeCount() - 1);
                        } else {
                            VideoStatusViewHolder.getLikeButton(holder).setLiked(true);
                            status.setLiked(true);
                            status.setLikeCount(status.getLikeCount() + 1);
                        }
                        VideoStatusViewHolder.getLikeCountText(holder).setText(formatCount(status.getLikeCount()));
                        reportLike();
                    }
                }
            });
            // Tapping the area around the like button runs the same toggle and request as the
            // button itself.
            VideoStatusViewHolder.getLikeLayout(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserSession.getUserId().isEmpty()) {
                        AlertDialog.Builder alertDialogBuilder =
                                new AlertDialog.Builder(VideoStatusFullActivity.this);
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setTitle(getResources().getString(R.string.action_login));
                        alertDialogBuilder
                                .setMessage(
                                        getResources().getString(R.string.logged_out_msg));

                        alertDialogBuilder
                                .setPositiveButton(getResources().getString(R.string.action_login),
                                        (dialog, which) -> {
                                            dialog.dismiss();
                                            startActivity(new Intent(VideoStatusFullActivity.this,
                                                    LoginActivity.class));
                                        });
                        alertDialogBuilder
                                .setNegativeButton(getResources().getString(R.string.no), (dialog, which) -> dialog.dismiss());
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else {
                        if (status.isLiked()) {
                            VideoStatusViewHolder.getLikeButton(holder).setLiked(false);
                            status.setLiked(false);
                            status.setLikeCount(status.getLikeCount() - 1);
                        } else {
                            VideoStatusViewHolder.getLikeButton(holder).setLiked(true);
                            status.setLiked(true);
                            status.setLikeCount(status.getLikeCount() + 1);
                        }
                        VideoStatusViewHolder.getLikeCountText(holder).setText(formatCount(status.getLikeCount()));
                        reportLike();
                    }
                }
            });


        }

        @NonNull
        @Override
        public VideoStatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_video_full, parent, false);
            return new VideoStatusViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);

            // Only the most recently created player is released here; the others belong to their
            // holders.
            player.release();
        }

        @Override
        public void onViewAttachedToWindow(@NonNull VideoStatusViewHolder holder) {
            super.onViewAttachedToWindow(holder);


        }

        @Override
        public void onViewDetachedFromWindow(@NonNull VideoStatusViewHolder holder) {
            super.onViewDetachedFromWindow(holder);


            // A page leaving the window is paused but keeps its player, so it can resume if it
            // returns without a rebind.
            if (VideoStatusViewHolder.getPlayerView(holder).getPlayer() != null) {

                VideoStatusViewHolder.getPlayerView(holder).getPlayer().pause();
            }

        }

        @Override
        public void onViewRecycled(@NonNull VideoStatusViewHolder holder) {
            super.onViewRecycled(holder);
            if (VideoStatusViewHolder.getPlayerView(holder).getPlayer() != null) {

                // After release the PlayerView still refers to the released player. A later bind
                // attaches a new one.
                VideoStatusViewHolder.getPlayerView(holder).getPlayer().release();
            }
        }

        /**
         * Looks the holder up by bind position and does nothing when that position was never
         * bound.
         */
        public void pausePlayer(int position) {
            VideoStatusViewHolder thisHolder = holders.get(position);

            if (thisHolder != null) {

                if (VideoStatusViewHolder.getPlayerView(thisHolder).getPlayer() != null) {

                    VideoStatusViewHolder.getPlayerView(thisHolder).getPlayer().pause();
                }
            }
        }

        public void release() {
            player.release();
            // Releases the player of every mapped holder, including holders already recycled.
            // onDestroy calls this on the UI thread, and there runOnUiThread runs the loop at
            // once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (Integer pos : holders.keySet()) {
                        VideoStatusViewHolder thisHolder = holders.get(pos);
                        if (thisHolder != null) {

                            if (VideoStatusViewHolder.getPlayerView(thisHolder).getPlayer() != null) {

                                VideoStatusViewHolder.getPlayerView(thisHolder).getPlayer().release();
                            }
                        }
                    }
                }
            });


        }

        /**
         * Calls play on the current page's player even if the user had paused it before onPause.
         */
        public void resumePlayer(int position) {
            VideoStatusViewHolder thisHolder = holders.get(position);
            if (thisHolder != null) {

                if (VideoStatusViewHolder.getPlayerView(thisHolder).getPlayer() != null) {

                    VideoStatusViewHolder.getPlayerView(thisHolder).getPlayer().play();
                }
            }
        }

        /**
         * Ignored when nothing has been bound at position yet. Otherwise the icon is reset to the play
         * image and hidden. The holder's PlayerView must have a player, or requireNonNull throws.
         */
        public void onPageSelected(int position, Integer videoId) {
            VideoStatusViewHolder thisHolder = holders.get(position);
            if (thisHolder != null) {

                Objects.requireNonNull(VideoStatusViewHolder.getPlayerView(thisHolder).getPlayer()).setPlayWhenReady(true);
                PlayerView playerView = VideoStatusViewHolder.getPlayerView(thisHolder);
                ((ImageView) playerView.findViewById(R.id.play_pause)).setImageResource(R.drawable.exo_icon_play);
                playerView.findViewById(R.id.play_pause).setVisibility(View.GONE);
                VideoStatusViewHolder.getPlayerView(thisHolder).getPlayer().prepare();
            }
        }
    }

    /**
     * Looks up each child view once. The static getters give the adapter and its listeners access
     * to the private fields.
     */
    static class VideoStatusViewHolder extends RecyclerView.ViewHolder {
        private PlayerView playerView;
        private View playArea;
        private ImageView playPauseIcon;
        private DefaultTimeBar timeBar;
        private LinearLayout shareLayout;
        private LinearLayout downloadLayout;
        private LinearLayout likeLayout;
        private ImageView shareIcon;
        private ImageView downloadIcon;
        private LikeButton likeButton;
        private TextView viewCountText;
        private TextView likeCountText;
        private SimpleDraweeView avatarView;
        private TextView captionText;
        private TextView usernameText;
        private Button followButton;
        private ProgressBar downloadProgress;

        VideoStatusViewHolder(View itemView) {
            super(itemView);
            this.playerView = itemView.findViewById(R.id.videoView);

            this.playArea = itemView.findViewById(R.id.playArea);
            // The play/pause icon and the time bar are in the PlayerView's controller layout, so
            // they are found through playerView rather than itemView.
            this.playPauseIcon = playerView.findViewById(R.id.play_pause);
            this.timeBar = playerView.findViewById(R.id.exo_progress);
            this.shareLayout = itemView.findViewById(R.id.shareLayout);
            this.downloadLayout = itemView.findViewById(R.id.downloadLayout);
            this.likeLayout = itemView.findViewById(R.id.likeLayout);
            this.shareIcon = itemView.findViewById(R.id.shareIcon);
            this.downloadIcon = itemView.findViewById(R.id.downloadIcon);
            this.likeButton = itemView.findViewById(R.id.likeButton);
            this.viewCountText = itemView.findViewById(R.id.viewCountText);
            this.likeCountText = itemView.findViewById(R.id.likeCountText);
            this.avatarView = itemView.findViewById(R.id.avatarView);
            this.usernameText = itemView.findViewById(R.id.usernameText);
            this.captionText = itemView.findViewById(R.id.captionText);
            followButton = itemView.findViewById(R.id.followButton);
            downloadProgress = itemView.findViewById(R.id.downloadProgress);


        }

        private static TextView getCaptionText(VideoStatusViewHolder holder) {
            return holder.captionText;
        }

        private static ImageView getDownloadIcon(VideoStatusViewHolder holder) {
            return holder.downloadIcon;
        }

        private static ProgressBar getDownloadProgress(VideoStatusViewHolder holder) {
            return holder.downloadProgress;
        }

        private static View getPlayArea(VideoStatusViewHolder holder) {
            return holder.playArea;
        }

        private static LikeButton getLikeButton(VideoStatusViewHolder holder) {
            return holder.likeButton;
        }

        private static TextView getLikeCountText(VideoStatusViewHolder holder) {
            return holder.likeCountText;
        }

        private static LinearLayout getDownloadLayout(VideoStatusViewHolder holder) {
            return holder.downloadLayout;
        }

        private static LinearLayout getLikeLayout(VideoStatusViewHolder holder) {
            return holder.likeLayout;
        }

        private static LinearLayout getShareLayout(VideoStatusViewHolder holder) {
            return holder.shareLayout;
        }

        private static ImageView getPlayPauseIcon(VideoStatusViewHolder holder) {
            return holder.playPauseIcon;
        }

        private static PlayerView getPlayerView(VideoStatusViewHolder holder) {
            return holder.playerView;
        }

        private static DefaultTimeBar getTimeBar(VideoStatusViewHolder holder) {
            return holder.timeBar;
        }

        private static Button getFollowButton(VideoStatusViewHolder holder) {
            return holder.followButton;
        }

        private static TextView getUsernameText(VideoStatusViewHolder holder) {
            return holder.usernameText;
        }

        private static SimpleDraweeView getAvatarView(VideoStatusViewHolder holder) {
            return holder.avatarView;
        }

        private static TextView getViewCountText(VideoStatusViewHolder holder) {
            return holder.viewCountText;
        }
    }


}
