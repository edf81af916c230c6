/*
 * The sender and the receiver share one extra key, and the receiver reads the whole bundle.
 * getBundleExtra returns null when nothing was put under the key.
 */
package common;

import android.app.Activity;
import android.os.Bundle;

/** The bundle of extras that a list screen hands to its full-screen viewer. */
public class IntentUtils {

    /** Intent extra under which the bundle travels. */
    public static final String EXTRA_BUNDLE = "extra_bundle";

    /** The activity's extras bundle, or null. */
    public static Bundle getExtras(Activity activity) {
        return activity.getIntent().getBundleExtra(EXTRA_BUNDLE);
    }
}
