/*
 * Shows one user's video statuses in a three-column staggered grid, fetched a page at a time. The
 * first load runs from onCreate and each further one from the scroll listener. ApiClient then
 * calls onResponse, which appends the page to videos and advances page. Tapping an item hands
 * videos, the position and the current page to VideoStatusFullActivity.
 */
package com.evvovik.statusaver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.evvovik.statusaver.R;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import api.ApiCallback;
import api.ApiClient;
import api.ApiEndpoints;
import common.IntentUtils;
import entity.Language;
import entity.LanguageResponse;
import utils.EndlessScrollListener;

/**
 * The profile of the poster of the "model" post: their video statuses, paged from the by-user
 * endpoint. A tap opens them in VideoStatusFullActivity, which goes on paging the same list.
 */
public class MyProfileActivity extends AppCompatActivity implements ApiCallback {
    /**
     * The single list the grid shows and the viewer receives; pages are only ever appended to it.
     */
    private final ArrayList<Language> videos = new ArrayList<>();
    private RecyclerView.Adapter<CategoryActivity.VideoViewHolder> adapter;
    private ApiClient apiClient;
    private String userId;
    /** Next page to fetch; it advances after a non-empty page. */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        // The intent must carry the "model" parcelable; only its user id and username are used.
        Language model = getIntent().getParcelableExtra("model");
        userId = String.valueOf(model.getUserId());
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(model.getUsername());
        // Pull to refresh is turned off, so the list only grows by scrolling.
        findViewById(R.id.swipeRefreshLayout).setEnabled(false);
        RecyclerView list = findViewById(R.id.recyclerView);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);
        list.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int next, int totalItemsCount, RecyclerView view) {
                // The listener's page count is ignored; the page field decides what is requested.
                load();
            }
        });
        adapter = new RecyclerView.Adapter<CategoryActivity.VideoViewHolder>() {
            @NonNull
            @Override
            public CategoryActivity.VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new CategoryActivity.VideoViewHolder(LayoutInflater.from(MyProfileActivity.this)
                        .inflate(R.layout.item_more_video, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull CategoryActivity.VideoViewHolder holder, int position) {
                Language video = videos.get(position);
                // Uses height over width when the height is known and the width is non-zero,
                // otherwise 1.5; for example, 1280 by 720 gives about 1.78.
                holder.thumbnail.setRatio(video.getHeight() != null && video.getWidth() != 0
                        ? (float) video.getHeight() / video.getWidth() : 1.5f);
                holder.thumbnail.setImageURI(video.getThumbnailUrl());
                holder.titleText.setText(video.getCaption());
                // The position is read at click time, so it is the item's current position rather
                // than one captured at binding.
                holder.itemView.setOnClickListener(v -> open(holder.getBindingAdapterPosition()));
            }

            @Override
            public int getItemCount() {
                return videos.size();
            }
        };
        list.setAdapter(adapter);
        apiClient = new ApiClient(this, this);
        apiClient.addHeader("Api-Key", "YOUR_API_KEY");
        load();
    }

    private void load() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("page_number", String.valueOf(page));
        // The last argument is true only while nothing has loaded yet, so it tells the first
        // request apart from later pages.
        apiClient.request(ApiEndpoints.PROFILE, "profile", params, videos.isEmpty());
    }

    /** Hands the viewer the list, the tapped position, the next page and the profile's user. */
    private void open(int position) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("list", videos);
        bundle.putInt("pos", position);
        // Page is the next page not yet fetched, so the viewer can continue from there.
        bundle.putInt("page", page);
        bundle.putString("api", ApiEndpoints.PROFILE);
        // The user id travels under the "category_id" key, alongside the PROFILE endpoint in
        // "api".
        bundle.putString("category_id", userId);
        startActivity(new Intent(this, VideoStatusFullActivity.class).putExtra(IntentUtils.EXTRA_BUNDLE, bundle));
    }

    @Override
    public void onResponse(Object tag, JSONObject json) {
        // The whole response is parsed as a LanguageResponse, and its data list is taken.
        List<Language> items = new Gson().fromJson(json.toString(), LanguageResponse.class).getData();
        int start = videos.size();
        videos.addAll(items);
        // Only the new range is announced. For example, 20 items plus a page of 10 inserts
        // positions 20 to 29.
        adapter.notifyItemRangeInserted(start, items.size());
        // An empty page leaves page unchanged, so any later load asks for the same page again.
        if (!items.isEmpty()) {
            page++;
        }
    }

    @Override
    public void onError(Object tag, Throwable t) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen; the event still goes on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
