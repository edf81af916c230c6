/*
 * Holds app-wide static settings that any code can change at run time, and routes string commands
 * to the pages of a ViewPager2 in a FragmentActivity. notifyTab finds a page by the tag that
 * ViewPager2's FragmentStateAdapter gives it: "f" plus the item id, which equals the position
 * under the default ids. A page that has not been created, or that does not implement TabListener,
 * receives nothing. notifySavedFragment scans every attached fragment instead, because it matches
 * SavedStatusFragment by type rather than by a fixed position.
 */
package utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import fragments.SavedStatusFragment;

/**
 * The app's remote-config values (ads, prompts, promotions) and the calls that tell HomeActivity's
 * tabs to act. Ads and prompts are on: every ad load fails without a fill, so the ad gates go
 * straight on.
 */
public class AppConfig {
    /**
     * These are plain mutable statics, so whatever value was assigned last holds for the rest of
     * the process.
     */
    public static boolean is_interstitial_Admob = true;
    public static boolean is_interstitial_ironsource = true;
    public static boolean is_interstitial_Unity = true;
    public static boolean is_rewarded_Admob = true;
    public static boolean is_banner_ironsource = true;
    public static boolean is_banner_Admob = true;
    public static boolean is_banner_Unity = true;
    public static boolean is_interstitial_Admob_Home = true;
    public static boolean is_rewarded_Admob_Home = true;
    public static boolean is_banner_Admob_Home = true;

    public static String interstitial_ad_id = "";
    public static String rewarded_ad_id = "";
    public static String app_open_ad_id = "";
    /** Taps between two interstitials. */
    public static int ads_interval = 3;
    public static int THUMB_CLICK_AD_START = 2;
    public static int THUMB_CLICK_AD_INTERVAL = 3;
    public static boolean show_no_ads_menu_option = true;

    /** The business-status tab is a paid unlock; a purchase switches the offer off. */
    public static boolean is_show_business_dialog = true;

    public static boolean is_show_rate_us = true;
    public static boolean show_in_app_review = true;
    /** App opens between two in-app review requests. */
    public static int IN_APP_REVIEW = 10;
    public static boolean MORE_APP = true;
    public static int MORE_APP_COUNTER = 5;

    public static String status_idea_id = "";
    public static String qureka_ad = "";
    public static String qureka_url = "";

    /** Set when a status folder is readable, so HomeActivity refreshes on resume. */
    public static boolean needs_refresh;
    public static String is_restore_position = "";
    public static String is_screen_activity_key = "";

    /** A tab page that acts on the commands sent through the notify calls. */
    public interface TabListener {
        /** "back" drops the selection, "delete", "save" and "share" act on it, any other action reloads. */
        void onTabAction(String action);
    }

    /** The page of a ViewPager2 in the activity, found by the tag its FragmentStateAdapter gives it. */
    private static void notifyTab(FragmentActivity activity, int position, String action) {
        // With the default adapter ids, position 0 is found under the tag "f0". A page that is not
        // created yet returns null, and the instanceof test below is false for null, so the action
        // is dropped without error.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("f" + position);
        if (fragment instanceof TabListener) {
            ((TabListener) fragment).onTabAction(action);
        }
    }

    /** The first page: the WhatsApp statuses (the recent ones on the business screen). */
    public static void notifyWhatsAppFragment(FragmentActivity activity, String action, String app) {
        notifyTab(activity, 0, action);
    }

    /** The second page: the business statuses (the viewed ones on the business screen). */
    public static void notifyBusinessFragment(FragmentActivity activity, String action, String app) {
        notifyTab(activity, 1, action);
    }

    /** The saved statuses, on whichever page they are. */
    public static void notifySavedFragment(FragmentActivity activity, String action) {
        // Every attached SavedStatusFragment receives the action, so if two are attached at once,
        // both act on it.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SavedStatusFragment) {
                ((SavedStatusFragment) fragment).onTabAction(action);
            }
        }
    }

    public static void notifyVideoFragment(FragmentActivity activity, String action) {
        // Positions 2 here and 4 below are fixed page indexes. If the pager's page order changes,
        // these numbers must change with it.
        notifyTab(activity, 2, action);
    }

    public static void notifyPostsFragment(FragmentActivity activity, String action) {
        notifyTab(activity, 4, action);
    }
}
