/*
 * Shows a fixed list of eight languages and stores the chosen code as the app language. Tapping a
 * row records its code in selectedLanguage and redraws every row, so only that row takes the
 * highlight colors. Done with no choice shows a toast. Otherwise Done saves the code in
 * UserSession, applies it through LocaleHelper, opens HomeActivity and closes this screen.
 */
package com.evvovik.statusaver.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.evvovik.statusaver.R;

import java.util.ArrayList;

import adapter.FilterableAdapter;
import model.LanguageOption;
import session.UserSession;
import helpers.LocaleHelper;

/**
 * Activity for selecting preferred language.
 * <ul>
 *   <li>Displays list of supported languages</li>
 *   <li>Handles language selection</li>
 *   <li>Updates app locale</li>
 * </ul>
 */
public class AddLanguageActivity extends AppCompatActivity {

    private RecyclerView recyclerView;

    private FilterableAdapter<LanguageOption, LanguageViewHolder> adapter;

    private MaterialButton doneButton;

    private Toolbar toolbar;
    ArrayList<Integer> languageIds = new ArrayList<>();

    /**
     * Each entry pairs a display name, written in its own script, with a language code. The list
     * is filled in onCreate before the adapter is built over it.
     */
    ArrayList<LanguageOption> languages = new ArrayList<>();

    /**
     * An empty string means nothing is chosen yet. The done button checks this, and every bind
     * compares the row's code against it.
     */
    private String selectedLanguage = "";

    // ------------------ LIFECYCLE ------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        initViews();

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            // Up and home are turned off, so this toolbar shows only the title.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle("Preferred Your Language");
        }

        getOnBackPressedDispatcher().addCallback(
                this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        // Back closes the screen without saving any language.
                        finish();
                    }
                }
        );

        // Insertion order is the order shown on screen.
        languages.add(new LanguageOption("English", "en"));
        languages.add(new LanguageOption("हिंदी", "hi"));
        languages.add(new LanguageOption("ગુજરાતી", "gu"));
        languages.add(new LanguageOption("தமிழ்", "ta"));
        languages.add(new LanguageOption("عربي", "ar"));
        languages.add(new LanguageOption("اردو", "ur"));
        languages.add(new LanguageOption("bahasa Indonesia", "id"));

        languages.add(new LanguageOption("Français", "fr"));

        // Must run after the list is filled, because the adapter is built over that list.
        setupLanguageList();
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is saved and the screen stays open until a row has been tapped.
                if (selectedLanguage.isEmpty()){
                    Toast.makeText(AddLanguageActivity.this, "Select your Language", Toast.LENGTH_SHORT).show();
                }else {
                    // The code is saved first and then read back from UserSession, so the locale
                    // applied is the stored value.
                    UserSession.setLanguage(selectedLanguage);
                    LocaleHelper.setLocale(AddLanguageActivity.this,UserSession.getLanguage());

                    // HomeActivity is started and this screen finished, so back from home does not
                    // return here.
                    Intent data = new Intent(AddLanguageActivity.this, HomeActivity.class);
                    startActivity(data);
                    finish();

                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(
            MenuItem item
    ) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recyclerView);
        doneButton = findViewById(R.id.doneButton);

        recyclerView.setLayoutManager(
                        new LinearLayoutManager(this));
    }


    @SuppressLint("NotifyDataSetChanged")
    private void setupLanguageList() {
        adapter = new FilterableAdapter<LanguageOption, LanguageViewHolder>(
                        languages) {

                    @Override
                    public LanguageViewHolder onCreateViewHolder(
                            ViewGroup parent,
                            int
                                    viewType
                    ) {
                        View
                                view =
                                LayoutInflater.from(
                                                AddLanguageActivity.this)
                                        .inflate(
                                                R.layout.item_category,
                                                parent,
                                                false);

                        return new LanguageViewHolder(
                                view);
                    }

                    @Override
                    public void onBindViewHolder(
                            LanguageViewHolder holder,
                            int position, ArrayList<LanguageOption> filteredLanguageList) {
                        LanguageOption
                                language =
                                filteredLanguageList.get(holder.getBindingAdapterPosition());

                        holder.nameText.setText(
                                language.getName());

                        // The selected row gets accent text on a divider-colored bar. Every other
                        // row gets primary text on an accent bar.
                        if (language.getCode().equals(selectedLanguage)) {
                            holder.nameText.setTextColor(getResources().getColor(R.color.accent));
                            holder.colorBar.setBackgroundColor(getResources().getColor(R.color.divider));
                        } else {
                            holder.nameText.setTextColor(getResources().getColor(R.color.textPrimary));
                            holder.colorBar.setBackgroundColor(getResources().getColor(R.color.accent));
                        }

                        holder.itemView.setOnClickListener(
                                v -> {
                                    // notifyDataSetChanged rebinds every row, so the previously
                                    // chosen row loses its highlight as the new one gains it.
                                    selectedLanguage = language.getCode();
                                    notifyDataSetChanged();
                                });
                    }


                    @Override
                    public Filter getFilter() {
                        return null;
                    }


                };

        recyclerView.setAdapter(adapter);
    }

    /**
     * Holds the row's name text and the colorBar layout whose background binding recolors.
     */
    static class LanguageViewHolder
            extends RecyclerView.ViewHolder {

        TextView
                nameText;
        LinearLayout colorBar;

        LanguageViewHolder(
                View itemView
        ) {
            super(
                    itemView);

            nameText =
                    itemView.findViewById(
                            R.id.nameText);

            colorBar =
                    itemView.findViewById(
                            R.id.colorBar);
        }
    }
}
