/*
 * Plays one video from the shared list Constant.fullvideoList, chosen by the "videoposition"
 * extra. A floating menu offers save, repost and delete. Save copies the file into a folder named
 * after the app on external storage. Repost shares either the media-store URI or a fresh copy once
 * the media scanner has indexed it. Delete removes the item from storage and from the shared
 * lists. Other screens learn of changes through refresh flags in Constant, and banner and
 * interstitial ads are loaded from the ad settings held there.
 */
package com.evvovik.statusaver.activity;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.evvovik.statusaver.R;
import com.evvovik.statusaver.ToastView;
import com.evvovik.statusaver.adscontroller.AdmobAds;
import com.evvovik.statusaver.adscontroller.OnAdListener;
import com.evvovik.statusaver.common.Constant;
import com.evvovik.statusaver.loader.CustomLoadingIndicatorView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Collections;

public class VideoPlayerActivity extends AppCompatActivity implements View.OnClickListener, OnAdListener {

    private VideoView player;
    /**
     * Index into Constant.fullvideoList. It defaults to 0 when the extra is missing.
     */
    private int position = 0;
    private MediaController mediaController = null;
    private LinearLayout videoLayout, loadingIndicatorView;
    /**
     * filePath is the save folder. fragment names the list the caller came from; the value
     * "downloaded" means the video already sits in the save folder.
     */
    private String filePath, srcPath, fragment;
    private AdmobAds admobAds;
    private CustomLoadingIndicatorView loadingBar;
    private FloatingActionMenu floatingMenu;
    private View mainLayout;
    private LinearLayout bannerView;
    private RelativeLayout maiLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplayer_activity);
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_video);
        videoLayout = (LinearLayout) findViewById(R.id.video_Layout);
        floatingMenu = (FloatingActionMenu) findViewById(R.id.video_floatingMenu);
        loadingIndicatorView = (LinearLayout) findViewById(R.id.progressbar_video);
        loadingBar = (CustomLoadingIndicatorView) findViewById(R.id.loading_indicator_video);
        bannerView = (LinearLayout) findViewById(R.id.video_banner_view);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        if (getIntent() != null) {
            position = getIntent().getIntExtra("videoposition", 0);
            // Callers must supply this extra whenever position is a valid index, because it is
            // compared with equalsIgnoreCase below.
            fragment = getIntent().getStringExtra("fragment");
        }

        bannerAds();

        intersAds();

        // The external storage root joined with the app name. A root of /sdcard and a name X give
        // /sdcard/X.
        filePath = Environment.getExternalStorageDirectory().getAbsoluteFile().getAbsolutePath() + "/" + getResources().getString(R.string.app_name);
        FloatingActionButton save = (FloatingActionButton) findViewById(R.id.fb_video_save);
        FloatingActionButton repost = (FloatingActionButton) findViewById(R.id.fb_video_repost);
        FloatingActionButton delete = (FloatingActionButton) findViewById(R.id.fb_video_delete);

        save.setImageResource(R.drawable.ic_save);
        delete.setImageResource(R.drawable.ic_delete);
        repost.setImageResource(R.drawable.ic_repost);


        save.setOnClickListener(this);
        delete.setOnClickListener(this);
        repost.setOnClickListener(this);

        player = (VideoView) findViewById(R.id.player);
        mediaController = new MediaController(this);
        // Playback, the tap toggle and the save button's visibility are set up only when position
        // indexes an entry of the list.
        if (Constant.fullvideoList.size() > position) {
            player.setVideoPath(Constant.fullvideoList.get(position).getPath());
            // Once the video is prepared, the controller is attached and anchored to main_content,
            // and its first child is recoloured. The first toggle then shows the controller and
            // hides the floating menu.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    player.setMediaController(mediaController);
                    RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_content);
                    mediaController.setAnchorView(mainLayout);
                    LinearLayout linearLayout = (LinearLayout) mediaController.getChildAt(0);
                    linearLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                    if (mediaController != null) {
                        if (!mediaController.isShowing()) {
                            mediaController.show();
                            floatingMenu.setVisibility(View.GONE);
                        } else {
                            mediaController.hide();
                            floatingMenu.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });


            // VideoView holds the start request until the video is prepared.
            player.start();
            videoLayout.setOnClickListener(this);
            // Inflated once here and handed to each ToastView for the save messages.
            mainLayout = getLayoutInflater().inflate(R.layout.toastlayout, (ViewGroup) findViewById(R.id.custom_toast_container));

            // Videos that are already downloaded get no save button.
            if (fragment.equalsIgnoreCase("downloaded"))
                save.setVisibility(View.GONE);
            else
                save.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Shuffles the shared bannerIDs list in place and uses its first entry, so the banner unit
     * differs from visit to visit. The container becomes visible only after an ad has loaded.
     */
    private void bannerAds() {
        if (Constant.isBannerAds && Constant.bannerIDs != null) {
            Collections.shuffle(Constant.bannerIDs);
            AdView adView = new AdView(VideoPlayerActivity.this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(Constant.bannerIDs.get(0));
            bannerView.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    bannerView.setVisibility(View.VISIBLE);
                }
            });
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * An AdmobAds object is always created, so showAds can test it. It preloads only when download
     * ads are on and the general interstitial flag is off.
     */
    private void intersAds() {
        admobAds = new AdmobAds(this, Constant.isdownloadAds);
        admobAds.setOnAdListener(this);
        if (Constant.isdownloadAds && !Constant.isInterAds) {
            admobAds.loadAd(Constant.adsApplicationId);
        }
    }

    /**
     * Copies a file, or a directory recursively, into dstDir under the source's own name. Copying
     * /x/a.mp4 into folder F writes F/a.mp4 and replaces any file of that name. Nested entries get
     * type "", so only a top-level file triggers share or wallpaper. Any exception is printed and
     * makes the result false; nested entries' results are not checked.
     */
    public boolean copyFileOrDirectory(String srcDir, String dstDir, final String type) {

        try {
            File src = new File(srcDir);
            File dst = new File(dstDir, src.getName());

            if (src.isDirectory()) {
                String files[] = src.list();
                for (String file : files) {
                    String src1 = (new File(src, file).getPath());
                    String dst1 = dst.getPath();
                    copyFileOrDirectory(src1, dst1, "");
                }
            } else {
                copyFile(src, dst, type);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Creates missing parent folders and the target file, then copies the whole source in one
     * transferFrom from position 0. FileOutputStream truncates an existing target first, so the
     * copy replaces it. The finally block scans the target and closes the channels, even when
     * opening or copying throws.
     */
    public void copyFile(File sourceFile, File destFile, final String type) throws IOException {
        if (!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }
        if (!destFile.exists()) {
            destFile.createNewFile();
        }
        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            // Always scan the target so it shows up in the media store; share it once scanned if asked to
            MediaScannerConnection.scanFile(VideoPlayerActivity.this, new String[]{destFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(final String path, final Uri uri) {
                    // Only "share" and "wallpaper" act on the scanned URI. "save" and "" just
                    // register the file. A failed scan passes a null URI, which
                    // shareOrSetWallpaper ignores.
                    if (type.equalsIgnoreCase("share")) {
                        shareOrSetWallpaper(type, uri);
                    } else if (type.equalsIgnoreCase("wallpaper")) {
                        shareOrSetWallpaper(type, uri);
                    }
                }
            });
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback pauses whenever the screen leaves the foreground.
        player.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, and after a pause it resumes from where the video
        // stopped.
        player.start();
    }

    /**
     * Shows the preloaded interstitial only when download ads are enabled and one has loaded,
     * after a 500 ms loading indicator.
     */
    private void showAds() {
        if (admobAds != null) {
            if (Constant.isdownloadAds && admobAds.isLoaded()) {
                loadingBar.smoothToShow();
                loadingIndicatorView.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingBar.smoothToHide();
                        loadingIndicatorView.setVisibility(View.GONE);
                        admobAds.showAdMob();
                    }
                }, 500);
            }
        }
    }

    public Uri getVideoUri(long id) {
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fb_video_save:
                floatingMenu.close(true);
                // The success toast shows only when the copy worked. downloadAdapterRefresh makes the
                // downloaded list reload.
                if (copyFileOrDirectory(Constant.fullvideoList.get(position).getPath(), filePath, "save")) {
                    Constant.downloadAdapterRefresh = true;
                    new ToastView(mainLayout, VideoPlayerActivity.this, "Downloaded successfully");
                } else {
                    new ToastView(mainLayout, VideoPlayerActivity.this, "Download failed");
                }
                // The ad attempt follows every save, whether the copy worked or not.
                showAds();
                break;
            case R.id.fb_video_delete:
                floatingMenu.close(true);
                deleteAlertDialog();
                break;
            case R.id.fb_video_repost:
                floatingMenu.close(true);
                // A downloaded video is shared through its media-store URI. Any other video is
                // first copied into filePath, and sharing starts in the scan callback, so the
                // repost also saves a copy.
                if (fragment.equalsIgnoreCase("downloaded")) {
                    shareOrSetWallpaper("share", getVideoUri(Constant.fullvideoList.get(position).getId()));
                } else {
                    copyFileOrDirectory(Constant.fullvideoList.get(position).getPath(), filePath, "share");
                }
                break;
            case R.id.video_Layout:
                // A tap alternates between the playback controls and the floating menu, so the two
                // are never shown together.
                if (mediaController != null) {
                    if (!mediaController.isShowing()) {
                        mediaController.show();
                        floatingMenu.setVisibility(View.GONE);
                    } else {
                        mediaController.hide();
                        floatingMenu.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * Deletes the current video after confirmation. Downloaded items are removed through the media
     * store and from fullvideoList. Other items are deleted as files and removed from both
     * fullvideoList and videoList at the same index, which assumes the two lists line up. The
     * three flags tell the list screens to reload. If a non-downloaded file no longer exists,
     * nothing changes and the screen stays open.
     */
    private void deleteAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want delete this item?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (fragment.equalsIgnoreCase("downloaded")) {
                    deleteVideo(Constant.fullvideoList.get(position).getId());
                    Constant.videoadapterRefresh = true;
                    Constant.downloadAdapterRefresh = true;
                    Constant.deletedItem = true;
                    Constant.fullvideoList.remove(position);
                    finish();
                } else {
                    if (Constant.fullvideoList.get(position).getFilePath().exists()) {
                        Constant.fullvideoList.get(position).getFilePath().delete();
                        Constant.videoadapterRefresh = true;
                        Constant.downloadAdapterRefresh = true;
                        Constant.deletedItem = true;
                        Constant.fullvideoList.remove(position);
                        Constant.videoList.remove(position);
                        finish();
                    }
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Deletes the media-store row for the given ID through the content resolver.
     */
    public void deleteVideo(int id) {
        Uri uri = ContentUris.withAppendedId(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
        getContentResolver().delete(uri, null, null);
    }

    /**
     * A null URI, from a failed scan, is ignored, and types other than "share" and "wallpaper" do
     * nothing.
     */
    private void shareOrSetWallpaper(String type, Uri uri) {
        if (uri != null) {
            switch (type) {
                case "share":
                    shareVideo(uri);
                    break;
                case "wallpaper":
                    wallpaperset(uri);
                    break;
            }
        }
    }

    /**
     * Offers the URI to apps that accept ACTION_ATTACH_DATA, granting them read access to it.
     */
    private void wallpaperset(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "image");
        startActivity(Intent.createChooser(intent, "Set Image"));
    }

    /**
     * Sends the video URI as EXTRA_STREAM through a chooser, so the user picks the target app.
     */
    public void shareVideo(Uri uri) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.setType("video/*");
        startActivity(Intent.createChooser(share, "Share Video"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This screen does not react to interstitial events. After the ad, the user stays on the
     * player.
     */
    @Override
    public void adMobNotAvailable() {

    }

    @Override
    public void onAdMobClose() {
    }

    @Override
    public void onAdMobFail(int value) {
    }

    @Override
    public void onAdMobLoaded() {
    }
}
