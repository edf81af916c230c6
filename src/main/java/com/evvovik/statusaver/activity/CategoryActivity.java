/*
 * Shows a two-column staggered grid of category items loaded from the server one page at a time.
 * fetchCategoryPage sends the current pageNumber under the tag "category_more_api". onResponse
 * appends the page to items and advances pageNumber only when the page had items. The endless
 * scroll listener and pull-to-refresh both call fetchCategoryPage again. Tapping an item goes
 * through AdManager, and both ad outcomes open TagStatusActivity with that item. Report
 * submissions received as a ReportListener are posted with the current user's id.
 */
package com.evvovik.statusaver.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.evvovik.statusaver.R;
import com.evvovik.statusaver.common.DynamicHeightImageView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import listeners.AdCallback;
import listeners.ReportListener;
import entity.Language;
import entity.LanguageResponse;
import ads.AdManager;
import ads.AdPlacement;
import api.ApiCallback;
import api.ApiClient;
import api.ApiEndpoints;
import session.UserSession;
import utils.AppConfig;
import utils.EndlessScrollListener;
import adapter.FilterableAdapter;

/**
 * Activity displaying status items for a specific category.
 * <ul>
 *   <li>Shows paginated list of category items</li>
 *   <li>Supports endless scrolling</li>
 *   <li>Manages analytics events</li>
 * </ul>
 */
public class CategoryActivity extends AppCompatActivity implements ApiCallback, ReportListener {

    private RecyclerView recyclerView;
    /**
     * Kept as a field because the same manager is given both to the grid and to the endless scroll
     * listener.
     */
    private StaggeredGridLayoutManager staggeredLayoutManager;
    private EndlessScrollListener endlessScrollListener;
    private FilterableAdapter<Language, VideoViewHolder> adapter;
    private Toolbar toolbar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ApiClient apiClient;
    /**
     * Backing list of the adapter. It grows by one page per response and is emptied only by
     * refresh.
     */
    private ArrayList<Language> items = new ArrayList<>();
    private SignInObserver signInObserver;

    /**
     * The page requested next, starting at 1. It is reset to 1 on refresh and raised only after a
     * page that returned items.
     */
    private int pageNumber = 1;

    // ---------------- lifecycle ----------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        initViews();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.category_name));
        }
        // The observer receives the activity result registry at construction and is registered
        // with the lifecycle. Its launcher is created only later, in onCreate.
        signInObserver = new SignInObserver(getActivityResultRegistry());

        // register lifecycle observer
        getLifecycle().addObserver(signInObserver);
        // AdManager is set up here, before any thumbnail can be tapped, since a tap calls
        // setAdCallback and showAd.
        AdManager.init(this);

        // Replies come back to this activity, and onResponse and onError act only on the tag
        // "category_more_api".
        apiClient = new ApiClient(this, this);
        apiClient.addHeader("Api-Key", "YOUR_API_KEY");


        adapter = new FilterableAdapter<Language, VideoViewHolder>(
                items) {
            @Override
            public Filter getFilter() {
                return new Filter() {
                    @Override
                    protected FilterResults performFiltering(CharSequence constraint) {
                        return null;
                    }

                    @Override
                    protected void publishResults(CharSequence constraint, FilterResults results) {

                    }
                };
            }

            @Override
            public VideoViewHolder onCreateViewHolder(
                    ViewGroup parent,
                    int
                            viewType

            ) {

                View view =
                        LayoutInflater.from(CategoryActivity.this)
                                .inflate(
                                        R.layout.item_more_video,
                                        parent,
                                        false);

                return new VideoViewHolder(
                        view);
            }

            @Override
            public void onBindViewHolder(
                    VideoViewHolder holder,
                    int position, ArrayList<Language> filteredList) {

                Language
                        item =
                        filteredList.get(holder.getBindingAdapterPosition());

                // getting height
                int width = item.getWidth() != 0 ? item.getWidth() : 300;
                // Missing sizes fall back to 300 wide and 450 high. A width of 0 also becomes 300,
                // so the division below never divides by zero.
                int height = item.getHeight() != null ? item.getHeight() : 450;
                // Ratio is height over width. For example, 1080 by 1920 gives about 1.78, and 300
                // by 450 gives 1.5.
                float ratio = (float) height / width;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
                // The new height is the params' width times the ratio, truncated. For example,
                // width 300 and ratio 1.5 give 450.
                layoutParams.height = (int) (layoutParams.width * ratio);
                holder.thumbnail.setLayoutParams(layoutParams);
                holder.thumbnail.setRatio(ratio);

                // loading the thumbnail image
                Uri uri = Uri.parse(item.getThumbnailUrl());
                // Decoding is resized to 200 wide by the item's height, or 450 when the height is
                // unknown, so the full-size image is not decoded for a grid cell.
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(200, height))
                        .build();
                holder.thumbnail.setImageRequest(imageRequest);

                // The grid cell's title is the item's name.
                holder.titleText.setText(item.getName());


                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Whichever callback fires, the same TagStatusActivity opens with the
                        // tapped item as "model". The ad gate called next reports to it.
                        AdManager.setAdCallback(
                                        new AdCallback() {
                                            @Override
                                            public void onAdClosed() {
                                                Intent
                                                        data =
                                                        new Intent(CategoryActivity.this,
                                                                TagStatusActivity.class);
                                                data.putExtra("model", item);
                                                startActivity(data);
                                            }

                                            @Override
                                            public void onAdFailed(
                                                    int code
                                            ) {
                                                Intent
                                                        data =
                                                        new Intent(CategoryActivity.this,
                                                                TagStatusActivity.class);
                                                data.putExtra("model", item);
                                                startActivity(data);
                                            }
                                        });

                        AdManager.showAd(CategoryActivity.this,
                                        AdPlacement.VIDEO_STATUS_THUMB_CLICK,
                                        AppConfig.THUMB_CLICK_AD_START,
                                        AppConfig.THUMB_CLICK_AD_INTERVAL);
                    }
                });

            }


        };

        // The adapter is attached before the first page is requested, because onResponse notifies
        // it.
        recyclerView.setAdapter(adapter);
        // load first page

        fetchCategoryPage(true);
    }

    // ---------------- UI ----------------

    private void initViews() {

        toolbar = findViewById(R.id.toolbar);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        // Two vertical columns. Cells differ in height according to the ratio set in
        // onBindViewHolder.
        staggeredLayoutManager = new StaggeredGridLayoutManager(2,
                        StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredLayoutManager);
        // hooking up scroll listener to load more pages
        endlessScrollListener = new EndlessScrollListener(staggeredLayoutManager) {
            @Override
            public void onLoadMore(
                    int
                            page,
                    int
                            totalItemsCount,
                    RecyclerView
                            view) {
                // Requests whichever page onResponse last advanced pageNumber to, so a load-more
                // sent before the previous reply arrives asks for the same page again.
                fetchCategoryPage(false);
            }
        };
        recyclerView.addOnScrollListener(
                        endlessScrollListener);
        swipeRefreshLayout.setOnRefreshListener(
                        new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                // Resetting the page and clearing items before the request makes
                                // the first page replace the old grid instead of being appended
                                // after it.
                                pageNumber = 1;

                                // clear existing
                                items.clear();
                                adapter.notifyDataSetChanged();
                                // reload from the first page
                                fetchCategoryPage(false);
                            }


                        });
    }

    // ---------------- page logic ----------------


    private void fetchCategoryPage(
            boolean
                    initial
    ) {

        HashMap<String, String> params =
                new HashMap<>();
        // The page number is the only request parameter, sent as a decimal string. For example, 3
        // becomes "3".
        params.put("page_number", String.valueOf(pageNumber));

        // The boolean goes through as the request's last argument: true for the first load from
        // onCreate, false for scroll and refresh.
        apiClient.request(ApiEndpoints.CATEGORY_MORE,
                        "category_more_api",
                        params,
                        initial);
    }

    /* REPORT VIDEO */

    private void reportVideo(
            String text,
            String
                    videoId
    ) {

        HashMap<String, String> params =
                new HashMap<>();

        params.put("report_video_id",
                        videoId);

        params.put("report_text",
                        text);
        // The reporter is the user id held in UserSession when the report is sent.
        params.put("report_by_user_id",
                        UserSession.getUserId());


        apiClient.request(ApiEndpoints.VIDEO_STATUS_REPORT,
                        "video_status_report",
                        params,
                        true);
    }

    @Override
    public void onReportSubmitted(
            String reason,
            String itemId,
            Uri videoUri
    ) {
        // Only the reason and item id are passed on to the report request.
        reportVideo(reason,
                        itemId);
    }

    /**
     * Loading is not shown beyond the swipe spinner.
     */
    @Override
    public void onLoadingChanged(
            boolean isLoading
    ) {

    }

    @Override
    public void onError(
            Object tag,
            Throwable
                    t
    ) {
        // A failed page leaves pageNumber as it was; it only stops the refresh spinner.
        if (tag.equals(
                        "category_more_api")) {
            swipeRefreshLayout.setRefreshing(
                            false);
        }

    }

    @Override
    public void onResponse(
            Object tag,
                    JSONObject json
    ) {

        // Every "category_more_api" reply is parsed by Gson into LanguageResponse, and its items
        // are appended in order.
        if (tag.equals(
                        "category_more_api")) {
            swipeRefreshLayout.setRefreshing(
                            false);

            LanguageResponse
                    categoryResponse =
                    new Gson().fromJson(json.toString(),
                                    LanguageResponse.class);

            items.addAll(
                            categoryResponse.getItems());

            // The start index is the count after appending minus the page size. For example, if
            // getItemCount reports 20 after a 10-item page, rows 10 to 19 are announced as
            // inserted.
            adapter.notifyItemRangeInserted(
                            adapter.getItemCount() - categoryResponse.getItems().size(),
                            categoryResponse.getItems().size());

            // An empty page leaves pageNumber unchanged, so the next scroll or refresh requests
            // the same page.
            if (!categoryResponse.getItems().isEmpty()) {
                pageNumber++;
            }
        }

    }

    /* ===============================
       VIEW HOLDER
       =============================== */

     static class VideoViewHolder
            extends
            RecyclerView.ViewHolder {

        /**
         * Its height is set per item in onBindViewHolder from the item's height-to-width ratio.
         */
        DynamicHeightImageView
                thumbnail;

        TextView
                titleText;


        VideoViewHolder(
                View itemView
        ) {
            super(
                    itemView);

            thumbnail =
                    itemView.findViewById(
                            R.id.thumbnail);

            titleText =
                    itemView.findViewById(
                            R.id.titleText);

        }
    }

    @Override
    public boolean onOptionsItemSelected(
            MenuItem item
    ) {

        int id = item.getItemId();

        // The up arrow enabled in onCreate closes the screen.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Lifecycle observer that registers the "Sign" activity result launcher.
     */
    class SignInObserver implements DefaultLifecycleObserver {

        /**
         * The activity's registry, captured at construction so that it is already available when
         * the observer's onCreate runs.
         */
        private final ActivityResultRegistry registry;

        /**
         * Null until the observer's onCreate registers it.
         */
        private ActivityResultLauncher<Intent> signInLauncher;

        SignInObserver(ActivityResultRegistry registry) {
            this.registry = registry;
        }

        /**
         * Registering with a LifecycleOwner must happen before that owner reaches STARTED. This
         * callback runs as the activity is created, which meets that rule.
         */
        @Override
        public void onCreate(
                @NonNull LifecycleOwner owner
        ) {
            // Registered under the key "Sign" against the owner passed to onCreate. The result
            // callback only reads the result code.
            signInLauncher =
                    registry.register(
                                    "Sign",
                                    owner,
                                    new ActivityResultContracts.StartActivityForResult(),
                                    new ActivityResultCallback<ActivityResult>() {

                                        @Override
                                        public void onActivityResult(
                                                ActivityResult result
                                        ) {
                                            result.getResultCode();
                                        }


                                    });

        }

    }
}
