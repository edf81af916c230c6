/*
 * AdManager keys its in-memory tap counts by these constants.
 */
package ads;

/**
 * Places that count taps for ads and prompts. The names are also SharedPreferences keys.
 */
public enum AdPlacement {
    RATE_US,
    MORE_APP,
    THUMB_CLICK,
    VIDEO_STATUS_THUMB_CLICK
}
