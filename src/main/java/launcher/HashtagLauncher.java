/*
 * Wraps an activity result launcher in a lifecycle observer. It must be added to the host
 * activity's lifecycle, whose onCreate registers the launcher under key. launch then starts the
 * intent, and the result reaches the callback as a 0 or 1 code.
 */
package launcher;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Starts a screen for its result once the host activity is created. The callback gets code 0 with
 * the data when the screen returns RESULT_OK, and code 1 (no data) for anything else.
 */
public class HashtagLauncher implements DefaultLifecycleObserver {

    public interface Callback {
        void onResult(Intent data, int resultCode);
    }

    private final String key;
    private final Callback callback;
    /**
     * Null until onCreate runs, so launch must not be called before then.
     */
    private ActivityResultLauncher<Intent> launcher;

    /** fm is the host's fragment manager; the launcher registers with the host's own result registry. */
    public HashtagLauncher(String key, FragmentManager fm, Callback callback) {
        this.key = key;
        this.callback = callback;
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        // The owner must be a ComponentActivity for the cast. Registering with a lifecycle owner
        // has to happen before it is started, which onCreate satisfies.
        launcher = ((ComponentActivity) owner).getActivityResultRegistry().register(key, owner,
                new ActivityResultContracts.StartActivityForResult(),
                result -> callback.onResult(result.getData(), result.getResultCode() == Activity.RESULT_OK ? 0 : 1));
    }

    public void launch(Intent intent) {
        launcher.launch(intent);
    }
}
