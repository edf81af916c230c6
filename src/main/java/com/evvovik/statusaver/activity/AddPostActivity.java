/*
 * Lets the user pick a video, add hashtags to a title and choose a language, then uploads them.
 * VideoThumbnailTask works on a worker thread: it resolves the picked video to a file, writes a
 * JPEG thumbnail and stores both through the static setters below, then the player is prepared on
 * the main thread. Linkify marks each hashtagPattern match in the title and, at submit, collects
 * the matched text into hashtags. Submit checks the thumbnail, then the hashtags, then the
 * language, and sends a multipart request; its reply resets the form and closes the screen.
 */
package com.evvovik.statusaver.activity;

import api.ApiCallback;
import api.ApiClient;
import api.ApiEndpoints;
import api.UploadPart;
import api.UploadPartsBuilder;
import session.UserSession;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.DefaultTimeBar;
import androidx.media3.ui.PlayerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import com.evvovik.statusaver.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import launcher.HashtagLauncher;
import entity.Language;
import entity.LanguageResponse;

/**
 * Screen for composing a post from one picked video, a title with hashtags and a language.
 * ApiClient replies arrive in onResponse, and the request tag ("language_api" or "add_post")
 * selects the branch.
 */
public class AddPostActivity extends AppCompatActivity implements ApiCallback {

    /**
     * Assigned near the end of onCreate; the pick-media click listener reads it only when clicked,
     * which is after onCreate has returned.
     */
    ActivityResultLauncher<PickVisualMediaRequest> mediaPicker;

    private HashtagLauncher hashtagLauncher;
    private Toolbar toolbar;
    private PlayerView playerView;
    private ExoPlayer player;
    private DefaultTimeBar timeBar;
    private ProgressBar progressBar;
    private ImageView thumbImage;
    private ChipGroup languageChipGroup;
    private LinearLayout hashtagLayout;
    private RelativeLayout pickMediaLayout;
    private RelativeLayout playerContainer;
    private ImageView removeButton;
    private TextInputEditText titleInput;
    private MaterialButton submitButton;
    private View playButton;

    /**
     * Rebuilt from the title text whenever Linkify collects tags, so each entry is the full
     * matched text with its leading '#', for example "#beach".
     */
    private ArrayList<String> hashtags = new ArrayList<>();

    /**
     * Thumbnail file and size, normally written by VideoThumbnailTask and read at submit; a null
     * thumbFile blocks submission.
     */
    private File thumbFile;
    private int thumbWidth;
    private int thumbHeight;
    private File videoFile;
    private Uri mediaUri;

    /**
     * Checked chip view ids, replaced on every check change; submit sends only the first.
     */
    private List<Integer> languageIds = new ArrayList<>();
    private ArrayList<Language> languages = new ArrayList<>();
    private ApiClient apiClient;

    /**
     * Matches '#' followed by one or more Arabic letters in the ء–ي range, ASCII letters, digits,
     * '_' or '-'. In "Trip #beach_day!" the match is "#beach_day" and the '!' ends it.
     */
    final Pattern hashtagPattern = Pattern.compile("#([ء-يA-Za-z0-9_-]+)");
    /**
     * Linkify puts this in front of each returned match, so "#sun" links to this prefix followed
     * by "#sun".
     */
    final String hashtagUrlPrefix = "content://com.hashtag.jojo/";

    // Accessors used by VideoThumbnailTask
    static void setThumbFile(AddPostActivity activity, File file) {
        activity.thumbFile = file;
    }

    static void setThumbHeight(AddPostActivity activity, int height) {
        activity.thumbHeight = height;
    }

    static void setThumbWidth(AddPostActivity activity, int width) {
        activity.thumbWidth = width;
    }

    static void setVideoFile(AddPostActivity activity, File file) {
        activity.videoFile = file;
    }

    /**
     * Called by VideoThumbnailTask through the main-looper Handler, so the player is built on the
     * main thread.
     */
    static void playVideo(AddPostActivity activity, Uri uri) {
        activity.preparePlayer(uri);
    }

    static File getThumbFile(AddPostActivity activity) {
        return activity.thumbFile;
    }

    static void setMediaUri(AddPostActivity activity, Uri uri) {
        activity.mediaUri = uri;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_post);

        // The callback branches on resultCode: 0 merges the returned hashtags into the title, and
        // 1 rebuilds the thumbnail and player from the current videoFile.
        hashtagLauncher = new HashtagLauncher("Hashtag", getSupportFragmentManager(), (data, resultCode) -> {
            if (resultCode == 0) {

                hashtags = data.getStringArrayListExtra("hashtags");

                if (hashtags != null && !hashtags.isEmpty()) {
                    // Appends the tags after the current title, for example "Trip" with
                    // ["beach","sun"] gives "Trip #beach #sun".
                    String formattedString = MessageFormat
                            .format(
                                    "{0} #{1}",
                                    Objects.requireNonNull(titleInput.getText()).toString(),
                                    String.join(" #", hashtags));
                    titleInput.setText(formattedString);
                }

                // After the merge, the list is emptied and refilled from the whole title, so it
                // holds every tag now in the text, each with its '#'.
                if (hashtags != null) {
                    hashtags.clear();

                    Linkify.addLinks(Objects.requireNonNull(titleInput.getText()), hashtagPattern, hashtagUrlPrefix, null, new Linkify.TransformFilter() {
                        @Override
                        public String transformUrl(Matcher matcher, String url) {
                            hashtags.add(url);
                            return matcher.group();
                        }
                    });
                }

            } else if (resultCode == 1) {
                // Nothing to rebuild until a video has been picked.
                if (videoFile == null) return;

                Bitmap thumb;

                // From API 29 the File and Size overload is used, which can throw IOException;
                // older releases use the path overload with the full-screen kind.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        // The thumbnail is requested within a 1024 by 1024 bound.
                        Size size = new Size(1024, 1024);
                        CancellationSignal signal = new CancellationSignal();
                        thumb = ThumbnailUtils.createVideoThumbnail(videoFile, size, signal);
                    } catch (IOException e) {
                        thumb = null;
                        Toast.makeText(AddPostActivity.this, "Video not found", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    thumb = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                }

                if (thumb != null) {

                    try {
                        // createTempFile adds its own random part to this timestamp prefix, so two
                        // thumbnails made in the same second still get different names.
                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        String imageFileName = "JPEG_" + timeStamp + "_";
                        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        thumbFile = File.createTempFile(
                                imageFileName,  /* prefix */
                                ".jpg",         /* suffix */
                                storageDir      /* directory */
                        );

                        thumbHeight = thumb.getHeight();
                        thumbWidth = thumb.getWidth();

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // The bitmap is encoded to JPEG at quality 80 in memory before it is
                        // written to the file.
                        thumb.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                        byte[] photoByte = baos.toByteArray();

                        FileOutputStream fos = null;
                        try {
                            // If the file cannot be opened or written, thumbFile is cleared, so
                            // submit reports that a video is missing.
                            fos = new FileOutputStream(thumbFile);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            thumbFile = null;
                        }

                        if (fos != null) {
                            try (FileOutputStream out = fos) {
                                out.write(photoByte);
                                out.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                                thumbFile = null;
                            }
                        }

                    } catch (IOException e) {
                        // A failure to create the temp file ends here with an unchecked exception.
                        throw new RuntimeException(e);
                    }

                    // The player starts once a bitmap exists, even if saving it failed; the file
                    // path is parsed as the player's URI.
                    preparePlayer(Uri.parse(videoFile.getAbsolutePath()));
                }
            }
        });

        // This activity is both the Context and the callback, so every reply comes back to
        // onResponse.
        apiClient = new ApiClient(this, this);
        apiClient.addHeader("Api-Key", "YOUR_API_KEY");

        bindViews();

        // Setup toolbar
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Handle back press
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                AddPostActivity.this.finish();
            }
        });


        // The launcher observes this activity's lifecycle, and it is registered here, during
        // onCreate.
        getLifecycle().addObserver(hashtagLauncher);

        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp, null);
        // SRC_ATOP tints the arrow's opaque pixels with the toolbar colour and leaves its
        // transparent pixels clear.
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.toolbarWhiteColor), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // Language chips come only from the "language_api" reply, added in onResponse.
        languageChipGroup.removeAllViews();

        // Starts the language load; the chips appear only after the reply reaches onResponse.
        apiClient.request(ApiEndpoints.LANGUAGES, "language_api", true);

        hashtagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hashtagLauncher.launch(new Intent(AddPostActivity.this, AddHashTagActivity.class));
            }
        });

        pickMediaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launch the system media picker.
                mediaPicker.launch(new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE)
                        .build());
            }
        });

        // Pauses playback, hides the player and resets the preview; clearing both files makes
        // submit ask for a video again.
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    player.setPlayWhenReady(false);
                }
                playerContainer.setVisibility(View.GONE);
                removeButton.setVisibility(View.GONE);
                thumbImage.setImageResource(R.drawable.placeholder);
                thumbImage.setVisibility(View.VISIBLE);
                thumbFile = null;
                videoFile = null;
            }
        });


        // Returns the matched text unchanged, so each link is hashtagUrlPrefix plus the tag as
        // written.
        Linkify.TransformFilter filter = new Linkify.TransformFilter() {
            @Override
            public final String transformUrl(final Matcher match, String url) {
                return match.group();
            }
        };


        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so a tag becomes a link as soon as it is typed.
                Linkify.addLinks(s, hashtagPattern, hashtagUrlPrefix, null, filter);
            }
        });


        // Toggles playWhenReady on the view's current player and shows a bouncing icon; does
        // nothing before a player is attached.
        playButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("UnsafeOptInUsageError")
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(AddPostActivity.this, R.anim.bounce);
                if (playerView.getPlayer() != null) {
                    if (playerView.getPlayer().getPlayWhenReady()) {
                        playerView.getPlayer().setPlayWhenReady(false);
                        thumbImage.setImageResource(R.drawable.ic_play);
                        thumbImage.setVisibility(View.VISIBLE);
                        thumbImage.startAnimation(anim);
                        // The 0 is the animation length in milliseconds, so the scrubber appears
                        // at once on pause and hides at once on play.
                        timeBar.showScrubber(0);
                    } else {
                        playerView.getPlayer().setPlayWhenReady(true);
                        thumbImage.setImageResource(R.drawable.placeholder);
                        thumbImage.setVisibility(View.VISIBLE);
                        thumbImage.startAnimation(anim);
                        timeBar.hideScrubber(0);

                    }
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects tags from the current title rather than trusting the list, so tags the
                // user typed or deleted by hand are counted.
                hashtags.clear();
                Linkify.addLinks(Objects.requireNonNull(titleInput.getText()), hashtagPattern, hashtagUrlPrefix, null, new Linkify.TransformFilter() {
                    @Override
                    public String transformUrl(Matcher matcher, String url) {
                        hashtags.add(url);
                        return matcher.group();
                    }
                });

                // Checks run in a fixed order (video, then hashtags, then language), and only the
                // first failing check shows a message.
                if (thumbFile == null) {
                    Toast.makeText(AddPostActivity.this, AddPostActivity.this.getResources().getString(R.string.error_add_video), Toast.LENGTH_SHORT).show();
                } else if (hashtags.isEmpty()) {
                    Toast.makeText(AddPostActivity.this, AddPostActivity.this.getResources().getString(R.string.error_add_hastag), Toast.LENGTH_SHORT).show();
                } else if (languageIds.isEmpty()) {
                    Toast.makeText(AddPostActivity.this, AddPostActivity.this.getResources().getString(R.string.error_add_language), Toast.LENGTH_SHORT).show();
                } else {
                    HashMap<String, String> inputList = new HashMap<>();

                    inputList.put("title", Objects.requireNonNull(titleInput.getText()).toString());
                    // Only the first checked chip is sent. Chip ids equal language ids, as set in
                    // onResponse.
                    inputList.put("language_id", languageIds.get(0).toString());
                    inputList.put("video_thumb_height", String.valueOf(thumbHeight));
                    inputList.put("video_thumb_width", String.valueOf(thumbWidth));
                    // Tags go as indexed fields, for example tags[0]="#beach" and tags[1]="#sun".
                    for (int i = 0; i < hashtags.size(); i++) {
                        inputList.put("tags[" + i + "]", hashtags.get(i));
                    }

                    inputList.put("user_id", UserSession.getUserId());


                    ArrayList<UploadPart> parts = new ArrayList<>();

                    // Each file is attached only if it is still on disk, under "video_thumb" and
                    // "status_video".
                    if (thumbFile != null && thumbFile.exists()) {
                        UploadPart thumbPart = new UploadPart();
                        thumbPart.setFile(thumbFile);
                        thumbPart.setFieldName("video_thumb");
                        parts.add(thumbPart);
                    }
                    if (videoFile != null && videoFile.exists()) {
                        UploadPart videoPart = new UploadPart();
                        videoPart.setFile(videoFile);
                        videoPart.setFieldName("status_video");
                        parts.add(videoPart);
                    }

                    // The reply is handled in onResponse under the tag "add_post".
                    apiClient.postMultipart(ApiEndpoints.ADD_POST, "add_post", inputList, UploadPartsBuilder.build(parts));

                }
            }
        });

        // Registered during onCreate, before the activity starts. The picker returns null when
        // nothing is chosen.
        mediaPicker = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> onMediaPicked(uri));

        languageChipGroup.setOnCheckedStateChangeListener(new ChipGroup.OnCheckedStateChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, List<Integer> checkedIds) {
                // checkedIds are view ids, which equal language ids because onResponse sets each
                // chip's id that way.
                languageIds = checkedIds;
            }
        });
    }


    /**
     * The thumbnail image, time bar and progress bar are looked up inside the player view's
     * layout, not the activity's.
     */
    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        languageChipGroup = findViewById(R.id.chipGroup);
        hashtagLayout = findViewById(R.id.hashtag_layout);
        pickMediaLayout = findViewById(R.id.pick_media_layout);
        removeButton = findViewById(R.id.remove_media);
        playerContainer = findViewById(R.id.frameLayout2);
        titleInput = findViewById(R.id.title_input);
        submitButton = findViewById(R.id.button_submit);
        playerView = findViewById(R.id.player_view);
        playButton = findViewById(R.id.play_button);

        thumbImage = playerView.findViewById(R.id.thumb_image);
        timeBar = playerView.findViewById(R.id.exo_time_bar);
        progressBar = playerView.findViewById(R.id.progress_bar);

        thumbImage.setImageResource(R.drawable.placeholder);
        thumbImage.setVisibility(View.VISIBLE);

    }

    /**
     * A new single-thread executor per pick; shutdown still lets the submitted task finish and
     * then stops the thread.
     */
    private void onMediaPicked(Uri uri) {
        if (uri != null) {
            Log.d("PhotoPicker", "Selected URI: " + uri);
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());
            executor.execute(new VideoThumbnailTask(AddPostActivity.this, uri, handler));
            executor.shutdown();
        } else {
            Log.d("PhotoPicker", "No media selected");
        }
    }

    /**
     * Replaces any earlier player so only one is held. The media is prepared paused, and the
     * listener swaps the thumbnail and time bar as the state changes.
     */
    private void preparePlayer(Uri uri) {
        // Initialize ExoPlayer
        if (player != null) player.release();
        player = new ExoPlayer.Builder(this).build();
        playerView.setPlayer(player);

        // Create a media item from a URI
        MediaItem mediaItem = MediaItem.fromUri(uri).buildUpon().build();
        player.setMediaItem(mediaItem);
        // Prepared but not started, so the user starts playback with the play button.
        player.setPlayWhenReady(false);
        player.prepare();
        playerContainer.setVisibility(View.VISIBLE);
        removeButton.setVisibility(View.VISIBLE);

        thumbImage.setImageResource(R.drawable.placeholder);
        thumbImage.setVisibility(View.VISIBLE);

        // STATE_READY shows the thumbnail when paused and hides it while playing; buffering shows
        // the time bar instead.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // Handle playback state changes
                if (playbackState == Player.STATE_ENDED) {
                    // Video playback ended
                    thumbImage.setVisibility(View.VISIBLE);
                    timeBar.setVisibility(View.GONE);
                    // At the end it rewinds to the start and pauses, so the next tap replays from
                    // the beginning.
                    player.seekTo(0);
                    player.setPlayWhenReady(false);

                } else if (playbackState == Player.STATE_READY && player.isPlaying()) {
                    thumbImage.setVisibility(View.GONE);
                    timeBar.setVisibility(View.GONE);
                } else if (playbackState == Player.STATE_READY) {
                    thumbImage.setVisibility(View.VISIBLE);
                    timeBar.setVisibility(View.GONE);
                } else if (playbackState == Player.STATE_BUFFERING) {
                    thumbImage.setVisibility(View.GONE);
                    timeBar.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Releases the player's resources when the screen is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
    }

    /**
     * The toolbar up arrow closes the screen the same way as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loading-state changes are ignored, so nothing shows progress while a request runs.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * Only acts when "success" is true. A missing field throws JSONException, which is caught
     * here, so that reply is dropped.
     */
    @Override
    public void onResponse(Object tag, JSONObject response) {
        try {
            if (response.getBoolean("success")) {
                if(tag.equals("language_api")) {

                    Gson gson = new Gson();
                    LanguageResponse languageResponse = gson.fromJson(response.toString(), LanguageResponse.class);
                    // Adds to the list without clearing it, and the loop below makes one chip for
                    // every entry in the list.
                    languages.addAll(languageResponse.getLanguages());

                    for (int i = 0; i < languages.size(); i++) {
                        View chips = LayoutInflater.from(AddPostActivity.this).inflate(R.layout.chips_layout, null);
                        if (chips instanceof Chip) {
                            // Each chip's view id is set to its language id, so the ChipGroup's
                            // checked ids are language ids. A layout root that is not a Chip is
                            // skipped.
                            chips.setId(languages.get(i).getId());
                            ((Chip) chips).setText(languages.get(i).getName());
                            // The tag stores the language's position in the list.
                            chips.setTag(i);
                            ((Chip) chips).setEnsureMinTouchTargetSize(false);
                            ((Chip) chips).setChipStartPadding(5f);
                            ((Chip) chips).setChipEndPadding(5f);
                            ((Chip) chips).setMaxHeight(20);
                            ((Chip) chips).setMinHeight(20);

                            languageChipGroup.addView(chips);
                        }
                    }
                } else if(tag.equals("add_post")) {
                    // Resets the form to its empty state before closing the screen.
                    hashtags.clear();
                    titleInput.setText("");
                    languageIds.clear();

                    thumbFile = null;
                    videoFile = null;

                    if (player != null) {
                        player.setPlayWhenReady(false);
                    }
                    playerContainer.setVisibility(View.GONE);
                    removeButton.setVisibility(View.GONE);

                    thumbImage.setImageResource(R.drawable.placeholder);
                    thumbImage.setVisibility(View.VISIBLE);

                    // If "message" is missing, getString throws before finish, so the screen stays
                    // open.
                    Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show();

                    finish();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Failures are ignored, so a failed request leaves the form unchanged and shows no message.
     */
    @Override
    public void onError(Object tag, Throwable t) {

    }

    /**
     * Pauses playback when the screen leaves the foreground; the player is kept, not released.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }
}
