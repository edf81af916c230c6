/*
 * Lists the media files of status folders in a three-column grid and keeps a selection keyed by
 * file path. load rebuilds items from folders(), filtered by videosOnly and shows and tagged by
 * sourceType, and clears the selection; the adapter draws straight from items and selected. Taps
 * go to onItemClick, which opens a file or toggles the selection and reports it to the activity.
 * onTabAction then runs the activity's back, delete, save or share on the selection and reloads.
 * The package-private hooks are what subclasses override to read other folders or filter files.
 */
package fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvovik.statusaver.R;
import com.evvovik.statusaver.common.ViewHolders;
import com.evvovik.statusaver.comparator.LastModifiedFileComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import common.AppState;
import dialogs.PermissionDialogFragment;
import helpers.FileStorage;
import interfaces.SelectionListener;
import models.SourceType;
import models.StatusItem;
import utils.AppConfig;

/**
 * A grid of the statuses in a WhatsApp app's .Statuses folder: "path" names the app's folder
 * ("WhatsApp" or "WhatsApp Business"), "video" shows its videos only, to look at. A long press
 * starts the selection that the activity, a SelectionListener, acts on through AppConfig's
 * notify calls; a tap opens a status or, while selecting, toggles it.
 */
public class RecentStatusFragment extends Fragment implements AppConfig.TabListener {
    /**
     * Rows in adapter order, newest first; positions passed to the activity index this list.
     */
    final ArrayList<StatusItem> items = new ArrayList<>();
    /**
     * The selection, keyed by absolute path, so a file is in it at most once; empty means not
     * selecting.
     */
    final HashMap<String, StatusItem> selected = new HashMap<>();
    private final StatusAdapter adapter = new StatusAdapter();
    /**
     * Null until onCreateView, which lets onTabAction tell whether the view exists yet.
     */
    TextView emptyText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main2, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(adapter);
        emptyText = view.findViewById(R.id.no_text);
        load();
        return view;
    }

    /** The folders read, newest Android layout first. */
    File[] folders() {
        String path = requireArguments().getString("path");
        // Only an exact match of the first folder name picks the first package; every other path
        // value picks the second.
        String pkg = path.equals("WhatsApp") ? "com.whatsapp" : "com.whatsapp.w4b";
        File root = Environment.getExternalStorageDirectory();
        // The scoped media location comes first, then the older location at the storage root; load
        // lists each one that exists.
        return new File[]{new File(root, "Android/media/" + pkg + "/" + path + "/Media/.Statuses"),
                new File(root, path + "/Media/.Statuses")};
    }

    /**
     * False when the fragment has no arguments or no "video" flag.
     */
    boolean videosOnly() {
        return getArguments() != null && getArguments().getBoolean("video");
    }

    /**
     * Hook for subclasses; here every file passes.
     */
    boolean shows(File file) {
        return true;
    }

    /**
     * Null here, so recent items carry no source; subclasses override it.
     */
    SourceType sourceType() {
        return null;
    }

    /** Shown when nothing is found; from API 30 a tap on it offers the folder picker. */
    void showEmpty() {
        // Greater than Q means API 30 and up.
        boolean picker = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
        emptyText.setText(picker ? R.string.no_statuses_folder : R.string.no_statuses);
        // Below API 30 the listener is set to null, so no earlier tap handler stays on the text.
        emptyText.setOnClickListener(!picker ? null : v -> PermissionDialogFragment.newInstance()
                .show(getParentFragmentManager(), "PermissionDialogFragment"));
    }

    /** Reads the folders again, newest first, and drops the selection. */
    void load() {
        // Clearing the selection here means every reload, including those after delete, save or
        // share, ends any selection.
        items.clear();
        selected.clear();
        ArrayList<File> files = new ArrayList<>();
        for (File folder : folders()) {
            File[] list = folder.listFiles();
            // listFiles returns null for a missing or unreadable folder, which is treated as
            // empty.
            for (File file : list == null ? new File[0] : list) {
                String name = file.getName();
                // && binds tighter than ||, so a .mp4 file always counts, while .jpg and .png
                // count only outside videos-only mode. For example, a.png with video=true is
                // skipped.
                boolean media = name.endsWith(".mp4") || !videosOnly() && (name.endsWith(".jpg") || name.endsWith(".png"));
                if (file.isFile() && media && shows(file)) {
                    files.add(file);
                }
            }
        }
        // Sorted newest last-modified first, so position 0 is the most recent status.
        files.sort(LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        for (File file : files) {
            items.add(new StatusItem(file.getAbsolutePath(), sourceType()));
        }
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        if (items.isEmpty()) {
            showEmpty();
        }
    }

    @Override
    public void onTabAction(String action) {
        // Actions can arrive before the view exists; then there is nothing to act on, and load
        // would fail on emptyText.
        if (emptyText == null) {
            return;
        }
        Context context = requireContext();
        switch (action) {
            case "back":
                // Back only drops the selection and redraws; it returns before the reload below.
                selected.clear();
                adapter.notifyDataSetChanged();
                return;
            case "delete":
                for (StatusItem item : selected.values()) {
                    // The delete result is not checked; the reload below shows what remains.
                    new File(item.getPath()).delete();
                }
                break;
            case "save":
                File folder = new File(FileStorage.getDownloadDirectory(context));
                // Files keep their names in the download folder, so saving the same status twice
                // overwrites the earlier copy.
                folder.mkdirs();
                for (StatusItem item : selected.values()) {
                    File copy = new File(folder, new File(item.getPath()).getName());
                    FileStorage.copy(new File(item.getPath()), copy);
                    AppState.refreshMedia(context, copy);
                }
                Toast.makeText(context, R.string.saved, Toast.LENGTH_SHORT).show();
                // Tells the saved list to reload so the new copies appear there.
                AppConfig.notifySavedFragment(requireActivity(), "refresh");
                break;
            case "share":
                ArrayList<Uri> uris = new ArrayList<>();
                for (StatusItem item : selected.values()) {
                    // Each selected file is copied to the cache and shared by content URI, with
                    // read permission granted to the receiving app.
                    uris.add(shareable(item));
                }
                Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                        .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(send, getString(R.string.share)));
                break;
        }
        // Every action except back reloads, which also clears the selection. The activity then
        // hears of the now-empty selection with position -1, meaning no row.
        load();
        ((SelectionListener) requireActivity()).onSelectionChanged(selected, -1);
    }

    /**
     * The provider authority is the package name, so a FileProvider must be declared under exactly
     * that authority.
     */
    private Uri shareable(StatusItem item) {
        File file = FileStorage.getShareableFile(requireContext(), item.getPath(), item.getPath());
        return FileProvider.getUriForFile(requireContext(), requireContext().getPackageName(), file);
    }

    /**
     * Decides between opening and selecting. With nothing selected, a tap opens the file in a
     * chooser, and a long press tells the activity that selection is starting and then toggles the
     * row. While anything is selected, taps and long presses both toggle. Trace: a long press at 2
     * starts the selection and adds row 2; a tap at 2 then removes it, the selection is empty
     * again, and the next tap opens a file.
     */
    void onItemClick(int position, boolean longPress) {
        StatusItem item = items.get(position);
        SelectionListener listener = (SelectionListener) requireActivity();
        if (selected.isEmpty() && !longPress) {
            // The MIME type follows the extension: .mp4 opens as video, anything else as image.
            Intent view = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(shareable(item), item.getPath().endsWith(".mp4") ? "video/*" : "image/*")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(view, null));
            return;
        }
        if (selected.isEmpty()) {
            // Called before the row is added, so the activity gets the list and the first position
            // while the selection is still empty.
            listener.onItemLongClicked(items, position);
        }
        // remove returns null when the path was not selected, and only then is it added; otherwise
        // the remove itself deselects the row.
        if (selected.remove(item.getPath()) == null) {
            selected.put(item.getPath(), item);
        }
        adapter.notifyItemChanged(position);
        listener.onSelectionChanged(selected, position);
    }

    class StatusAdapter extends RecyclerView.Adapter<ViewHolders> {
        @NonNull
        @Override
        public ViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolders(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_row_view, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolders holder, int position) {
            StatusItem item = items.get(position);
            // One flag drives both the selection overlay and its icon.
            int selection = selected.containsKey(item.getPath()) ? View.VISIBLE : View.GONE;
            holder.thumbImage.setRatio(1f);
            holder.thumbImage.setImageURI(Uri.fromFile(new File(item.getPath())));
            holder.videoPlayButton.setVisibility(item.getPath().endsWith(".mp4") ? View.VISIBLE : View.GONE);
            holder.selectedView.setVisibility(selection);
            holder.selectedViewIcon.setVisibility(selection);
            // The holder's current position is read at click time, not the position bound here, so
            // the click stays correct after rows shift.
            holder.itemView.setOnClickListener(v -> onItemClick(holder.getBindingAdapterPosition(), false));
            // In videos-only mode long press is off, so selection never starts and every tap opens
            // the file.
            holder.itemView.setOnLongClickListener(videosOnly() ? null : v -> {
                onItemClick(holder.getBindingAdapterPosition(), true);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
