/*
 * Enum constants whose names UserSession uses as SharedPreferences keys.
 */
package preferences;

/** Keys of the flags and counters kept by {@link session.UserSession}. */
public enum PrefKey {
    /** When the user last earned an ad-free time. */
    NO_ADS_DURATION,
    MORE_APP_OFF,
    /** App opens since the tired-of-ads offer was last shown. */
    IS_ADS_OPEN
}
