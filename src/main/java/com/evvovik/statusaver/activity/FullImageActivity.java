/*
 * A full-screen, swipeable viewer for the images in Constant.fullScreenImageList, with a floating
 * menu to save, share, set as wallpaper or delete the image in view. The intent extras "position"
 * and "fragment" choose the first page and the mode, and a page listener keeps position in step so
 * every action works on the visible image. In "downloaded" mode, share and wallpaper scan the file
 * where it is to get a content Uri. Otherwise the file is first copied into an app-named folder on
 * external storage, and the scan of that copy supplies the Uri, which goes to shareOrSetWallpaper.
 * Deleting edits the shared Constant lists, sets refresh flags and closes the activity.
 */
package com.evvovik.statusaver.activity;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.evvovik.statusaver.R;
import com.evvovik.statusaver.ToastView;
import com.evvovik.statusaver.adapters.FullScreenImageAdapter;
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

public class FullImageActivity extends AppCompatActivity implements View.OnClickListener, OnAdListener {

    private Toolbar toolbar;
    /**
     * Index into Constant.fullScreenImageList of the page in view. It starts from the "position"
     * extra and is then updated by onPageSelected.
     */
    private int position = 0;
    private FloatingActionButton fbDownload,fbRepost,fbSetAs,fbDelete;
    /**
     * Destination folder for saves and copies, set once in onCreate.
     */
    private String filePath;
    private LinearLayout loadingIndicatorView,bannerView;
    private CustomLoadingIndicatorView loadingBar;
    /**
     * Mode string from the intent. "downloaded" (compared ignoring case) means the list holds
     * images that were already saved.
     */
    private String fragment;
    /**
     * Custom toast view. It is inflated only outside "downloaded" mode, which is also the only
     * mode where the save button gets a listener.
     */
    private View mainLayout;

    private AdmobAds admobAds;
    private FloatingActionMenu floatingMenu;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

        // This must run after setContentView and before setSupportActionBar, because it fills the
        // toolbar field that the next line uses.
        initUi();

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        intersAds();
        bannerAds();

        if (getIntent() != null) {
            position = getIntent().getIntExtra("position", 0);
            fragment = getIntent().getStringExtra("fragment");
        }

        // Example: an external root of "/storage/emulated/0" and an app name of "Status" give
        // "/storage/emulated/0/Status".
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_full_image);
        // The adapter gets the same shared list that the click handlers index by position.
        viewPager.setAdapter(new FullScreenImageAdapter(FullImageActivity.this,Constant.fullScreenImageList));
        viewPager.setCurrentItem(position, true);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The field is qualified because the parameter shadows it.
                FullImageActivity.this.position  = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Downloaded images already sit in the save folder. In that mode the save button is hidden
        // and never wired, and mainLayout stays unset.
        if (fragment.equalsIgnoreCase("downloaded")) {
            fbDownload.setVisibility(View.GONE);
        } else {
            fbDownload.setImageResource(R.drawable.ic_save);
            fbDownload.setOnClickListener(this);

            /*custom toast layout*/
            mainLayout = getLayoutInflater().inflate(
                    R.layout.toastlayout, (ViewGroup) findViewById(R.id.custom_toast_container));
        }

        fbDelete.setImageResource(R.drawable.ic_delete);
        fbRepost.setImageResource(R.drawable.ic_repost);
        fbSetAs.setImageResource(R.drawable.ic_wallpaper);

        fbDelete.setOnClickListener(this);
        fbRepost.setOnClickListener(this);
        fbSetAs.setOnClickListener(this);

    }


    /**
     * Looks up every view the activity uses. The findViewById calls need the layout set by
     * setContentView first.
     */
    private void initUi(){

        toolbar = (Toolbar) findViewById(R.id.toolbar_image);
        fbDownload = (FloatingActionButton) findViewById(R.id.fb_save);
        fbRepost = (FloatingActionButton) findViewById(R.id.fb_repost);
        fbSetAs = (FloatingActionButton) findViewById(R.id.fb_setas);
        fbDelete = (FloatingActionButton) findViewById(R.id.fb_delete);

        bannerView = (LinearLayout) findViewById(R.id.full_screen_banner_view);

        floatingMenu = (FloatingActionMenu) findViewById(R.id.image_floatingMenu);

        loadingIndicatorView = (LinearLayout) findViewById(R.id.progressbar_full);
        loadingBar = (CustomLoadingIndicatorView) findViewById(R.id.loading_indicator_full);
    }

    /**
     * An AdmobAds instance is always created, but an interstitial is requested only when download
     * ads are on and isInterAds is false. showAds later shows it only if it has loaded.
     */
    private void intersAds(){

        admobAds = new AdmobAds(this, Constant.isdownloadAds);
        admobAds.setOnAdListener(this);

        if (Constant.isdownloadAds && !Constant.isInterAds){
            admobAds.loadAd(Constant.adsApplicationId);
        }
    }

    /**
     * Shuffles the shared bannerIDs list in place and then takes its first entry, so each screen
     * may use a different ad unit. The banner container becomes visible only after an ad loads.
     */
    private void bannerAds(){

        if (Constant.isBannerAds) {
            if (Constant.bannerIDs != null) {
                Collections.shuffle(Constant.bannerIDs);

                final AdView adView = new AdView(this);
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

                // addTestDevice registers one hard-coded device id with the request so that device
                // receives test ads.
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("531ECC7FEDF1EEBBF0152A63DC6339AE").build();

                adView.loadAd(adRequest);
            }
        }
    }

    /**
     * Copies a file, or a whole directory tree, into dstDir and keeps the source name. Only the
     * top-level call gets type; nested files get "", so they start no share or wallpaper action.
     * Exceptions are printed and make the result false; nested entries' results are not checked.
     */
    public boolean copyFileOrDirectory(String srcDir, String dstDir,final String type) {

        try {
            File src = new File(srcDir);
            // Example: src "/a/b/img.jpg" and dstDir "/x/App" give a dst of "/x/App/img.jpg".
            final File dst = new File(dstDir, src.getName());

            if (src.isDirectory()) {

                final String[] files = src.list();

                for (final String file : files) {
                    // For a directory "/a/b", each child "/a/b/c" is copied under the new
                    // "/x/App/b" folder, which becomes the next dstDir.
                    final String src1 = (new File(src, file).getPath());
                    final String dst1 = dst.getPath();
                    copyFileOrDirectory(src1, dst1,"");

                }
            } else {
                copyFile(src, dst,type);

            }
            return true;
        } catch (Exception e) {

            e.printStackTrace();
            return false;
        }
    }

    /**
     * Creates any missing parent folders and an empty destination file, then copies the whole
     * source in one channel transfer. Once scanning is done, a type of "share" or "wallpaper"
     * triggers the matching action; any other type only gets the copy indexed.
     */
    public void copyFile(final File sourceFile, final File destFile, final String type) throws IOException {

        FileChannel source = null;
        FileChannel destination = null;

        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            // Copies source.size() bytes, starting at destination position 0.
            destination.transferFrom(source, 0, source.size());
        } finally {

            // the destination is scanned even when the copy failed
            MediaScannerConnection.scanFile(this, new String[]{
                    destFile.getAbsolutePath(),
            }, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    // Callers in this class pass lower-case "share" or "wallpaper", which match
                    // the exact-case switch in shareOrSetWallpaper.
                    if(type.equalsIgnoreCase("share")){
                        shareOrSetWallpaper(type,uri);
                    }else if(type.equalsIgnoreCase("wallpaper")){
                       shareOrSetWallpaper(type,uri);
                    }
                }
            });

            // The channels are closed only after the scan is requested, and each is closed only if
            // it was opened.
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * If an interstitial is loaded, shows the loading indicator for 500 ms and then hides it and
     * shows the ad. If no ad is loaded, nothing happens.
     */
    private void showAds(){

        if (admobAds != null && Constant.isdownloadAds) {

            if (admobAds.isLoaded()) {

                loadingBar.smoothToShow();
                loadingIndicatorView.setVisibility(View.VISIBLE);

                // A Handler created on the main thread, so the delayed Runnable also touches the
                // views on that thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingBar.smoothToHide();
                        loadingIndicatorView.setVisibility(View.GONE);
                        admobAds.showAdMob();
                    }
                },500);

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fb_save:
                floatingMenu.close(true);
                // The "save" type makes copyFile only index the copy and start no share or
                // wallpaper action.
                if (copyFileOrDirectory(Constant.fullScreenImageList.get(position).getPath(), filePath,"save")) {
                    Constant.downloadAdapterRefresh = true;
                    new ToastView(mainLayout, FullImageActivity.this, "Downloaded successfully");
                } else {
                    new ToastView(mainLayout, FullImageActivity.this, "Download failed");
                }
                // Runs after both a successful save and a failed one.
                showAds();
                break;
            case R.id.fb_delete:
                floatingMenu.close(true);
                deleteAlertDialog();
                break;
            case R.id.fb_repost: {
                floatingMenu.close(true);
                // The refresh flag is set in both modes, because sharing from the viewer also
                // writes or rescans a file.
                Constant.downloadAdapterRefresh = true;
                if (fragment.equalsIgnoreCase("downloaded")){
                    // The file is already in the save folder, so it is only scanned to obtain the
                    // content Uri that sharing needs.
                    MediaScannerConnection.scanFile(this, new String[]{
                            Constant.fullScreenImageList.get(position).getPath(),
                    }, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            shareOrSetWallpaper("share",uri);
                        }
                    });
                }else {
                    // The returned boolean is not checked here. Sharing starts from copyFile's
                    // scan callback once the copy is indexed.
                    copyFileOrDirectory(Constant.fullScreenImageList.get(position).getPath(), filePath,"share");
                }
                break;
            }
            case R.id.fb_setas: {
                floatingMenu.close(true);
                if (fragment.equalsIgnoreCase("downloaded")){
                    MediaScannerConnection.scanFile(this, new String[]{
                            Constant.fullScreenImageList.get(position).getPath(),
                    }, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            shareOrSetWallpaper("wallpaper",uri);
                        }
                    });
                }else {
                    copyFileOrDirectory(Constant.fullScreenImageList.get(position).getPath(), filePath,"wallpaper");
                }
                break;
            }

        }
    }

    /**
     * Builds the Uri for the row with this id under the external images collection and deletes it
     * through the ContentResolver.
     */
    public void deleteImage(int id) {
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        getContentResolver().delete(uri, null, null);
    }

    private void deleteAlertDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want delete this item?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // In "downloaded" mode, the item is removed from downloadedList by object, not by
                // index, and the activity closes.
                if (fragment.equalsIgnoreCase("downloaded")) {
                    deleteImage(Constant.fullScreenImageList.get(position).getId());
                    Constant.downloadAdapterRefresh = true;
                    Constant.downloadedList.remove(Constant.fullScreenImageList.get(position));
                    Constant.deletedItem = true;
                    finish();
                } else {
                    // In this branch, removing the same index from both lists relies on
                    // fullScreenImageList and imageList holding the same items in the same order.
                    // If the file no longer exists, nothing is changed and the viewer stays open.
                    if (Constant.fullScreenImageList.get(position).getFilePath().exists()) {
                        Constant.fullScreenImageList.get(position).getFilePath().delete();
                        Constant.adapterRefresh = true;
                        Constant.fullScreenImageList.remove(position);
                        Constant.imageList.remove(position);
                        Constant.deletedItem = true;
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
     * A null Uri (a scan that returned no Uri) or an unknown action does nothing.
     */
    private void shareOrSetWallpaper(String action,Uri bmpUri){
        if (bmpUri != null) {

            switch (action){
                case "share":
                    shareImage(bmpUri);
                    break;
                case "wallpaper":
                    wallpaperset(bmpUri);
                    break;
            }
        }
    }

    /**
     * ACTION_ATTACH_DATA with an image type opens a chooser of apps that can use the image, for
     * example as a wallpaper. The flag grants them read access to the Uri.
     */
    private void wallpaperset(Uri bmpUri){
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(bmpUri, "image/*");
        startActivity(Intent.createChooser(intent, "Set Image"));

    }

    /**
     * Sends the content Uri as EXTRA_STREAM through a chooser, so the user picks the target app.
     */
    public void shareImage(Uri uri){

        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.setType("image/*");
        startActivity(Intent.createChooser(share, "Share Image"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow takes the same path as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The activity is registered as the ad listener but ignores all four callbacks, so showing the
     * interstitial is driven only by showAds.
     */
    @Override
    public void onAdMobLoaded() {

    }

    @Override
    public void adMobNotAvailable() {

    }

    @Override
    public void onAdMobClose() {

    }

    @Override
    public void onAdMobFail(int i) {

    }
}
