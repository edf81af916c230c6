/*
 * Starts the fetch on a plain thread as soon as the fragment is created, before its dialog is
 * drawn. The target path is fixed up front from the action and the arguments. When the fetch ends,
 * the main thread dismisses the dialog if it is still attached, clears the loading state, and
 * either reports the file or shows a failure toast. The listener is static, so setListener must be
 * called before the dialog is created.
 */
package fragments;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evvovik.statusaver.R;

import java.io.File;
import java.io.IOException;

import helpers.FileStorage;
import listeners.ProgressListener;
import utils.Downloader;

/**
 * Fetches a server status into the app's folders while it shows, then hands the saved file and
 * the action ("download", "repost", "wallpaper" or "share") to the listener last set. The file is
 * named S_&lt;id&gt;_&lt;name&gt;_&lt;last URL segment&gt;, which is how the screens find a saved copy.
 */
public class StatusActionDialog extends DialogFragment {
    /**
     * Shared by all instances; onCreate reads it once, so the value at creation time is the one
     * this fetch reports to.
     */
    private static ProgressListener listener;

    /** imageUrl is the image of an "Image" status, else the video's thumbnail; the author is not shown. */
    public static StatusActionDialog newInstance(String type, String author, String videoUrl, String imageUrl,
                                                 String name, String id, String action) {
        Bundle args = new Bundle();
        // Any type other than "Image" takes the video URL.
        args.putString("url", "Image".equals(type) ? imageUrl : videoUrl);
        args.putString("name", name);
        args.putString("id", id);
        args.putString("action", action);
        StatusActionDialog dialog = new StatusActionDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(ProgressListener progressListener) {
        listener = progressListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        String url = args.getString("url");
        String action = args.getString("action");
        // Downloads go to the download folder, reposts to the repost folder, the rest to the status folder.
        String folder = "download".equals(action) ? FileStorage.getDownloadDirectory(requireContext())
                : "repost".equals(action) ? FileStorage.getRepostDirectory(requireContext())
                : FileStorage.getStatusDirectory(requireContext());
        // For example, id 12, name Sun and URL .../files/a.mp4 give S_12_Sun_a.mp4 in the chosen
        // folder. A URL with no slash is used whole, since lastIndexOf returns -1.
        File file = new File(folder, "S_" + args.getString("id") + "_" + args.getString("name") + "_"
                + url.substring(url.lastIndexOf('/') + 1));
        // Held in a local so a later setListener call cannot redirect this fetch's results.
        ProgressListener target = listener;
        target.onLoadingChanged(true);
        // Results are posted to the main looper because listener and dialog calls must run on the
        // UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        // The application context outlives the dialog, so the failure toast can still show after
        // dismissal.
        Context app = requireContext().getApplicationContext();
        // The fetch blocks, so it runs on its own thread rather than the main one.
        new Thread(() -> {
            boolean fetched = true;
            try {
                Downloader.fetch(url, file);
            } catch (IOException e) {
                e.printStackTrace();
                fetched = false;
            }
            // Copied into an effectively final variable so the posted lambda can read it.
            boolean saved = fetched;
            handler.post(() -> {
                // The fragment may have been removed during the fetch. Losing state is allowed
                // because the result can arrive after the activity has saved its state.
                if (isAdded()) dismissAllowingStateLoss();
                target.onLoadingChanged(false);
                if (saved) {
                    target.onMediaSaved(file.getAbsolutePath(), action, Uri.fromFile(file));
                } else {
                    Toast.makeText(app, R.string.status_download_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }).start();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog has no buttons; the end of the fetch closes it.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.status_downloading)
                .setMessage(requireArguments().getString("name"))
                .create();
    }
}
