/*
 * Mutable state shared across the app through static fields. It holds the media lists behind the
 * image, video and downloaded screens, and flags that tell adapters to reload. It also holds ad
 * and app settings with default values that apply until other code overwrites them. Nothing here
 * synchronizes access, so readers see whatever a writer last stored.
 */
package com.evvovik.statusaver.common;

import com.evvovik.statusaver.model.ImageModel;

import java.util.ArrayList;

public class Constant {
    public static ArrayList<ImageModel> imageList = new ArrayList<>();
    public static ArrayList<ImageModel> videoList = new ArrayList<>();
    public static ArrayList<ImageModel> downloadedList = new ArrayList<>();
    public static boolean videoadapterRefresh = false;
    public static boolean adapterRefresh;
    /**
     * A null id here and in the fields below means no value has been set.
     */
    public static String adsApplicationId = null;
    public static String splashAdsId = null;
    public static boolean isSplashAds = false;
    /**
     * Unlike the other ratio fields, this one is kept as a String.
     */
    public static String splashAdsRatio = "10";
    /**
     * Controls whether AdmobAds sends general ad requests; when false, ads are built but never
     * requested.
     */
    public static boolean isInterAds = false;
    public static int isInterAdsRatio = 10;
    public static boolean isBannerAds = false;
    public static int intersAdsRatio = 0;
    public static boolean downloadAdapterRefresh = false;

    public static ArrayList<ImageModel> downloadedImageList = new ArrayList<>();
    public static ArrayList<ImageModel> downloadedVideoList = new ArrayList<>();
    public static ArrayList<ImageModel> fullScreenImageList = new ArrayList<>();
    public static ArrayList<ImageModel> fullvideoList = new ArrayList<>();
    public static ArrayList<Integer> positionList= new ArrayList<>();
    public static boolean deletedItem = false;

    public static boolean isRateUs = false;
    public static int rateUsRatio = 10;

    public static boolean isdownloadAds = false;
    public static boolean isMoreApps = false;

    public static String app_close_ads_id = null;
    public static boolean app_close_ads_flag = false;
    public static int app_close_ads_ratio = 5;

    public static String gift_ads_id = null;
    public static String maintenance_mode_link = null;
    public static String maintenance_mode_link_text = null;
    public static boolean gift_ads_flag = false;
    public static boolean maintenance_mode_flag = false;
    public static String maintenance_mode_description = null;

    /**
     * AdmobAds shuffles this list in place and uses index 0 as the unit id, so it must be
     * non-empty before loadAd.
     */
    public static ArrayList<String> intersIDs = new ArrayList<>();
    public static ArrayList<String> bannerIDs = new ArrayList<>();


}
