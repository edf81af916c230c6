/*
 * Formats a timestamp in milliseconds relative to the current clock, counting in minutes at the
 * finest.
 */
package helpers;

import android.text.format.DateUtils;

public class TimeUtils {

    /** The time relative to now, for example "5 minutes ago". */
    public static CharSequence getTimeAgo(long time) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }
}
