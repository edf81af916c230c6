/*
 * Changes only the place where RecentStatusFragment looks: a single folder under external storage,
 * built from the "path" argument. That argument must be set, or requireArguments throws.
 */
package fragments;

import android.os.Environment;

import java.io.File;

/** The statuses in the app-specific media folder of the package named by "path" (Android 11 on). */
public class BusinessSignFragment extends RecentStatusFragment {

    @Override
    File[] folders() {
        return new File[]{new File(Environment.getExternalStorageDirectory(),
                "Android/media/" + requireArguments().getString("path") + "/WhatsApp Business/Media/.Statuses")};
    }
}
