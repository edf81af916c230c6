/*
 * Mutable static fields, null until something assigns them, shared as global state by the rest of
 * the app.
 */
package constants;

/**
 * Tab hints set by AppController when a push notification is opened.
 */
public class AppConstants {
    public static String statusWallTab;
    public static String videoStatusTab;
    public static String gameZopAdsUrl;
    public static String gameZopTab;
    public static String gamesTab;
}
