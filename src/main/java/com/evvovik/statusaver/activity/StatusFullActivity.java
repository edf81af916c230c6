/*
 * Shows a list of statuses as swipeable full-screen pages and lets the user download, repost, set
 * as wallpaper or share the one on screen. The list, start index, next page number and URL
 * prefixes come from the launch extras. Reaching the last page fetches the next page from the API,
 * and the new items are appended to the pager. A button tap first checks storage or media
 * permissions. It then reuses a copy already saved in one of three folders, or opens
 * StatusActionDialog to fetch the file, which reports back through onPreviewReady, onProgress and
 * onMediaSaved. Back returns only the newly fetched items, the page counter and the position.
 */
package com.evvovik.statusaver.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.RelativeLayout;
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
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import ads.AdManager;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;
import com.evvovik.statusaver.R;
import com.evvovik.statusaver.views.CircularProgressBar;
import com.evvovik.statusaver.common.DynamicHeightImageView;
import fragments.ImageFragment;
import fragments.StatusActionDialog;
import fragments.VideoFragment;
import helpers.FileStorage;
import helpers.LocaleHelper;
import listeners.DownloadListener;
import listeners.ProgressListener;
import models.StatusItem;
import models.StatusResponse;
import api.ApiCallback;
import api.ApiClient;
import api.ApiEndpoints;
import session.UserSession;
import common.AppState;
import utils.Downloader;
import common.IntentUtils;
import utils.PageTracker;
import utils.PageTracker.PageTrackerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusFullActivity extends AppCompatActivity implements View.OnClickListener, PageTrackerListener, DownloadListener, ProgressListener, ApiCallback {
    /**
     * Every item the pager shows: the list passed in at launch, followed by each page fetched
     * here. getItemCount and createFragment read it, so items must be appended and then followed
     * by notifyDataSetChanged.
     */
    private ArrayList<StatusItem> statuses = new ArrayList<>();
    private ViewPager2 pager;
    private StatusPagerAdapter pagerAdapter;
    private FloatingActionMenu fabMenu;
    private FloatingActionButton downloadFab, repostFab, wallpaperFab, shareFab, saveFab;
    private Bundle extras;
    /**
     * position is the pager index of the item every action works on, updated by onPageSelected.
     * page is the next page number to request; it only grows when a page loads successfully.
     */
    private int position = 0, page = 0;
    /**
     * Prefixes joined in front of each item's relative image, video and thumbnail URLs. They start
     * empty and are replaced from the extras when a list is passed in.
     */
    private String imagePath = "", videoPath = "", videoThumbPath = "";
    /**
     * Only the items fetched by this activity, without the launch list. The back handler returns
     * this list so the caller can append just the new items.
     */
    private ArrayList<StatusItem> loadedStatuses = new ArrayList<>();
    /**
     * The action button last tapped, kept so handleFabAction can branch on its id once the
     * permission check passes.
     */
    private View clickedView;
    private Downloader downloader;
    private boolean permissionGranted = false;
    /**
     * True while a page request is in flight, so repeated selections of the last item send only
     * one request. onResponse and onError both clear it.
     */
    private boolean pageLoading = false;
    /**
     * Either this activity or a locale-wrapped context when a language is stored in the session.
     * It is used for ad setup and the toolbar title.
     */
    private Context baseContext;
    private ApiClient apiClient;
    private Toolbar toolbar;
    private RelativeLayout progressContainer;
    private DynamicHeightImageView previewImage;
    private CircularProgressBar progressBar;

    /**
     * Maps the file extension of a path to a MIME type, for example "a/b.jpg" gives "jpg" and then
     * "image/jpeg". Returns null when no extension is found or it is not known, and setAsWallpaper
     * passes that result straight into setDataAndType.
     */
    private static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = null;
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    /**
     * Must run after setContentView and after the extras and apiClient are set in onCreate. It
     * jumps to position and calls onPageSelected, which can request the next page right away.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        pagerAdapter = new StatusPagerAdapter(this);
        pager = findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // Opens the pager on the item the caller tapped rather than on the first one.
        pager.setCurrentItem(position);
        fabMenu = findViewById(R.id.fab_menu);
        downloadFab = findViewById(R.id.action_down);
        repostFab = findViewById(R.id.action_repost);
        wallpaperFab = findViewById(R.id.action_wallpaper);
        shareFab = findViewById(R.id.action_share);
        saveFab = findViewById(R.id.action_save);
        progressContainer = findViewById(R.id.progress_container);
        previewImage = findViewById(R.id.preview_image);
        progressBar = findViewById(R.id.sample_progress);
        progressBar.setProgressWidth(8);
        progressBar.setProgressColor(getResources().getColor(R.color.primary));
        progressBar.showProgressText(true);
        progressBar.useRoundedCorners(false);
        // Runs only after every button is looked up, because onPageSelected changes the visibility
        // of saveFab and wallpaperFab and reads fabMenu.
        onPageSelected(position);
    }

    /**
     * Sends the file at path with ACTION_SEND, limited to one target package, through a chooser.
     * The file is handed over as a FileProvider content URI whose authority is this app's package
     * name, built from the copy FileStorage.getShareableFile returns.
     */
    private void repostToWhatsApp(String path) {
        // Re-runs the page logic for the current pager item, which resyncs position and the button
        // visibility after the action.
        onPageSelected(pager.getCurrentItem());

        System.out.println(path);
        Intent intent = new Intent(Intent.ACTION_SEND);
        // setPackage restricts the send to that single app; if it is not installed, no target can
        // handle the intent.
        intent.setPackage("com.whatsapp");
        intent.setType("*/*");

        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName(), FileStorage.getShareableFile(StatusFullActivity.this, new File(path).getName(), path)));
        startActivity(Intent.createChooser(intent, "Repost.."));
    }

    /**
     * Shows the current item's description in a dialog; nothing happens when the list is empty.
     */
    private void showInfoDialog() {
        if (statuses == null || statuses.size() == 0) return;
        View dialogView = LayoutInflater.from(this).inflate(R.layout.status_desc_layout, null);
        AlertDialog.Builder alertDailog = new AlertDialog.Builder(this);
        alertDailog.setView(dialogView);
        TextView title = dialogView.findViewById(R.id.title);
        TextView des = dialogView.findViewById(R.id.des);
        // The description is parsed as HTML, so tags in it are rendered as formatting rather than
        // shown as text.
        title.setText(Html.fromHtml(statuses.get(position).getDescription()));
        alertDailog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Offers the file to any app that accepts ACTION_ATTACH_DATA, which includes setting it as
     * wallpaper. The type comes from getMimeType.
     */
    private void setAsWallpaper(String path) {
        onPageSelected(pager.getCurrentItem());
        System.out.println(path);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_ATTACH_DATA);
        // Grants the receiving app read access to the content URI; without it that app cannot open
        // the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName(), FileStorage.getShareableFile(StatusFullActivity.this, new File(path).getName(), path)), getMimeType(path));
        startActivity(intent);
    }

    /**
     * Shares the file with any app through a chooser, along with a recommendation text holding the
     * app name and a store link built from the package name.
     */
    private void shareFile(String path) {
        System.out.println(path);
        onPageSelected(pager.getCurrentItem());
        Intent share = new Intent(Intent.ACTION_SEND);
        // The type is picked by a plain substring test: any path containing ".mp4" anywhere counts
        // as video, and everything else is sent as an image.
        if (path.contains(".mp4")) {
            share.setType("video/*");
        } else {
            share.setType("image/*");
        }
        share.putExtra(Intent.EXTRA_TEXT, "Let me Recommend you this application " + getResources().getString(R.string.app_name) + " for more Status like this: http://play.google.com/store/apps/details?id=" + getPackageName());
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName(), FileStorage.getShareableFile(StatusFullActivity.this, new File(path).getName(), path)));
        startActivity(Intent.createChooser(share, "Share Using.."));
    }

    /**
     * Reports one download of the current item to the API under the tag "status_download".
     * onResponse ignores that tag, so no result is handled.
     */
    private void recordDownload() {
        HashMap<String, String> loadData = new HashMap<>();
        loadData.put("status_wall_id", statuses.get(position).getId());
        apiClient.request(ApiEndpoints.STATUS_DOWNLOAD, "status_download", loadData, false);
    }

    /**
     * Runs the action for clickedView on statuses.get(position). Each case first builds the local
     * file name, then looks for it in the status, download and repost folders. If none exists it
     * opens StatusActionDialog with the action name, and the result arrives later in onMediaSaved.
     * If a copy exists, the action runs on it at once; download just shows a toast.
     */
    private void handleFabAction() {

        if (clickedView != null) {
            // An already saved copy may sit in the status, download or repost folder
            switch (clickedView.getId()) {
                // Image items pass the full image URL in the slot video items use for the
                // thumbnail, with an empty author and video URL. Video items pass author, video
                // URL and thumbnail URL.
                case R.id.action_down: {
                    if (statuses.get(position).getType().equals("Image")) {
                        // Finds the last '/' in the full URL so only the final file name is kept.
                        // With no slash, lastIndexOf gives -1 and substring(0) keeps the whole
                        // string.
                        int start = String.valueOf(imagePath + statuses.get(position).getImageUrl()).lastIndexOf('/');
                        // Example: imagePath "media/" and imageUrl "x/pic.jpg" give
                        // "media/x/pic.jpg". The last slash is at 7, so the tail is "pic.jpg".
                        // With id "12" and image name "sun" the result is "12_sun_pic.jpg", which
                        // is looked up as "S_12_sun_pic.jpg".
                        String Image = statuses.get(position).getId() + "_" + statuses.get(position).getImageName() + "_" + String.valueOf(imagePath + statuses.get(position).getImageUrl()).substring(start + 1);
                        File imCheck = new File(FileStorage.getStatusDirectory(this) + "/S_" + Image);
                        File imCheckDown = new File(FileStorage.getDownloadDirectory(this) + "/S_" + Image);
                        File imCheckRep = new File(FileStorage.getRepostDirectory(this) + "/S_" + Image);
                        System.out.println("IMAGE:::" + imCheckRep.getAbsolutePath());
                        // The file is fetched again only when it is missing from all three
                        // folders. A copy in any one of them counts as already downloaded.
                        if (!imCheck.exists() && !imCheckDown.exists() && !imCheckRep.exists()) {
                            // The dialog is tagged "DownloadingFragment" in every case; the action
                            // string passed last decides what onMediaSaved does once the file is
                            // saved.
                            StatusActionDialog.newInstance(statuses.get(position).getType(), "", "", imagePath + statuses.get(position).getImageUrl(), statuses.get(position).getImageName(), String.valueOf(statuses.get(position).getId()), "download").show(getSupportFragmentManager(), "DownloadingFragment");
                            fabMenu.close(true);
                        } else
                            Toast.makeText(StatusFullActivity.this, "Already Downloaded", Toast.LENGTH_SHORT).show();


                    } else {
                        int start = String.valueOf(videoPath + statuses.get(position).getVideoUrl()).lastIndexOf('/');
                        String Image = statuses.get(position).getId() + "_" + statuses.get(position).getVideoName() + "_" + String.valueOf(videoPath + statuses.get(position).getVideoUrl()).substring(start + 1);
                        File imCheck = new File(FileStorage.getStatusDirectory(this) + "/S_" + Image);
                        File imCheckDown = new File(FileStorage.getDownloadDirectory(this) + "/S_" + Image);
                        File imCheckRep = new File(FileStorage.getRepostDirectory(this) + "/S_" + Image);
                        if (!imCheck.exists() && !imCheckDown.exists() && !imCheckRep.exists()) {
                            StatusActionDialog.newInstance(statuses.get(position).getType(), statuses.get(position).getAuthor(), videoPath + statuses.get(position).getVideoUrl(), videoThumbPath + statuses.get(position).getThumbUrl(), statuses.get(position).getVideoName(), String.valueOf(statuses.get(position).getId()), "download").show(getSupportFragmentManager(), "DownloadingFragment");
                            fabMenu.close(true);
                        } else
                            Toast.makeText(StatusFullActivity.this, "Already Downloaded", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // Same lookup as the download case, but an existing copy is reposted directly. The
                // nested ternary picks the first folder that holds it, in the order status,
                // download, repost.
                case R.id.action_repost: {
                    if (statuses.get(position).getType().equals("Image")) {
                        int start = String.valueOf(imagePath + statuses.get(position).getImageUrl()).lastIndexOf('/');
                        String Image = statuses.get(position).getId() + "_" + statuses.get(position).getImageName() + "_" + String.valueOf(imagePath + statuses.get(position).getImageUrl()).substring(start + 1);
                        File imCheck = new File(FileStorage.getStatusDirectory(this) + "/S_" + Image);
                        File imCheckDown = new File(FileStorage.getDownloadDirectory(this) + "/S_" + Image);
                        File imCheckRep = new File(FileStorage.getRepostDirectory(this) + "/S_" + Image);
                        if (!imCheck.exists() && !imCheckDown.exists() && !imCheckRep.exists()) {
                            StatusActionDialog.newInstance(statuses.get(position).getType(), "", "", imagePath + statuses.get(position).getImageUrl(), statuses.get(position).getImageName(), String.valueOf(statuses.get(position).getId()), "repost").show(getSupportFragmentManager(), "DownloadingFragment");
                            fabMenu.close(true);
                        } else
                            repostToWhatsApp(imCheck.exists() ? imCheck.getAbsolutePath() : imCheckDown.exists() ? imCheckDown.getAbsolutePath() : imCheckRep.getAbsolutePath());


                    } else {
                        int start = String.valueOf(videoPath + statuses.get(position).getVideoUrl()).lastIndexOf('/');
                        String Image = statuses.get(position).getId() + "_" + statuses.get(position).getVideoName() + "_" + String.valueOf(videoPath + statuses.get(position).getVideoUrl()).substring(start + 1);
                        File imCheck = new File(FileStorage.getStatusDirectory(this) + "/S_" + Image);
                        File imCheckDown = new File(FileStorage.getDownloadDirectory(this) + "/S_" + Image);
                        File imCheckRep = new File(FileStorage.getRepostDirectory(this) + "/S_" + Image);
                        if (!imCheck.exists() && !imCheckDown.exists() && !imCheckRep.exists()) {
                            StatusActionDialog.newInstance(statuses.get(position).getType(), statuses.get(position).getAuthor(), videoPath + statuses.get(position).getVideoUrl(), videoThumbPath + statuses.get(position).getThumbUrl(), statuses.get(position).getVideoName(), String.valueOf(statuses.get(position).getId()), "repost").show(getSupportFragmentManager(), "DownloadingFragment");
                            fabMenu.close(true);
                        } else
                            repostToWhatsApp(imCheck.exists() ? imCheck.getAbsolutePath() : imCheckDown.exists() ? imCheckDown.getAbsolutePath() : imCheckRep.getAbsolutePath());
                    }
                    // Closes the menu on both paths, including when an existing copy is reposted
                    // without the dialog.
                    fabMenu.close(true);
                    break;
                }
                // Same lookup again. An existing copy is passed to setAsWallpaper, and video items
                // go through the same steps, although onPageSelected only shows this button for
                // images.
                case R.id.action_wallpaper: {
                    if (statuses.get(position).getType().equals("Image")) {
                        int start = String.valueOf(imagePath + statuses.get(position).getImageUrl()).lastIndexOf('/');
                        String Image = statuses.get(position).getId() + "_" + statuses.get(position).getImageName() + "_" + String.valueOf(imagePath + statuses.get(position).getImageUrl()).substring(start + 1);
                        File imCheck = new File(FileStorage.getStatusDirectory(this) + "/S_" + Image);
                        File imCheckDown = new File(FileStorage.getDownloadDirectory(this) + "/S_" + Image);
                        File imCheckRep = new File(FileStorage.getRepostDirectory(this) + "/S_" + Image);
                        if (!imCheck.exists() && !imCheckDown.exists() && !imCheckRep.exists()) {
                            StatusActionDialog.newInstance(statuses.get(position).getType(), "", "", imagePath + statuses.get(position).getImageUrl(), statuses.get(position).getImageName(), String.valueOf(statuses.get(position).getId()), "wallpaper").show(getSupportFragmentManager(), "DownloadingFragment");
                            fabMenu.close(true);
                        } else
                            setAsWallpaper(imCheck.exists() ? imCheck.getAbsolutePath() : imCheckDown.exists() ? imCheckDown.getAbsolutePath() : imCheckRep.getAbsolutePath());

                    } else {
                        int start = String.valueOf(videoPath + statuses.get(position).getVideoUrl()).lastIndexOf('/');
                        String Image = statuses.get(position).getId() + "_" + statuses.get(position).getVideoName() + "_" + String.valueOf(videoPath + statuses.get(position).getVideoUrl()).substring(start + 1);
                        File imCheck = new File(FileStorage.getStatusDirectory(this) + "/S_" + Image);
                        File imCheckDown = new File(FileStorage.getDownloadDirectory(this) + "/S_" + Image);
                        File imCheckRep = new File(FileStorage.getRepostDirectory(this) + "/S_" + Image);
                        if (!imCheck.exists() && !imCheckDown.exists() && !imCheckRep.exists()) {
                            StatusActionDialog.newInstance(statuses.get(position).getType(), statuses.get(position).getAuthor(), videoPath + statuses.get(position).getVideoUrl(), videoThumbPath + statuses.get(position).getThumbUrl(), statuses.get(position).getVideoName(), String.valueOf(statuses.get(position).getId()), "wallpaper").show(getSupportFragmentManager(), "DownloadingFragment");
                            fabMenu.close(true);
                        } else
                            setAsWallpaper(imCheck.exists() ? imCheck.getAbsolutePath() : imCheckDown.exists() ? imCheckDown.getAbsolutePath() : imCheckRep.getAbsolutePath());

                    }
                    fabMenu.close(true);
                    break;
                }
                // Same lookup again. An existing copy goes to shareFile, which picks the video or
                // image type from the path.
                case R.id.action_share: {
                    if (statuses.get(position).getType().equals("Image")) {
                        int start = String.valueOf(imagePath + statuses.get(position).getImageUrl()).lastIndexOf('/');
                        String Image = statuses.get(position).getId() + "_" + statuses.get(position).getImageName() + "_" + String.valueOf(imagePath + statuses.get(position).getImageUrl()).substring(start + 1);
                        File imCheck = new File(FileStorage.getStatusDirectory(this) + "/S_" + Image);
                        File imCheckDown = new File(FileStorage.getDownloadDirectory(this) + "/S_" + Image);
                        File imCheckRep = new File(FileStorage.getRepostDirectory(this) + "/S_" + Image);
                        if (!imCheck.exists() && !imCheckDown.exists() && !imCheckRep.exists()) {
                            StatusActionDialog.newInstance(statuses.get(position).getType(), "", "", imagePath + statuses.get(position).getImageUrl(), statuses.get(position).getImageName(), String.valueOf(statuses.get(position).getId()), "share").show(getSupportFragmentManager(), "DownloadingFragment");
                            fabMenu.close(true);
                        } else
                            shareFile(imCheck.exists() ? imCheck.getAbsolutePath() : imCheckDown.exists() ? imCheckDown.getAbsolutePath() : imCheckRep.getAbsolutePath());

                    } else {
                        int start = String.valueOf(videoPath + statuses.get(position).getVideoUrl()).lastIndexOf('/');
                        String Image = statuses.get(position).getId() + "_" + statuses.get(position).getVideoName() + "_" + String.valueOf(videoPath + statuses.get(position).getVideoUrl()).substring(start + 1);
                        File imCheck = new File(FileStorage.getStatusDirectory(this) + "/S_" + Image);
                        File imCheckDown = new File(FileStorage.getDownloadDirectory(this) + "/S_" + Image);
                        File imCheckRep = new File(FileStorage.getRepostDirectory(this) + "/S_" + Image);
                        if (!imCheck.exists() && !imCheckDown.exists() && !imCheckRep.exists()) {
                            StatusActionDialog.newInstance(statuses.get(position).getType(), statuses.get(position).getAuthor(), videoPath + statuses.get(position).getVideoUrl(), videoThumbPath + statuses.get(position).getThumbUrl(), statuses.get(position).getVideoName(), String.valueOf(statuses.get(position).getId()), "share").show(getSupportFragmentManager(), "DownloadingFragment");
                            fabMenu.close(true);
                        } else
                            shareFile(imCheck.exists() ? imCheck.getAbsolutePath() : imCheckDown.exists() ? imCheckDown.getAbsolutePath() : imCheckRep.getAbsolutePath());
                    }
                    fabMenu.close(true);
                    break;
                }
            }
        }
    }

    /**
     * Requests one page of statuses. The tag "get_status_all" is what onResponse and onError match
     * to clear pageLoading and append the results.
     */
    private void loadPage(int p) {
        HashMap<String, String> loadData = new HashMap<>();
        loadData.put("page", String.valueOf(p));
        apiClient.request(ApiEndpoints.GET_STATUS_ALL, "get_status_all", loadData, true);
    }

    /**
     * Returns true when access is already there, so the caller can go ahead. Otherwise it starts a
     * request with code 561 and returns false, and the caller's action is not run when the result
     * comes back.
     */
    public boolean checkPermissions(final String permission, String writePermission) {

        // Below Android 10 both arguments are checked. The request is only started when neither is
        // granted; if either one is granted, this returns true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // shouldShowRequestPermissionRationale is true when the user denied before without
            // choosing not to be asked again. In that case a dialog explains the need first and
            // requests only when "yes" is tapped.
            if (ContextCompat.checkSelfPermission(this, writePermission) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, writePermission) && ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(true);
                    builder.setTitle(getResources().getString(R.string.permission_necessary));
                    builder.setMessage(getResources().getString(R.string.storage_permission_is_required_to_cache_video));
                    builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(StatusFullActivity.this,
                                            new String[]{writePermission, permission},
                                            561);

                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // just request the permission
                    ActivityCompat.requestPermissions(this,
                            new String[]{writePermission, permission},
                            561);
                }
                // Returns false even while the dialog or system prompt is still showing, because
                // the result arrives later in onRequestPermissionsResult.
                return false;

            } else {
                return true;
            }
        } else {
            // From Android 10 on only the first argument is checked and requested. onClick passes
            // READ_EXTERNAL_STORAGE below API 33 and READ_MEDIA_IMAGES from 33 on, so the second
            // argument is never requested here.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                System.out.println("PER::::" + ActivityCompat.shouldShowRequestPermissionRationale(this, permission));
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(true);
                    builder.setTitle(getResources().getString(R.string.permission_necessary));
                    builder.setMessage(getResources().getString(R.string.storage_permission_is_required_to_cache_video));
                    builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(StatusFullActivity.this,
                                            new String[]{permission},
                                            561);

                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // just request the permission
                    ActivityCompat.requestPermissions(this,
                            new String[]{permission},
                            561);
                }
                return false;

            } else {
                return true;
            }
        }
    }


    /**
     * Hides and resets the progress view, then asks the media scanner to index path/name. The
     * follow-up action runs only once the scan completes.
     */
    @Override
    public void onDownloadFinished(String folder, String path, String name, final String action) {
        progressContainer.setVisibility(View.GONE);
        progressBar.setProgress(0);
        onPageSelected(pager.getCurrentItem());
        // The scan completion gives back the scanned path, and repost and share use that path
        // instead of the one passed in.
        MediaScannerConnection.scanFile(this, new String[]{path + "/" + name}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(final String scannedPath, Uri scannedUri) {

                // The action strings here are "down", "repost" and "share". Any other value, such
                // as "wallpaper", does nothing after the scan. Repost and share are posted with
                // runOnUiThread so the activity is started on the main thread, whatever thread
                // delivers the scan result.
                switch (action) {
                    case "down":
                        Toast.makeText(StatusFullActivity.this, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
                        break;
                    case "repost":
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                repostToWhatsApp(scannedPath);
                            }
                        });
                        break;
                    case "share":
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                shareFile(scannedPath);
                            }
                        });
                        break;
                }
            }
        });
    }


    /**
     * Called when StatusActionDialog has saved a file for the action chosen in handleFabAction. It
     * refreshes the media store entry for the file, clears the progress view and then runs that
     * action on the saved path.
     */
    @Override
    public void onMediaSaved(final String path, final String action, Uri uri) {
        AppState.refreshMedia(this, new File(path));
        progressContainer.setVisibility(View.GONE);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(0);

            }
        });
        onPageSelected(pager.getCurrentItem());


        // The action strings match those passed to StatusActionDialog.newInstance. Only "download"
        // reports to the API; the other actions open another app on the new file.
        switch (action) {
            case "download":
                recordDownload();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(StatusFullActivity.this, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case "repost":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        repostToWhatsApp(path);
                    }
                });
                break;
            case "wallpaper":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setAsWallpaper(path);
                    }
                });
                break;
            case "share":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareFile(path);
                    }
                });
                break;

        }
    }

    /**
     * Keeps position in step with the visible page and updates the buttons. It also triggers
     * paging, and it is also called after each action, on menu toggle and from initViews. The work
     * is posted with runOnUiThread, which runs it at once when already on the main thread.
     */
    @Override
    public void onPageSelected(final int i) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Every action reads statuses.get(position), so position must be updated before
                // anything else here.
                position = i;
                saveFab.setVisibility(View.GONE);
                // Fetch the next page once the last item is shown, unless it is already asked for
                if (i == statuses.size() - 1 && !pageLoading) {
                    // Set before the request so a second selection of the last item, before the
                    // response, does not send a duplicate.
                    pageLoading = true;
                    loadPage(page);
                }
                // Guards the get below. With an empty list, position 0 is not below size 0, so the
                // button visibility is left as it was.
                if (i < statuses.size()) {
                    // The wallpaper button shows only for "Image" statuses, and only when
                    // fabMenu.isOpened() also holds.
                    if (statuses.get(i).getType() != null && statuses.get(i).getType().equals("Image") && fabMenu.isOpened()) {
                        wallpaperFab.setVisibility(View.VISIBLE);
                    } else {

                        wallpaperFab.setVisibility(View.GONE);

                    }
                }
            }
        });

    }

    /**
     * Loading state from the listener is not used here; the request flow is tracked by pageLoading
     * instead.
     */
    @Override
    public void onLoadingChanged(boolean state) {
    }

    /**
     * Mirrors the download percentage onto the circular bar that onPreviewReady has made visible.
     */
    @Override
    public void onProgress(String link, int progress) {
        progressBar.setProgress(progress);

    }

    /**
     * Called when a fetch starts. It closes the menu and shows the overlay with a preview and a
     * progress bar reset to 0.
     */
    @Override
    public void onPreviewReady(String dPath) {

        fabMenu.close(true);

        StatusItem detailItem = statuses.get(pager.getCurrentItem());
        // The preview always uses the image URL prefix and image path, even when the current item
        // is a video.
        previewImage.setImageURI(imagePath + detailItem.getImageUrl());
        progressBar.setProgress(0);
        progressContainer.setVisibility(View.VISIBLE);

    }

    /**
     * Shared handler for the five action buttons. It does nothing when the pager index is outside
     * the list. A tap that triggers a permission request is not replayed after the grant, so the
     * user has to tap again.
     */
    @Override
    public void onClick(View v) {


        if (statuses.size() > pager.getCurrentItem()) {
            // Stored before the permission check so handleFabAction can still read which button
            // was tapped.
            clickedView = v;
            // API 33 replaced broad storage access with per-type media permissions, so the
            // permission pair depends on the platform level.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                if (checkPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    handleFabAction();
                }

            } else {
                //For and Above 33
                if (checkPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)) {
                    handleFabAction();
                }

            }
        }


    }

    /**
     * The order here matters. Layout and extras come first, and apiClient must exist before
     * initViews, because initViews can call loadPage at once when the start item is the last one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_status_full);


        // Base Context;
        if (UserSession.getLanguage().isEmpty())
            this.baseContext = this;
        else
            this.baseContext = LocaleHelper.wrap(this, UserSession.getLanguage());

        // The cast assumes baseContext is an Activity, both when it is this activity and when it
        // is the value LocaleHelper.wrap returns.
        AdManager.init((Activity) baseContext);


        // This activity is passed twice, as the context and as the listener for download
        // callbacks.
        downloader = new Downloader(StatusFullActivity.this, StatusFullActivity.this);

        // When no list is passed in, statuses stays empty and position, page and the URL prefixes
        // keep their defaults.
        extras = IntentUtils.getExtras(this);
        if (extras != null) {
            // The unchecked cast relies on the caller putting a serializable collection of
            // StatusItem under "list". "pos" and "page" default to 0 when missing.
            if (extras.getSerializable("list") != null) {
                statuses.addAll((Collection<? extends StatusItem>) extras.getSerializable("list"));
                position = extras.getInt("pos");
                page = extras.getInt("page");
                imagePath = extras.getString("path");
                videoPath = extras.getString("videoPath");
                videoThumbPath = extras.getString("videoThumbPath");
            }
        }

        // This activity is the ApiCallback, so both page loads and download reports come back to
        // onResponse or onError.
        apiClient = new ApiClient(this, this);
        apiClient.addHeader("Api-Key", "YOUR_API_KEY");


        // Back returns RESULT_OK with only loadedStatuses, not the launch list, along with the
        // next page number and current position. The caller can then append the new items and
        // scroll to where the user stopped.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent data = new Intent();
                data.putExtra("list", loadedStatuses);
                data.putExtra("page", page);
                data.putExtra("pos", position);
                setResult(RESULT_OK, data);
                finish();
            }
        });


        // Runs after the extras are read, because initViews uses position to set the pager and to
        // run the first onPageSelected.
        initViews();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(baseContext.getResources().getString(R.string.status));
        }
        downloadFab.setOnClickListener(this);
        repostFab.setOnClickListener(this);
        wallpaperFab.setOnClickListener(this);
        shareFab.setOnClickListener(this);
        saveFab.setOnClickListener(this);
        new StatusActionDialog().setListener(this);
        // Connects the pager to this activity as the PageTrackerListener whose onPageSelected
        // keeps position current.
        PageTracker.attach(pager, this);


        // Opening or closing the menu re-runs onPageSelected, because the wallpaper button's
        // visibility depends on fabMenu.isOpened().
        fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                onPageSelected(pager.getCurrentItem());
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_full, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The info item opens the description dialog. The toolbar home button goes through the back
     * dispatcher, so it returns the same result as a back press.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.info:

                showInfoDialog();
                break;
            case android.R.id.home:
                getOnBackPressedDispatcher().onBackPressed();

        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Ads are marked inactive while the activity is paused and active again in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();

        AdManager.setActive(false);
    }

    /**
     * Handles only request code 561, the one checkPermissions uses, and reads just the first
     * result. A grant only sets permissionGranted; the tapped action is not run here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 561: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;

                } else if (grantResults.length > 0) {
                    String permission = permissions[0];
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        boolean showRationale = shouldShowRequestPermissionRationale(permission);
                        if (!showRationale) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setCancelable(true);
                            builder.setTitle("Permission necessary");
                            builder.setMessage("Storage permission is required for status. Please allow to continue!");
                            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    i.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(i);
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }

                }

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.setActive(true);
    }

    /**
     * Only page results are handled here, matched by their tag. The download report tag gets no
     * handling.
     */
    @Override
    public void onResponse(Object tag, JSONObject response) {

        // pageLoading is cleared before parsing, so a failed or unsuccessful load still lets the
        // next selection of the last item retry.
        if (tag.equals("get_status_all")) {
            pageLoading = false;
            try {
                if (response.getBoolean("success")) {
                    System.out.println("RES::" + response);
                    // The page counter only advances when the server reports success. An
                    // unsuccessful response asks for the same page again next time.
                    page = page + 1;
                    StatusResponse statusResponse = new Gson().fromJson(response.toString(), StatusResponse.class);
                    // New items go into both lists: statuses feeds the pager, and loadedStatuses
                    // is what the back handler returns.
                    statuses.addAll(statusResponse.getData().getStatuses());
                    loadedStatuses.addAll(statusResponse.getData().getStatuses());

                    // Makes the pager pick up the appended items, so the user can swipe past what
                    // used to be the last page.
                    pagerAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * On a failed page request only the in-flight flag is cleared, so reaching the last item again
     * retries the same page number.
     */
    @Override
    public void onError(Object tag, Throwable throwable) {
        if (tag.equals("get_status_all")) {
            pageLoading = false;
        }
    }

    /**
     * Builds one fragment per status, reading the activity's statuses list and URL prefixes
     * directly. Its item count follows the list size, so it must be notified after every append.
     */
    public class StatusPagerAdapter extends FragmentStateAdapter {

        /**
         * Holds each created fragment by position; an entry is overwritten when the same position
         * is built again.
         */
        private HashMap<Integer, Fragment> fragmentCache = new HashMap<>();

        public StatusPagerAdapter(@NonNull AppCompatActivity fragmentActivity) {
            super(fragmentActivity);
        }

        /**
         * Chooses the fragment by type. "Video" gets VideoFragment with the full video URL under
         * "link", and "Image" gets ImageFragment with the full image URL under "image". Both also
         * get type "status".
         */
        @NonNull
        @Override
        public Fragment createFragment(int i) {
            Fragment fragment = null;
            String type = "";
            // A null type is treated as "", which falls to the default branch.
            if (statuses.get(i).getType() != null) {
                type = statuses.get(i).getType();
                System.out.println("TYPE:::" + type);
            }
            switch (type) {
                case "Video":
                    fragment = new VideoFragment();
                    Bundle state = new Bundle();
                    state.putString("link", videoPath + statuses.get(i).getVideoUrl());
                    state.putString("type", "status");
                    fragmentCache.put(i, fragment);
                    fragment.setArguments(state);
                    break;
                case "Image":
                    fragment = new ImageFragment();
                    Bundle args = new Bundle();
                    args.putString("image", imagePath + statuses.get(i).getImageUrl());
                    args.putString("type", "status");
                    fragmentCache.put(i, fragment);
                    fragment.setArguments(args);
                    break;
                // Any type other than "Video" or "Image", including null, gets a VideoFragment.
                // Its "link" is built from the image prefix and image URL, and no "type" argument
                // is set.
                default:
                    fragment = new VideoFragment();
                    Bundle state1 = new Bundle();
                    state1.putString("link", imagePath + statuses.get(i).getImageUrl());
                    fragment.setArguments(state1);
                    fragmentCache.put(i, fragment);

            }


            return fragment;
        }


        /**
         * The count is read from the shared statuses list, so it grows when onResponse appends a
         * page and notifies the adapter.
         */
        @Override
        public int getItemCount() {
            return statuses.size();
        }
    }
}
