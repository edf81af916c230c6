/*
 * Lets the user pick hashtags from a list loaded from the server and returns the picks to the
 * calling screen as a string list. onCreate wires the views and adapter, then requests the list
 * under the tag "category_api". onResponse appends each loaded item to both allTags, the full set,
 * and filteredTags, the set on screen. Search text runs the adapter's filter over allTags and
 * rewrites filteredTags. Tapping a row adds a chip and records the name without '#' in
 * selectedTags, and a chip's close icon removes both. Done returns selectedTags under "hashtags"
 * only when at least one tag was picked.
 */
package com.evvovik.statusaver.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.Gson;
import com.evvovik.statusaver.R;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import adapter.FilterableAdapter;
import entity.Language;
import entity.LanguageResponse;
import api.ApiCallback;
import api.ApiClient;
import api.ApiEndpoints;

/**
 * Activity for selecting hashtags.
 * <ul>
 *   <li>Fetches available hashtags from server</li>
 *   <li>Allows search of hashtags</li>
 *   <li>Displays selected hashtags as chips</li>
 *   <li>Supports multiple hashtag selection</li>
 * </ul>
 */
public class AddHashTagActivity extends AppCompatActivity
        implements ApiCallback {

    private RecyclerView recyclerView;

    /**
     * Built in setupAdapter over filteredTags. Its filter reads allTags and rewrites filteredTags,
     * so outside a search both lists hold the same loaded items in the same order.
     */
    private FilterableAdapter<Language, TagViewHolder> adapter;

    private Toolbar toolbar;

    private MaterialButton doneButton;

    /**
     * Assigned only in onCreateOptionsMenu, so it stays null until the menu is created. The back
     * handler and every row tap call methods on it.
     */
    private SearchView searchView;

    /**
     * Created in onCreate. Its requests carry the tag "category_api", which onResponse checks
     * before touching the lists.
     */
    private ApiClient apiClient;

    /**
     * One chip per selected tag. Any row tap makes the group visible, and it is hidden again when
     * the last chip is closed.
     */
    private ChipGroup chipGroup;

    private SwipeRefreshLayout swipeRefreshLayout;

    // ------------------ DATA ------------------
    private final ArrayList<Language> allTags = new ArrayList<>();

    /**
     * The list handed to the adapter's constructor. publishResults clears and refills this same
     * object instead of swapping in a new list.
     */
    private final ArrayList<Language> filteredTags = new ArrayList<>();

    /**
     * Selected names with every '#' removed, in tap order. The contains check before adding keeps
     * each name at most once. This list becomes the "hashtags" extra.
     */
    private final ArrayList<String> selectedTags = new ArrayList<>();

    // ------------------ LIFECYCLE ------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hashtag);

        // initViews assigns toolbar and chipGroup, so it must run before setSupportActionBar and
        // before chipGroup is cleared below.
        initViews();

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            // The up arrow shown here reaches onOptionsItemSelected as android.R.id.home, which
            // closes the screen without a result.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle("Add Hashtag");
        }

        // The header is added before the first request below is sent.
        apiClient = new ApiClient(this, this);
        apiClient.addHeader("Api-Key",
                        "YOUR_API_KEY");

        getOnBackPressedDispatcher().addCallback(
                this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        // While isIconified() returns false, a back press only collapses the search view.
                        // Only otherwise does back close the screen.
                        if (!searchView.isIconified()) {
                            // collapse searchview
                            searchView.setIconified(true);
                            return;
                        }

                        finish();
                    }
                }
        );

        // clear any old views
        chipGroup.removeAllViews();

        // The adapter must exist before the request, because onResponse notifies it. The refresh
        // listener set in initViews also uses it, though only once a swipe happens.
        setupAdapter();

        // Loads the full tag list once on create. The reply arrives in onResponse or onError with
        // the tag "category_api".
        apiClient.request(ApiEndpoints.CATEGORY_LIST,
                        "category_api",
                        true);


        doneButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // With nothing picked, setResult is never called, so the caller
                                // gets RESULT_CANCELED and no extras.
                                if (!selectedTags.isEmpty()) {
                                    // user has selected tags
                                    Intent data = new Intent();
                                    data.putStringArrayListExtra("hashtags",
                                                    selectedTags);
                                    // setResult runs before finish so the data goes back with this
                                    // screen's result.
                                    setResult(RESULT_OK, data);
                                }
                                finish();
                            }
                        });
    }


    /**
     * Loading state is not shown here. The only progress indicator is the swipe spinner, which
     * onResponse and onError stop.
     */
    @Override
    public void onLoadingChanged(
            boolean isLoading
    ) {

    }

    /**
     * Any failed request stops the spinner and shows a toast. Both lists stay as they were, so
     * after a failed refresh the screen stays empty.
     */
    @Override
    public void onError(
            Object tag,
            Throwable t
    ) {
        swipeRefreshLayout.setRefreshing(false);
        Toast.makeText(this, "Load failed", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onResponse(
            Object tag,
                    JSONObject
                            json) {
        try {
            // Only a "category_api" response whose success flag is true changes the lists. Other
            // tags, or a false flag, leave both lists as they are.
            if (tag.equals("category_api")) {
                swipeRefreshLayout.setRefreshing(false);
                if (json.getBoolean("success")) {
                    // Gson maps the whole reply onto LanguageResponse. The same items are appended
                    // to both lists, so clearing a search later shows every loaded item.
                    LanguageResponse languageResponse = new Gson().fromJson(json.toString(), LanguageResponse.class);
                    filteredTags.addAll(languageResponse.getItems());
                    allTags.addAll(languageResponse.getItems());
                    // The start index is the count after appending minus the batch size. For
                    // example, if getItemCount reports 15 after a 5-item batch, rows 10 to 14 are
                    // announced as inserted.
                    adapter.notifyItemRangeInserted(adapter.getItemCount() - languageResponse.getItems().size(), languageResponse.getItems().size());

                }

            }
        } catch (JSONException e) {
            // getBoolean throws when "success" is missing or is not a boolean. By then the spinner
            // has already been stopped, and both lists are unchanged.
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.omni_search, menu);
        MenuItem searchItem = menu.findItem(R.id.searchMenu);

        // getActionView returns the menu item's action view. The cast requires the omni_search
        // menu to declare an appcompat SearchView for searchMenu.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setOnQueryTextListener(
                        new SearchView.OnQueryTextListener() {
                            @Override
                            public boolean onQueryTextSubmit(String query) {
                                // Only focus is dropped, which hides the keyboard. Returning false
                                // keeps the default submit handling, because filtering already
                                // runs on every text change.
                                searchView.clearFocus();

                                return false;
                            }

                            @Override
                            public boolean onQueryTextChange(String newText) {
                                // Filter.filter runs performFiltering on a worker thread and then
                                // publishResults on the main thread, so fast typing can queue
                                // several passes.
                                adapter.getFilter().filter(newText);

                                return false;
                            }
                        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(
            MenuItem item
    ) {

        int id = item.getItemId();

        // The up arrow closes the screen without setting a result, the same as back.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recyclerView);
        chipGroup = findViewById(R.id.chipGroup);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        doneButton = findViewById(R.id.doneButton);

        // A single vertical column of tag rows.
        recyclerView.setLayoutManager(
                        new LinearLayoutManager(this));

        // Refresh empties both lists and notifies before re-requesting. Without this, onResponse
        // would append a second copy of every tag.
        swipeRefreshLayout.setOnRefreshListener(
                        new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                // clear existing
                                filteredTags.clear();
                                allTags.clear();
                                // Uses the adapter from setupAdapter. A swipe can only happen
                                // after onCreate has finished, so the adapter is set by then.
                                adapter.notifyDataSetChanged();

                                // reload from server
                                apiClient.request(ApiEndpoints.CATEGORY_LIST,
                                                "category_api",
                                                false);
                            }
                        });
    }

    // ------------------ ADAPTER ------------------

    /**
     * Configures hashtag list adapter with:
     * <ul>
     *   <li>Filter support for searching</li>
     *   <li>Chip group for selected tags</li>
     *   <li>Tag removal functionality</li>
     *   <li>Tracking of selected tag names</li>
     * </ul>
     */
    private void setupAdapter() {
        // The adapter is given filteredTags. The overrides below bind rows, build chips on tap,
        // and supply a filter over allTags.
        adapter = new FilterableAdapter<Language, TagViewHolder>(
                        filteredTags) {

                    @Override
                    public TagViewHolder onCreateViewHolder(
                            ViewGroup parent,
                            int
                                    viewType
                    ) {

                        View view =
                                LayoutInflater.from(
                                                AddHashTagActivity.this)
                                        .inflate(
                                                R.layout.item_category,
                                                parent,
                                                false);

                        return new TagViewHolder(
                                view);
                    }

                    @Override
                    public void onBindViewHolder(
                            TagViewHolder holder,
                            int position, ArrayList<Language> filteredList) {

                        // Reads by getBindingAdapterPosition, the holder's current index in the
                        // adapter, rather than the position argument.
                        Language
                                tag =
                                filteredList.get(holder.getBindingAdapterPosition());

                        holder.nameText.setText(
                                tag.getName());

                        // A fresh listener is attached on each bind, so it captures the tag shown
                        // in this row at bind time.
                        holder.itemView.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        chipGroup.setVisibility(View.VISIBLE);
                                        // Names are compared with every '#' removed. For example,
                                        // "#news" and "news" count as one tag, so a second tap
                                        // only re-shows the group and adds nothing.
                                        if (!selectedTags.contains(tag.getName().replaceAll("#", ""))) {
                                            // Inflated without a parent. If the layout's root is
                                            // not a Chip, the tap adds no chip and records no
                                            // selection.
                                            final View chipItem = LayoutInflater.from(AddHashTagActivity.this).inflate(R.layout.layout_chip_category, null);
                                            if (chipItem instanceof Chip) {
                                                // Both the chip's id and its tag are the row's
                                                // adapter position at tap time, which changes as the
                                                // search filter changes.
                                                chipItem.setId(holder.getBindingAdapterPosition());
                                                final Chip chip = (Chip) chipItem;
                                                // The text is always one '#' followed by the
                                                // stripped name. For example, "##travel" shows as
                                                // "#travel".
                                                chip.setText(MessageFormat.format("#{0}", tag.getName().replaceAll("#", "")));
                                                chipItem.setTag(holder.getBindingAdapterPosition());
                                                chip.setEnsureMinTouchTargetSize(false);
                                                chip.setChipStartPadding(5.0f);
                                                chip.setChipEndPadding(5.0f);
                                                // TextView height limits are in pixels, so the chip
                                                // is pinned at 20 px regardless of screen density.
                                                chip.setMaxHeight(20);
                                                chip.setMinHeight(20);
                                                chip.setChipIconVisible(false);
                                                chip.setCloseIconVisible(true);
                                                chip.setCheckable(false);
                                                chip.setClickable(true);
                                                chip.setCloseIconResource(R.drawable.ic_close);
                                                // Closing removes this chip view and the same
                                                // stripped name. The group is hidden once no
                                                // selection remains.
                                                chip.setOnCloseIconClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        chipGroup.removeView(chipItem);
                                                        selectedTags.remove(tag.getName().replaceAll("#", ""));
                                                        if (selectedTags.isEmpty()) {
                                                            chipGroup.setVisibility(View.GONE);
                                                        }
                                                    }
                                                });
                                                chipGroup.addView(chipItem);
                                                selectedTags.add(tag.getName().replaceAll("#", ""));
                                                // Setting an empty query fires onQueryTextChange
                                                // with "", which filters back to every loaded tag
                                                // without submitting.
                                                searchView.setQuery("", false);

                                            }
                                        }

                                    }
                                });
                    }


                    // A new Filter is built on each call. performFiltering reads allTags off the
                    // main thread, and publishResults writes filteredTags on it.
                    @Override
                    public Filter getFilter() {
                        return new Filter() {

                            @Override
                            protected FilterResults performFiltering(
                                    CharSequence constraint) {

                                ArrayList<Language> filtered = new ArrayList<>();

                                // A null or empty query returns a copy of every loaded tag.
                                if (constraint == null || constraint.length() == 0) {
                                    filtered.addAll(allTags);
                                } else {
                                    // Matching is a case-insensitive substring test on the trimmed
                                    // query. For example, " Trav " matches "travel" and "#Travel".
                                    String filterPattern = constraint.toString().toLowerCase().trim();

                                    for (Language tag : allTags) {
                                        if (tag.getName().toLowerCase().contains(filterPattern)) {
                                            filtered.add(tag);
                                        }
                                    }
                                    // When nothing matches, one new Language named with the
                                    // trimmed, lowercased query is shown. For example, "MyTrip"
                                    // shows a "mytrip" row that can be tapped to add it as a tag.
                                    if (filtered.isEmpty()) {
                                        Language tag = new Language();
                                        tag.setName(filterPattern);
                                        filtered.add(tag);
                                    }
                                }

                                FilterResults results =
                                        new FilterResults();
                                results.values = filtered;
                                return results;
                            }

                            @SuppressLint("NotifyDataSetChanged")
                            @Override
                            protected void publishResults(
                                    CharSequence constraint,
                                    FilterResults results) {

                                // The list's contents are replaced in place, so the object given
                                // to the adapter constructor is the one rebuilt. A full notify
                                // follows because rows may have moved anywhere.
                                filteredTags.clear();
                                //noinspection unchecked
                                filteredTags.addAll(
                                        (java.util.List<Language>)
                                                results.values);


                                adapter.notifyDataSetChanged();
                            }
                        };
                    }


                };

        recyclerView.setAdapter(adapter);

    }

     /**
      * Caches the name view of an item_category row so that binding does not look it up again.
      */
     static class TagViewHolder
            extends RecyclerView.ViewHolder {

        TextView
                nameText;

        TagViewHolder(
                View itemView
        ) {
            super(
                    itemView);

            nameText =
                    itemView.findViewById(
                            R.id.nameText);
        }
    }
}
