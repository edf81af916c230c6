/*
 * Shows a four-tab pager of status lists for one fixed source folder, passes selection-mode
 * actions and permission outcomes on to the tab fragments, and leads the user back to storage
 * access when it is missing. onCreate binds the views, builds the tabs off the main thread and
 * passes request codes 136, 879 and 569 to StoragePermissionHelper.checkPermission;
 * onRequestPermissionsResult maps those codes to the notify call for tab 0, tab 1 or the saved
 * tab. When a permission is denied with no rationale, a dialog opens the app details screen
 * through one of the ResultLaunchers. The flags set just before that launch decide, in onResume or
 * RefreshRunnable, which tab is refreshed. Above API 29, access comes from a persisted
 * document-tree grant picked through onDialogResult; AppConfig.needs_refresh, set in onPause,
 * makes the next onResume refresh tab 0. A long-click starts an action mode whose delete, share
 * and save items go to the current tab by index.
 */
package com.evvovik.statusaver.activity;

import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;

import android.Manifest;
import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.evvovik.statusaver.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import session.UserSession;
import helpers.LocaleHelper;
import ads.AdManager;
import fragments.BusinessSignFragment;
import dialogs.PermissionDialogFragment;
import fragments.RecentStatusFragment;
import fragments.SavedStatusFragment;
import fragments.ViewedStatusFragment;
import utils.AppConfig;
import utils.StoragePermissionHelper;
import interfaces.DialogResultListener;
import interfaces.SelectionListener;
import models.SourceType;
import models.StatusItem;

public class BusinessStatusActivity extends AppCompatActivity implements StoragePermissionHelper.PermissionListener, SelectionListener, ActionMode.Callback, DialogResultListener {
    private Toolbar toolbar;
    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private TextView emptyView;
    /**
     * Package-private and reassigned in onCreate; see the comment there for when it differs from
     * the activity itself.
     */
    Context activityContext;
    private StatusPagerAdapter adapter;
    /**
     * Created in onCreate and added as a lifecycle observer; its launch methods work only after
     * its own onCreate has registered the launchers.
     */
    private ResultLaunchers launchers;
    /**
     * Holds the mode returned by startSupportActionMode; it stays null until the first long-click,
     * and onSelectionChanged does nothing while it is null.
     */
    private ActionMode actionMode;
    /**
     * Set only when request 110 is granted, and read and cleared by the first branch of onResume,
     * which runs after the system permission dialog closes.
     */
    private boolean pendingRefresh = false;
    /**
     * Source of the long-pressed item, read by onCreateActionMode to decide whether the save item
     * is shown.
     */
    private SourceType sourceType;
    /**
     * A private copy of the selection, refilled on each onSelectionChanged, so later changes to
     * the fragment's own map are not seen here.
     */
    private HashMap<String, StatusItem> selectedItems = new HashMap<>();
    /**
     * This flag and the next two are set together by the settings-dialog handlers for codes 136,
     * 569 and 879, so right after one of those handlers runs only one of them is true; onResume
     * checks them in the order firstRefresh, refresh, checkPermission.
     */
    private boolean firstRefreshPending = false;
    private boolean refreshPending = false;
    private boolean checkPermissionPending = false;
    /**
     * This flag and the next two are read by RefreshRunnable, in this order, to choose which tab
     * gets refreshed after a return from settings.
     */
    private boolean refreshRequested = false;
    private boolean permissionRetryPending = false;
    private boolean permissionDenied = false;

    /**
     * Must run after setContentView, because findViewById searches the inflated layout, and before
     * setSupportActionBar, which needs the toolbar.
     */
    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        emptyView = findViewById(R.id.textEmpty);
    }

    /**
     * Builds the pager adapter on a new single-thread executor, then attaches it on the main
     * thread. The adapter field is set before viewPager.setAdapter runs, so a non-null adapter
     * does not mean the pager has it yet. Each call starts a new executor, shut down once its one
     * task is done, and a new TabLayoutMediator.
     */
    private void setupTabs() {
        // A new executor on every call; the shutdown below still lets its one queued task run,
        // then ends the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            // The adapter field is written on the worker thread and read on the main thread by the
            // posted block and by the null checks elsewhere.
            adapter = new StatusPagerAdapter(BusinessStatusActivity.this);
            // Switch back to the UI thread to apply the adapter to the ViewPager
            handler.post(() -> {
                viewPager.setAdapter(adapter);
                // The false argument turns off autoRefresh, so the tabs are built once by attach
                // and are not rebuilt when the adapter's data changes.
                TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, false, (tab, position) -> {

                    // Position to title, matching createFragment: 0 recent, 1 viewed, 2 saved, 3
                    // business sign; any other index would fall through to the recent title.
                    tab.setText(position == 2 ? getResources().getString(R.string.str_saved_status) : position == 1 ? getResources().getString(R.string.str_viewed_status) : position == 3 ? getResources().getString(R.string.str_business_sign) : getResources().getString(R.string.str_recent_status));
                    tab.setIcon(position == 2 ? R.drawable.saved_status_tab : position == 1 ? R.drawable.view_tab : position == 3 ? R.drawable.ic_business_sign : R.drawable.new_status_tab);
                });

                tabLayoutMediator.attach();
                // The limit equals the page count, 4, so all pages can stay created next to the
                // visible one instead of being dropped when off-screen.
                viewPager.setOffscreenPageLimit(adapter.getItemCount());
            });
        });
        // Shutdown does not cancel the queued task; it only stops the executor from taking new
        // work once that task is done.
        executor.shutdown();
    }

    /**
     * Called when the selection mode closes, including after onSelectionChanged finishes it on an
     * empty selection. It sends "back" to tabs 0 to 2; tab 3 gets nothing.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The current item is read when the mode closes, so after a swipe during selection "back"
        // goes to the tab now shown.
        if (viewPager.getCurrentItem() == 0) {
            AppConfig.notifyWhatsAppFragment(this, "back", "WhatsApp Business");
        } else if (viewPager.getCurrentItem() == 1) {
            AppConfig.notifyBusinessFragment(this, "back", "WhatsApp Business");
        } else if (viewPager.getCurrentItem() == 2) {
            AppConfig.notifySavedFragment(this, "back");
        }
    }

    /**
     * Builds a folder-picker intent on the primary volume, points its starting location at a fixed
     * folder under Android/media, and hands the result to businessStatusLauncher, which checks the
     * chosen folder.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    @Override
    public void onDialogResult(String value, String fromFrag, Uri link) {
        try {
            StorageManager sm = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
            // createOpenDocumentTreeIntent fills EXTRA_INITIAL_URI with the volume's root URI,
            // which is read back on the next line and rewritten.
            Intent intent = sm.getPrimaryStorageVolume().createOpenDocumentTreeIntent();
            Uri uri = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
            String schemeWithoutEncoding = uri.toString();
            // Replacing "/root/" with "/document/" turns the root URI into a document URI, and the
            // suffix adds a relative path with the colon and slashes percent-encoded as %3A and
            // %2F; for example ".../root/primary" becomes
            // ".../document/primary%3AAndroid%2Fmedia%2F...".
            String finalPath = schemeWithoutEncoding.replace("/root/", "/document/") + "%3AAndroid%2Fmedia%2Fcom.whatsapp.w4b%2FWhatsApp Business%2FMedia%2F.Statuses";
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(finalPath));
            launchers.launchBusinessStatus(intent);

        } catch (ActivityNotFoundException e) {
            Log.e("NOT", "Not Found");
        }
    }


    /**
     * Hides "save" when the selected item comes from the downloads source. sourceType is set in
     * onItemLongClicked before the action mode starts, so it is current here.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_saved_status, menu);
        if (sourceType == SourceType.DOWNLOAD) {
            menu.findItem(R.id.cabMenuSave).setVisible(false);
        }
        return true;
    }

    /**
     * Returning false tells the framework the menu was not changed; title updates go through
     * setTitle in onSelectionChanged instead.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    /**
     * Callback from StoragePermissionHelper: state 0 sends "first_refresh" to tab 0, 1 sends
     * "check_permission" to tab 1, 2 sends "first_refresh" to the saved tab, and any other value
     * does nothing. Each send needs the adapter, which setupTabs may not have set yet.
     */
    @Override
    public void onPermissionGranted(int state) {
        if (state != 0) {
            if (state == 1) {
                if (viewPager != null && adapter != null) {
                    AppConfig.notifyBusinessFragment(this, "check_permission", "WhatsApp Business");
                }
            } else if (state == 2) {
                if (viewPager != null && adapter != null) {
                    AppConfig.notifySavedFragment(this, "first_refresh");
                }
            }
        } else if (viewPager != null && adapter != null) {
            AppConfig.notifyWhatsAppFragment(this, "first_refresh", "WhatsApp Business");
        }
    }

    @Override
    public void onDialogClosed() {

    }

    /**
     * The position must index into items; sourceType has to be set before the mode starts because
     * onCreateActionMode reads it synchronously.
     */
    @Override
    public void onItemLongClicked(ArrayList<StatusItem> items, int position) {
        sourceType = items.get(position).getSourceType();
        showSelectionActionMode();
    }

    /**
     * Example: picking a third item sets the title to "3"; removing the last one empties the title
     * and finishes the mode, which runs onDestroyActionMode and sends "back" to the current tab.
     */
    @Override
    public void onSelectionChanged(HashMap<String, StatusItem> selectedItems, int position) {
        this.selectedItems.clear();
        this.selectedItems.putAll(selectedItems);
        // Update or finish the selection action mode based on selected items count
        if (actionMode != null) {
            if (this.selectedItems.size() > 0) {
                // Selected items present, show their count as the action mode title
                actionMode.setTitle(String.valueOf(this.selectedItems.size()));
            } else {
                // No selected items, finish action mode
                actionMode.setTitle("");
                actionMode.finish();
            }
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Each action goes to the current tab (0 to 2; tab 3 gets nothing). It returns true
        // without finishing the action mode.
        switch (item.getItemId()) {
            case R.id.cabMenuDelete:
                if (viewPager.getCurrentItem() == 0) {
                    AppConfig.notifyWhatsAppFragment(this, "delete", "WhatsApp Business");
                } else if (viewPager.getCurrentItem() == 1) {
                    AppConfig.notifyBusinessFragment(this, "delete", "WhatsApp Business");
                } else if (viewPager.getCurrentItem() == 2) {
                    AppConfig.notifySavedFragment(this, "delete");
                }
                return true;

            case R.id.cabMenuShare:
                if (viewPager.getCurrentItem() == 0) {
                    AppConfig.notifyWhatsAppFragment(this, "share", "WhatsApp Business");
                } else if (viewPager.getCurrentItem() == 1) {
                    AppConfig.notifyBusinessFragment(this, "share", "WhatsApp Business");
                } else if (viewPager.getCurrentItem() == 2) {
                    AppConfig.notifySavedFragment(this, "share");
                }
                return true;
            // Reached only when the pressed item's source was not DOWNLOAD, since
            // onCreateActionMode hides this item otherwise.
            case R.id.cabMenuSave:
                if (viewPager.getCurrentItem() == 0) {
                    AppConfig.notifyWhatsAppFragment(this, "save", "WhatsApp Business");
                } else if (viewPager.getCurrentItem() == 1) {
                    AppConfig.notifyBusinessFragment(this, "save", "WhatsApp Business");
                } else if (viewPager.getCurrentItem() == 2) {
                    AppConfig.notifySavedFragment(this, "save");
                }
                return true;

            // Returning false for other items leaves them to the default handling.
            default:
                return false;
        }
    }

    /**
     * ViewPager2 clamps the index to the range 0 to 3 and ignores the call while no adapter is
     * attached.
     */
    @Override
    public void onNavigateToTab(ArrayList<StatusItem> items, int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_root_waba);

        // activityContext stays the activity unless the session language is non-empty; then it is the
        // wrapped context. It supplies the toolbar title and the fragment manager in the "wrong
        // folder" dialogs.
        activityContext = this;
        if (!UserSession.getLanguage().isEmpty()) {
            activityContext= LocaleHelper.wrap(this, UserSession.getLanguage());
        }
        // Initialize the ResultLaunchers
        launchers = new ResultLaunchers(getActivityResultRegistry());
        // Add the ResultLaunchers instance as an observer
        getLifecycle().addObserver(launchers);
        bindViews();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(activityContext.getResources().getString(R.string.str_business_txt));

        }
        // Bound to this activity's lifecycle, so the callback is active only while the activity is
        // at least STARTED.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Close the screen on back press
                finish();
            }
        });
        // setupTabs returns before the adapter exists, so checkPermission may call back while
        // adapter is still null; the null checks in onPermissionGranted cover that case.
        setupTabs();
        StoragePermissionHelper.checkPermission(viewPager, this, 136, 879, 569);
    }

    /**
     * Returns true for every item, so nothing falls through to the superclass; only Home closes
     * the screen.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int menuItemId = item.getItemId();
        if (menuItemId == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with setActive(true) in onResume, so the flag is on only while the screen is in
        // front.
        AdManager.setActive(false);
        // Above API 29, access is read from persisted tree grants, and only the first two grants
        // are examined. Decoding turns %2F into "/" so that, for example,
        // "primary%3AAndroid%2Fmedia%2F..." becomes "primary:Android/media/..." and can match the
        // slash-separated literal.
        if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q) {
            {
                try {
                    if ((getContentResolver().getPersistedUriPermissions().size() > 0 && (URLDecoder.decode(getContentResolver().getPersistedUriPermissions().get(0).getUri().toString(), "UTF-8").contains("com.whatsapp.w4b/WhatsApp Business/Media"))) || (getContentResolver().getPersistedUriPermissions().size() > 1 && (URLDecoder.decode(getContentResolver().getPersistedUriPermissions().get(1).getUri().toString(), "UTF-8").contains("com.whatsapp.w4b/WhatsApp Business/Media")))) {
                        AppConfig.needs_refresh = true;
                    } else {
                        AppConfig.needs_refresh = false;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // At API 29 and below, both legacy storage permissions must be granted for the next
            // onResume to refresh.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                AppConfig.needs_refresh = true;
            } else {
                AppConfig.needs_refresh = false;
            }
        }
    }

    /**
     * Only grantResults[0] is checked, which is the first permission in the request; an empty
     * result array, as when the request is cancelled, only resets flags and shows nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 110 comes from requestStoragePermissions, which lists the write permission
            // first, so index 0 is the write result.
            case 110:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pendingRefresh = true;

                } else {
                    if (grantResults.length > 0) {
                        String permission = permissions[0];
                        // With no rationale to show, the system will not ask again, so the only
                        // way forward is the app details screen opened from this dialog.
                        if (grantResults[0] == PackageManager.PERMISSION_DENIED && !shouldShowRequestPermissionRationale(permission)) {
                            permissionDenied = false;
                            androidx.appcompat.app.AlertDialog.Builder alert_box = new androidx.appcompat.app.AlertDialog.Builder(this);
                            alert_box.setCancelable(true);
                            alert_box.setTitle("Permission necessary");
                            alert_box.setMessage("Storage permission is required for status. Please allow to continue!");
                            alert_box.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                Intent intent = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                // These three flags are read by RefreshRunnable, but this
                                // launcher's result goes to businessSignLauncher's callback, not
                                // to RefreshRunnable.
                                refreshRequested = false;
                                permissionRetryPending = false;
                                permissionDenied = true;
                                launchers.launchBusinessSign(intent);
                            });
                            alert_box.create().show();
                        }
                    }
                }
                break;

            // Code 136 belongs to tab 0; a grant sends it "first_refresh".
            case 136:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppConfig.notifyWhatsAppFragment(this, "first_refresh", "WhatsApp Business");

                } else {
                    refreshRequested = false;
                    if (grantResults.length > 0) {
                        String permission = permissions[0];
                        if (grantResults[0] == PackageManager.PERMISSION_DENIED && !shouldShowRequestPermissionRationale(permission)) {
                            permissionDenied = false;
                            androidx.appcompat.app.AlertDialog.Builder alert_box = new androidx.appcompat.app.AlertDialog.Builder(this);
                            alert_box.setCancelable(true);
                            alert_box.setTitle("Permission necessary");
                            alert_box.setMessage("Storage permission is required for status. Please allow to continue!");
                            alert_box.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                Intent intent = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                // This flag is picked up in onResume after settings closes and
                                // refreshes tab 0; a RESULT_OK from settings also runs
                                // RefreshRunnable through onStorageResult.
                                refreshPending = true;
                                checkPermissionPending = false;
                                firstRefreshPending = false;

                                launchers.launchStorage(intent);
                            });
                            alert_box.create().show();
                        }
                    }
                }
                break;
            // Code 569 belongs to the saved tab; its settings path sets firstRefreshPending so
            // that onResume sends the saved tab "first_refresh".
            case 569:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppConfig.notifySavedFragment(this, "first_refresh");
                } else {
                    permissionDenied = false;
                    if (grantResults.length > 0) {
                        String permission = permissions[0];
                        if (grantResults[0] == PackageManager.PERMISSION_DENIED && !shouldShowRequestPermissionRationale(permission)) {
                            permissionDenied = false;
                            androidx.appcompat.app.AlertDialog.Builder alert_box = new androidx.appcompat.app.AlertDialog.Builder(this);
                            alert_box.setCancelable(true);
                            alert_box.setTitle("Permission necessary");
                            alert_box.setMessage("Storage permission is required for status. Please allow to continue!");
                            alert_box.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                Intent intent = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                refreshPending = false;
                                checkPermissionPending = false;
                                firstRefreshPending = true;

                                launchers.launchStorage(intent);
                            });

                            alert_box.create().show();
                        }
                    }
                }
                break;
            // Code 879 belongs to tab 1; its settings path sets checkPermissionPending so that
            // onResume refreshes tab 1.
            case 879:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppConfig.notifyBusinessFragment(this, "first_refresh", "WhatsApp Business");
                } else {
                    permissionRetryPending = false;

                    if (grantResults.length > 0) {
                        String permission = permissions[0];
                        if (grantResults[0] == PackageManager.PERMISSION_DENIED && !shouldShowRequestPermissionRationale(permission)) {
                            permissionDenied = false;
                            androidx.appcompat.app.AlertDialog.Builder alert_box = new androidx.appcompat.app.AlertDialog.Builder(this);
                            alert_box.setCancelable(true);
                            alert_box.setTitle("Permission necessary");
                            alert_box.setMessage("Storage permission is required for status. Please allow to continue!");
                            alert_box.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                Intent intent = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                refreshPending = false;
                                checkPermissionPending = true;
                                firstRefreshPending = false;
                                launchers.launchStorage(intent);

                            });

                            alert_box.create().show();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Returns true if either permission is already granted. Otherwise it shows a rationale dialog,
     * only if both permissions warrant one, or asks at once; in both cases it returns false and
     * the answer arrives later as request 110.
     */
    public boolean requestStoragePermissions(
            String storageReadPermission,
            String storageWritePermission
    ) {
        // Check if either read or write storage permissions are already granted
        if (ContextCompat.checkSelfPermission(
                this,
                storageWritePermission
        ) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
                this,
                storageReadPermission
        ) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        // Check if we should show rationale for both read and write storage permissions
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                storageWritePermission
        )
                && ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                storageReadPermission
        )) {

            androidx.appcompat.app.AlertDialog.Builder alert_box = new androidx.appcompat.app.AlertDialog.Builder(this);
            alert_box.setCancelable(true);
            alert_box.setTitle("Permission necessary");
            alert_box.setMessage("Storage permission is required for status. Please allow to continue!");
            // The request starts only when the user taps yes; cancelling the dialog sends no
            // request, and no result for 110 arrives.
            alert_box.setPositiveButton("yes",
                    (dialog, which) -> ActivityCompat.requestPermissions(
                            BusinessStatusActivity.this,
                            new String[]{storageWritePermission, storageReadPermission},
                            110
                    ));
            alert_box.create().show();


        } else {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{storageWritePermission, storageReadPermission},
                    110
            );
        }

        // Permissions are not granted, return false
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.setActive(true);
        // At most one of the branches below runs per resume, in the order pendingRefresh,
        // firstRefreshPending, refreshPending, checkPermissionPending; only pendingRefresh is
        // cleared here.
        if (pendingRefresh && viewPager != null) {
            pendingRefresh = false;
            if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q) {
                if (adapter != null) {
                    // Tabs 0 and 1 both get tab 0's "refresh"; the saved tab gets "first_refresh"
                    // and tab 3 gets nothing.
                    if (viewPager.getCurrentItem() == 0 || viewPager.getCurrentItem() == 1) {
                        AppConfig.notifyWhatsAppFragment(this, "refresh", "WhatsApp Business");

                    } else if (viewPager.getCurrentItem() == 2) {
                        AppConfig.notifySavedFragment(this, "first_refresh");
                    }
                } else {
                    // With no adapter yet, the tabs are rebuilt and the permission check runs
                    // again instead of sending a refresh.
                    setupTabs();
                    StoragePermissionHelper.checkPermission(viewPager, this, 136, 879, 569);
                }
            } else {
                pendingRefresh = false;
                if (adapter != null) {
                    if (viewPager.getCurrentItem() == 0 || viewPager.getCurrentItem() == 1) {
                        AppConfig.notifyWhatsAppFragment(this, "refresh", "WhatsApp Business");
                    } else if (viewPager.getCurrentItem() == 2) {
                        AppConfig.notifySavedFragment(this, "first_refresh");
                    }
                } else {
                    setupTabs();
                    StoragePermissionHelper.checkPermission(viewPager, this, 136, 879, 569);
                }
            }
        } else if (firstRefreshPending) {
            if (viewPager != null && adapter != null) {
                if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q) {
                    AppConfig.notifySavedFragment(this, "first_refresh");
                } else {
                    // At API 29 and below, the saved tab is refreshed only once both legacy
                    // permissions are held after the return from settings.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        AppConfig.notifySavedFragment(this, "first_refresh");
                    }
                }
            }
        } else if (refreshPending) {
            if (viewPager != null && adapter != null) {
                if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q) {
                    AppConfig.notifyWhatsAppFragment(this, "refresh", "WhatsApp Business");

                } else {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        AppConfig.notifyWhatsAppFragment(this, "refresh", "WhatsApp Business");

                    }
                }
            }
        } else if (checkPermissionPending) {
            if (viewPager != null && adapter != null) {
                if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q) {
                    AppConfig.notifyBusinessFragment(this, "refresh", "WhatsApp Business");

                } else {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        AppConfig.notifyBusinessFragment(this, "refresh", "WhatsApp Business");

                    }
                }
            }
        }

        // needs_refresh is set in onPause and cleared only after a refresh is sent. Example: the
        // screen is left while a matching grant exists, so the flag is true; on return the grant
        // still matches, tab 0 gets "refresh" and the flag turns false.
        if (viewPager != null && adapter != null && AppConfig.needs_refresh) {
            {
                try {
                    if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q) {
                        if ((getContentResolver().getPersistedUriPermissions().size() > 0 && (URLDecoder.decode(getContentResolver().getPersistedUriPermissions().get(0).getUri().toString(), "UTF-8").contains("com.whatsapp.w4b/WhatsApp Business/Media"))) || (getContentResolver().getPersistedUriPermissions().size() > 1 && (URLDecoder.decode(getContentResolver().getPersistedUriPermissions().get(1).getUri().toString(), "UTF-8").contains("com.whatsapp.w4b/WhatsApp Business/Media")))) {
                            AppConfig.notifyWhatsAppFragment(this, "refresh", "WhatsApp Business");

                            AppConfig.needs_refresh = false;
                        }
                    } else {
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            AppConfig.notifyWhatsAppFragment(this, "refresh", "WhatsApp Business");
                            AppConfig.needs_refresh = false;
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Static, so it holds no reference to the activity beyond what FragmentStateAdapter keeps;
     * each position builds a new fragment when ViewPager2 asks for one.
     */
    public static class StatusPagerAdapter extends FragmentStateAdapter {


        public StatusPagerAdapter(@NonNull AppCompatActivity fa) {
            super(fa);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                // Tabs 0 and 1 get the same folder name as "path", tab 3 gets a package name
                // instead, and the saved tab gets no arguments.
                case 1: {
                    Bundle bundle = new Bundle();
                    bundle.putString("path", "WhatsApp Business");

                    ViewedStatusFragment viewedStatusFragment = new ViewedStatusFragment();
                    viewedStatusFragment.setArguments(bundle);
                    return viewedStatusFragment;
                }
                case 2: {
                    return new SavedStatusFragment();
                }
                case 3: {
                    Bundle bundle = new Bundle();
                    bundle.putString("path", "com.whatsapp.w4b");

                    BusinessSignFragment businessSignFragment = new BusinessSignFragment();
                    businessSignFragment.setArguments(bundle);
                    return businessSignFragment;
                }
                default: {
                    Bundle bundle = new Bundle();
                    bundle.putString("path", "WhatsApp Business");
                    RecentStatusFragment recentStatusFragment = new RecentStatusFragment();
                    recentStatusFragment.setArguments(bundle);
                    return recentStatusFragment;
                }
            }
        }

        @Override
        public int getItemCount() {
            // Must stay in step with the four titles and icons in setupTabs and with the cases in
            // createFragment.
            return 4;
        }
    }

    /**
     * startSupportActionMode calls onCreateActionMode on this activity before it returns; the mode
     * it returns is kept for title updates and finish.
     */
    public void showSelectionActionMode() {
        actionMode = startSupportActionMode(BusinessStatusActivity.this);
    }

    /**
     * An inner class so its callbacks can read the activity's fields and call its methods; each
     * launcher key must be unique within the activity's registry.
     */
    class ResultLaunchers implements DefaultLifecycleObserver {
        private final ActivityResultRegistry registry;
        private ActivityResultLauncher<Intent> businessSignLauncher;
        private ActivityResultLauncher<Intent> businessStatusLauncher;
        private ActivityResultLauncher<Intent> storageLauncher;

        ResultLaunchers(ActivityResultRegistry registry) {
            this.registry = registry;

        }

        @Override
        public void onCreate(@NonNull LifecycleOwner owner) {
            // Returning from the app details screen with RESULT_OK waits 200 ms before acting. From
            // API 33 on, where the legacy storage permissions are never granted, the permission
            // request is skipped. Below 33, refresh or tab setup happens only if
            // requestStoragePermissions already reports a grant. Otherwise it only starts a
            // request, and the follow-up comes through request code 110.
            businessSignLauncher = getActivityResultRegistry().register("Business Sign", owner, new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult activityResult) {
                    if (activityResult.getResultCode() == RESULT_OK) {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || requestStoragePermissions(permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE)) {
                                    if (viewPager != null && adapter != null) {
                                        if (viewPager.getCurrentItem() == 0 || viewPager.getCurrentItem() == 1) {
                                            AppConfig.notifyWhatsAppFragment(BusinessStatusActivity.this, "refresh", "WhatsApp Business");
                                        } else if (viewPager.getCurrentItem() == 2) {
                                            AppConfig.notifySavedFragment(BusinessStatusActivity.this, "first_refresh");
                                        }
                                    } else {
                                        setupTabs();
                                        StoragePermissionHelper.checkPermission(viewPager, BusinessStatusActivity.this, 136, 879, 569);
                                    }
                                }
                            }
                        }, 200);

                    }

                }
            });

            // Accepts the picked tree only if its decoded URI ends with ".Statuses". It then takes
            // a persistable read and write grant, which onPause and onResume later find through
            // getPersistedUriPermissions.
            businessStatusLauncher = getActivityResultRegistry().register("Business Status", owner, new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult activityResult) {

                    if (activityResult.getResultCode() == RESULT_OK) {

                        if (activityResult.getData() != null) {
                            Uri data = activityResult.getData().getData();
                            try {
                                // Example: a tree ending "%2FMedia%2F.Statuses" decodes to
                                // ".../Media/.Statuses" and is accepted; picking the parent
                                // "Media" fails the check and shows the wrong-folder dialog.
                                if (data != null && URLDecoder.decode(data.toString(), "UTF-8").endsWith(".Statuses")) {

                                    getContentResolver().takePersistableUriPermission(data, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The refresh after the grant runs only above API 29;
                                            // at or below it, nothing follows the 200 ms delay.
                                            if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q) {
                                                if (viewPager != null && adapter != null) {
                                                    AppConfig.notifyWhatsAppFragment(BusinessStatusActivity.this, "refresh", "WhatsApp Business");
                                                } else {
                                                    setupTabs();
                                                    StoragePermissionHelper.checkPermission(viewPager, BusinessStatusActivity.this, 136, 879, 569);
                                                }
                                            }
                                        }
                                    }, 200);
                                } else {
                                    new AlertDialog.Builder(BusinessStatusActivity.this).setTitle("Wrong folder").setMessage("You have selected wrong folder. Please select .Statuses folder to view Whatsapp Status.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Tapping OK reopens the permission dialog, so the
                                            // user can pick a folder again.
                                            PermissionDialogFragment permissionDialogFragment = PermissionDialogFragment.newInstance();
                                            permissionDialogFragment.show(((FragmentActivity) activityContext).getSupportFragmentManager(), "PermissionDialogFragment");
                                        }
                                    }).create().show();
                                }
                            } catch (UnsupportedEncodingException e) {
                                // UTF-8 is a charset every Java platform must support, so this
                                // branch is not expected to run.
                                throw new RuntimeException(e);
                            }

                        } else {
                            // A RESULT_OK with no data intent is treated the same as a wrong
                            // folder.
                            new AlertDialog.Builder(BusinessStatusActivity.this).setTitle("Wrong folder").setMessage("You have selected wrong folder. Please select .Statuses folder to view Whatsapp Status.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PermissionDialogFragment permissionDialogFragment = PermissionDialogFragment.newInstance();
                                    permissionDialogFragment.show(((FragmentActivity) activityContext).getSupportFragmentManager(), "PermissionDialogFragment");
                                }
                            }).create().show();
                        }
                    }
                }
            });

            storageLauncher = getActivityResultRegistry().register("storage", owner, new ActivityResultContracts.StartActivityForResult(), this::onStorageResult);

        }

        /**
         * Only RESULT_OK starts the follow-up, which waits 100 ms; any other result leaves the
         * flags for onResume to act on.
         */
        private void onStorageResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                new Handler().postDelayed(new RefreshRunnable(), 100);
            }
        }

        /**
         * Valid only after the observer's onCreate ran; before that the launcher fields are still
         * null.
         */
        public void launchBusinessSign(Intent intent) {
            businessSignLauncher.launch(intent);
        }

        public void launchBusinessStatus(Intent intent) {
            businessStatusLauncher.launch(intent);
        }

        public void launchStorage(Intent intent) {
            storageLauncher.launch(intent);
        }

        // Re-checks the storage permissions after returning from settings and refreshes the pending tab
        private class RefreshRunnable implements Runnable {
            @Override
            public void run() {
                // Below API 33 it checks the legacy read and write pair, from 33 on the image and
                // video pair; a false return means a new request 110 was started, and this run
                // refreshes nothing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    if (requestStoragePermissions(permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE)) {
                        if (refreshRequested) {
                            if (viewPager != null && adapter != null) {
                                AppConfig.notifyWhatsAppFragment(BusinessStatusActivity.this, "refresh", "WhatsApp Business");
                            }
                        } else if (permissionRetryPending) {
                            if (viewPager != null && adapter != null) {
                                AppConfig.notifyBusinessFragment(BusinessStatusActivity.this, "refresh", "WhatsApp Business");
                            }
                        } else if (permissionDenied) {
                            if (viewPager != null && adapter != null) {
                                AppConfig.notifySavedFragment(BusinessStatusActivity.this, "first_refresh");
                            }
                        }
                    }
                } else {
                    if (requestStoragePermissions(permission.READ_MEDIA_IMAGES, permission.READ_MEDIA_VIDEO)) {
                        if (refreshRequested) {
                            if (viewPager != null && adapter != null) {
                                AppConfig.notifyWhatsAppFragment(BusinessStatusActivity.this, "refresh", "WhatsApp Business");

                            }
                        } else if (permissionRetryPending) {
                            if (viewPager != null && adapter != null) {
                                AppConfig.notifyBusinessFragment(BusinessStatusActivity.this, "refresh", "WhatsApp Business");

                            }
                        } else if (permissionDenied) {
                            if (viewPager != null && adapter != null) {
                                AppConfig.notifySavedFragment(BusinessStatusActivity.this, "first_refresh");

                            }
                        }
                    }
                }
            }
        }


    }

}
