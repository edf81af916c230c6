/*
 * Shows statuses fetched page by page from a remote API in a two-column staggered grid, and opens
 * a full-screen viewer for a tapped item after an interstitial ad. onCreate binds the views,
 * builds the adapter over the shared statuses list and requests the first page. onResponse parses
 * each successful reply into response, appends its items and advances page, while the
 * endless-scroll listener and pull-to-refresh call loadStatuses again. The viewer's result appends
 * the items it loaded and hands back its page, so statuses, page and position are shared by the
 * grid, the viewer and the download reporting. When the launching intent asks, a flexible in-app
 * update is checked and offered through a snackbar.
 */
package com.evvovik.statusaver.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.gson.Gson;
import com.evvovik.statusaver.R;
import com.evvovik.statusaver.common.DynamicHeightImageView;

import adapter.FilterableAdapter;
import ads.AdManager;
import ads.AdPlacement;
import api.ApiCallback;
import api.ApiClient;
import api.ApiEndpoints;
import fragments.StatusActionDialog;
import helpers.FileStorage;
import helpers.LocaleHelper;
import listeners.AdCallback;
import listeners.ProgressListener;
import models.StatusItem;
import models.StatusResponse;
import session.UserSession;
import utils.AppConfig;
import utils.Constants;
import common.IntentUtils;
import utils.EndlessScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own refresh listener and as the ApiCallback for apiClient, so every network reply
 * comes back through onResponse or onError, told apart by the tag string given with the request.
 */
public class StatusActivity extends AppCompatActivity implements ProgressListener, SwipeRefreshLayout.OnRefreshListener, ApiCallback {

    private static final String TAG = StatusActivity.class.getSimpleName();
    /**
     * The same list instance is handed to StatusAdapter, so rows appear only when this list is
     * changed and the adapter is then notified. It is cleared on refresh and appended to in
     * onResponse and from the viewer result.
     */
    private ArrayList<StatusItem> statuses = new ArrayList<StatusItem>();
    private Toolbar toolbar;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    /**
     * Next page to request: starts at 0, goes up by one per successful get_status_all reply, is
     * reset to 0 on refresh and is replaced by the page the viewer returns.
     */
    private int page = 0;
    /**
     * Adapter position of the item last opened in the viewer; recordDownload reads statuses at
     * this index to get the id it reports.
     */
    private int position =0;
    private File saveDir;
    /**
     * Last parsed reply. Its image, video and thumbnail base paths are prefixed to each item's
     * relative URL when binding and are passed to the viewer; each new page replaces it.
     */
    private StatusResponse response;
    private FilterableAdapter<StatusItem,StatusViewHolder>adapter;
    private StaggeredGridLayoutManager layoutManager;
    private EndlessScrollListener scrollListener;
    private SimpleDraweeView preview;
    private TextView titleText;
    private TextView subtitleText;
    private Button actionButton;
    private ApiClient apiClient;
    private AppUpdateManager updateManager;
    /**
     * Either this activity or a copy wrapped with the saved language; used for the localized
     * toolbar title and handed to AdManager.
     */
    private Context appContext;
    private RelativeLayout rootLayout;
    private ViewerLauncher viewerLauncher;
    /**
     * Registered in checkForAppUpdate and removed either when the install reports INSTALLED or in
     * onDestroy.
     */
    InstallStateUpdatedListener installListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState state) {
            // The snackbar can be shown from here or from the first check in checkForAppUpdate,
            // whichever sees DOWNLOADED. All states other than DOWNLOADED and INSTALLED are only logged.
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                showInstallSnackbar();
            } else if (state.installStatus() == InstallStatus.INSTALLED) {
                if (updateManager != null) {
                    // No further states are needed once the install has finished.
                    updateManager.unregisterListener(installListener);
                }
            } else {
                Log.i(TAG, "InstallStateUpdatedListener: state: " + state.installStatus());
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        // An empty saved language means the device language is used as is; otherwise the wrapped
        // context resolves strings in the chosen language.
        if (UserSession.getLanguage().isEmpty()) {
            appContext = StatusActivity.this;
        }else {
            appContext = LocaleHelper.wrap(StatusActivity.this,UserSession.getLanguage());
        }
        // Resets the shared category and search values in Constants each time this screen is
        // created.
        Constants.selectedCategory = "";
        Constants.searchQuery = "";
        bindViews();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(appContext.getResources().getString(R.string.status));
        }
        // The observer's onCreate registers the result launcher as the lifecycle reaches CREATED,
        // which is before any item can be tapped and launchViewer called.
        viewerLauncher = new ViewerLauncher(this.getActivityResultRegistry());
        getLifecycle().addObserver(viewerLauncher);
        // This activity is both the context and the callback, so replies land in onResponse and
        // onError.
        apiClient = new ApiClient(this, this);
        apiClient.addHeader("Api-Key", "YOUR_API_KEY");
        AdManager.init((Activity) appContext);
        swipeRefresh.setOnRefreshListener(this);
        new StatusActionDialog().setListener(this);

        // Folder named after the app at the root of external storage, created if it does not exist
        // yet.
        saveDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile().getAbsolutePath() + "/" + getResources().getString(R.string.app_name));
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        // The adapter reads the statuses list directly, so it starts empty and fills as onResponse
        // appends.
        adapter = new StatusAdapter(this,statuses);
        recyclerView.setAdapter(adapter);
        // First request, for page 0.
        loadStatuses();
        // The update check runs only when the launching intent asks for it.
        if(getIntent() != null && getIntent().getBooleanExtra("is",false)) {
            checkForAppUpdate();
        }
    }

    private void checkForAppUpdate() {
        // The manager exists only when the update check runs, which is why onDestroy and the
        // snackbar action test it for null.
        updateManager = AppUpdateManagerFactory.create(this);
        updateManager.registerListener(installListener);
        updateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo info) {
                // Only an available update that allows the flexible type starts the flow; 2563 is
                // the request code passed with it.
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    try {
                        updateManager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, StatusActivity.this, 2563);
                    } catch (IntentSender.SendIntentException e) {
                        // A failure to start the flow is only printed; the screen carries on.
                        e.printStackTrace();
                    }
                } else if (info.installStatus() == InstallStatus.DOWNLOADED) {
                    showInstallSnackbar();
                }
            }
        });
    }

    private void bindViews() {
        toolbar = findViewById(R.id.tool_bar);
        swipeRefresh = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        rootLayout = findViewById(R.id.root);
        // Two columns, scrolling vertically; items keep their own heights, set in
        // onBindViewHolder.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // onLoadMore ignores its own page argument and relies on the page field, which onResponse
        // advances.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int totalItemsCount, int page, RecyclerView view) {
                loadStatuses();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        preview = findViewById(R.id.item_preview);
        titleText = findViewById(R.id.item_title);
        subtitleText = findViewById(R.id.item_subtitle);
        actionButton = findViewById(R.id.item_action_btn);

    }

    private void loadStatuses() {
        // Posts the request to the UI thread, so apiClient.request runs there whichever thread
        // called this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> paramsMap = new HashMap<>();
                // The current page is sent as a string, e.g. page 2 becomes "2". The value starts
                // at 0 and is increased in onResponse.
                paramsMap.put("page", String.valueOf(page));
                // The tag "get_status_all" is what onResponse matches to treat the reply as a page
                // of statuses.
                apiClient.request(ApiEndpoints.GET_STATUS_ALL, "get_status_all", paramsMap, true);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up arrow acts like the back button; super is still called afterwards.
            getOnBackPressedDispatcher().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onMediaSaved(final String path, String operation, Uri uri) {
        // Only the "download" and "share" operations are handled; any other value does nothing.
        switch (operation) {
            case "download":
                // The download report is sent from the calling thread, while the toast is posted
                // to the UI thread.
                recordDownload();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(StatusActivity.this, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case "share":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareStatusFile(path);
                    }
                });
                break;
        }
    }

    private void recordDownload() {
        HashMap<String, String> statusMap = new HashMap<>();
        // The id comes from the item last opened in the viewer, so position must still be a valid
        // index into statuses.
        statusMap.put("status_wall_id", statuses.get(position).getId());
        apiClient.request(ApiEndpoints.STATUS_DOWNLOAD, "status_download", statusMap, false);
    }

    private void shareStatusFile(String path) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // A wildcard MIME type lets any app that accepts shared content appear in the chooser.
        sendIntent.setType("*/*");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Let me Recommend you this application " + getResources().getString(R.string.app_name) + " for more Status like this: http://play.google.com/store/apps/details?id=" + getPackageName());
        // The FileProvider authority used here is the package name; the file comes from
        // FileStorage.getShareableFile with path given as both its name and path arguments.
        sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName(), FileStorage.getShareableFile(this, String.valueOf(path), path)));
        startActivity(Intent.createChooser(sendIntent, "Share Using.."));
    }

    @Override
    public void onRefresh() {
        // Clear the list, reset page to 0 and reset the scroll listener so load-more can fire
        // again from the top, then notify and request the first page again.
        statuses.clear();
        page = 0;
        scrollListener.resetState();
        adapter.notifyDataSetChanged();
        loadStatuses();
    }

    private void showInstallSnackbar() {
        // Indefinite, so it stays until dismissed; tapping Install calls completeUpdate, which
        // installs the downloaded update and restarts the app.
        Snackbar snackbar = Snackbar.make(rootLayout, "New app is ready!", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Install", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (updateManager != null) {
                    updateManager.completeUpdate();
                }
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.color30));
        snackbar.show();
    }

    /**
     * Built anew on each bind; keeps the adapter, holder and list so the ad callback can build the
     * viewer's bundle after the ad.
     */
    class StatusItemClickListener implements View.OnClickListener{

        private final StatusAdapter adapter;
        private final StatusViewHolder holder;
        private final ArrayList list;

        StatusItemClickListener(StatusAdapter adapter, StatusViewHolder holder,ArrayList list) {

            this.adapter = adapter;
            this.holder = holder;
            this.list = list;
        }
        @Override
        public void onClick(View view) {
            // The callback is set before the ad is requested; StatusFullLauncher opens the viewer
            // from both onAdClosed and onAdFailed.
            AdManager.setAdCallback(new StatusFullLauncher(this));
            AdManager.showInterstitial((Activity) appContext,AdPlacement.VIDEO_STATUS_THUMB_CLICK,AppConfig.ads_interval,AppConfig.is_interstitial_Unity);
        }
    }

    class StatusFullLauncher implements AdCallback {
        private final StatusItemClickListener listener;


        StatusFullLauncher(StatusItemClickListener listener) {

            this.listener = listener;
        }
        @Override
        public void onAdClosed() {
            // Position is read from the holder when the ad ends, not when it was bound, so it
            // matches the row's current place in the list.
            position = listener.holder.getAdapterPosition();
            Bundle bundle = new Bundle();
            // The whole list, the tapped index and the current page are passed so the viewer can
            // keep paging; its result brings back the items it loaded.
            bundle.putSerializable("list",listener.list);
            bundle.putInt("pos",listener.holder.getAdapterPosition());
            bundle.putInt("page",page);
            bundle.putString("title","Images");
            // response is assigned in onResponse before any items are added to statuses, so it is
            // non-null by the time an item can be tapped.
            bundle.putString("path",response.getData().getImagePath());
            bundle.putString("videoPath",response.getData().getVideoPath());
            bundle.putString("videoThumbPath",response.getData().getVideoThumbPath());
            Intent intent = new Intent(listener.adapter.activity,StatusFullActivity.class);
            intent.putExtra(IntentUtils.EXTRA_BUNDLE,bundle);
            viewerLauncher.launchViewer(intent);
        }

        @Override
        public void onAdFailed(int position) {
            // Same bundle as in onAdClosed; the parameter named position hides the field, so the
            // field is written through StatusActivity.this.
            StatusActivity.this.position = listener.holder.getAdapterPosition();
            Bundle bundle = new Bundle();
            bundle.putSerializable("list",listener.list);
            bundle.putInt("pos",listener.holder.getAdapterPosition());
            bundle.putInt("page",page);
            bundle.putString("title","Images");
            bundle.putString("path",response.getData().getImagePath());
            bundle.putString("videoPath",response.getData().getVideoPath());
            bundle.putString("videoThumbPath",response.getData().getVideoThumbPath());
            Intent intent = new Intent(listener.adapter.activity,StatusFullActivity.class);
            intent.putExtra(IntentUtils.EXTRA_BUNDLE,bundle);
            viewerLauncher.launchViewer(intent);
        }
    }

    /**
     * Static, so it holds only the row views and no reference to the activity.
     */
    static class StatusViewHolder extends RecyclerView.ViewHolder {
        private final ImageView playIcon;
        DynamicHeightImageView image;
        RelativeLayout container;

        StatusViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_img);
            container = itemView.findViewById(R.id.item_container);
            playIcon = itemView.findViewById(R.id.play_icon);

        }
    }

   class StatusAdapter extends FilterableAdapter<StatusItem,StatusViewHolder> {

       private final StatusActivity activity;


       StatusAdapter(StatusActivity activity, ArrayList items) {
            super(items);

            this.activity = activity;
        }

        @Override
       public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
           // Each row is inflated from content_status_item without attaching it to the parent, as
           // RecyclerView requires.
           return new StatusViewHolder(LayoutInflater.from(activity).inflate(R.layout.content_status_item, parent, false));
        }

       @Override
       public void onBindViewHolder(StatusViewHolder holder, int position, ArrayList<StatusItem> list) {
           // Sizes are stored as width and height joined by an upper-case X, e.g. "720X1280" gives
           // ratio 1280/720 ≈ 1.78; with a layout width of 300 the height becomes 533.
           StatusItem status = list.get(holder.getAdapterPosition());
            String path = response.getData().getImagePath();
            String videoThumbPath = response.getData().getVideoThumbPath();
            // The type "Image" selects the image URL and hides the play icon; any other type is
            // shown as a video thumbnail with the play icon.
            if(statuses.get(holder.getAdapterPosition()).getType().equals("Image")){
                String[] arr = status.getImageSize().split("X");
                int width = Integer.parseInt(arr[0]);
                int height = Integer.parseInt(arr[1]);
                float ratio = (float) height/width;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.image.getLayoutParams();
                lp.height = (int) (lp.width * ratio);
                holder.image.setLayoutParams(lp);
                // The ratio is also given to the custom image view in addition to the explicit
                // height set above.
                holder.image.setRatio(ratio);
                holder.playIcon.setVisibility(View.GONE);
                holder.image.setImageURI(path+status.getImageUrl());
            }else{
                String[] arr = status.getVideoThumbSize().split("X");
                int width = Integer.parseInt(arr[0]);
                int height = Integer.parseInt(arr[1]);
                float ratio = (float) height/width;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.image.getLayoutParams();
                lp.height = (int) (lp.width * ratio);
                holder.image.setLayoutParams(lp);
                holder.image.setRatio(ratio);
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.image.setImageURI(videoThumbPath+status.getThumbUrl());
            }
            // A new listener is set on each bind so it captures the current holder and list.
            holder.container.setOnClickListener(new StatusItemClickListener(this,holder,list));
       }

       class StatusAdapterFilter extends Filter {

           private final StatusAdapter adapter;

           StatusAdapterFilter(StatusAdapter adapter) {
               super();
               this.adapter = adapter;
           }

           @Override
           protected FilterResults performFiltering(CharSequence constraint) {
               return null;
           }

           @Override
           protected void publishResults(CharSequence constraint, FilterResults results) {

           }
       }

   @Override
   public Filter getFilter() {
   return new StatusAdapterFilter(this);
        }
    }


    class ViewerLauncher implements DefaultLifecycleObserver {
        private final ActivityResultRegistry registry;
        private ActivityResultLauncher<Intent> launcher;

        ViewerLauncher(ActivityResultRegistry registry) {
            this.registry = registry;
        }

        @Override
        public void onCreate(@NonNull LifecycleOwner owner) {
            // Registered with the lifecycle owner, so the launcher is removed automatically when
            // the activity is destroyed.
            launcher = StatusActivity.this.getActivityResultRegistry().register("Sign", owner, new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                        // Appends the items loaded in the full-screen viewer and scrolls back to the viewed one.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent intent = result.getData();
                            int pos = intent.getIntExtra("pos",0);
                            ArrayList list = (ArrayList) intent.getSerializableExtra("list");
                            statuses.addAll(list);
                            page = intent.getIntExtra("page",page);
                            // After addAll the first new index is the new count minus the added
                            // size, e.g. 20 existing plus 10 returned inserts 10 rows starting at
                            // 20.
                            adapter.notifyItemRangeInserted(adapter.getItemCount() - list.size(), list.size());
                            recyclerView.scrollToPosition(pos);

                        }
                }
            });
        }

        public void launchViewer(Intent intent) {
            launcher.launch(intent);
        }
    }

    @Override
    public void onResponse(Object tag, JSONObject jsonObject) {
        // Other tags, such as the status_download report, are ignored here.
        if(tag.equals("get_status_all")) {
            try {

                if (jsonObject.getBoolean("success")) {
                    // page advances only on a successful reply, so after a failure the next load
                    // asks for the same page again.
                    page++;
                    // Stops the pull-to-refresh spinner once a page has arrived.
                    swipeRefresh.setRefreshing(false);
                    Gson gson = new Gson();
                    // The whole reply is parsed again with Gson into StatusResponse, replacing the
                    // previous page's base paths.
                    response = gson.fromJson(jsonObject.toString(), StatusResponse.class);
                    statuses.addAll(response.getData().getStatuses());
                     // Same range arithmetic as the viewer result: the rows just added start at
                     // the old item count.
                     adapter.notifyItemRangeInserted(adapter.getItemCount() - response.getData().getStatuses().size(), response.getData().getStatuses().size());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(Object tag, Throwable throwable) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // AdManager's active flag follows whether this screen is in the foreground.
        AdManager.setActive(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.setActive(true);
    }

    @Override
    protected void onDestroy() {
        // Only set when the update check ran; the listener is removed so it is not called after
        // the activity is gone.
        if (updateManager != null) {
            updateManager.unregisterListener(installListener);
        }
        super.onDestroy();
    }
}
