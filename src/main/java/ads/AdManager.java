/*
 * All state is static and shared by every screen: one held interstitial, a flag that stops a
 * second load, the active flag set by the screen's lifecycle, one pending callback, and tap counts
 * per placement. Each show call takes and clears the pending callback first, so a screen must set
 * it again before every call. The held ad is cleared before it is shown, and a new load starts
 * after it closes or fails to show.
 */
package ads;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.EnumMap;
import java.util.Map;

import listeners.AdCallback;
import utils.AppConfig;

/**
 * The app's one interstitial gate. A screen sets an AdCallback, then asks for an ad at a
 * placement; when none is due, loaded or allowed, the callback's onAdFailed lets it go on.
 */
public class AdManager {
    private static final String TAG = "AdManager";

    private static InterstitialAd interstitialAd;
    private static boolean loading;
    private static boolean active;
    private static AdCallback adCallback;
    /**
     * The counts live only in memory, so they start again from zero whenever the process does.
     */
    private static final Map<AdPlacement, Integer> taps = new EnumMap<>(AdPlacement.class);

    public static void init(Activity activity) {
        MobileAds.initialize(activity);
        loadAds(activity);
    }

    /** Loads an interstitial unless one is held or ads are switched off, in which case it is dropped. */
    public static void loadAds(Activity activity) {
        // With the flag off, any held ad is dropped rather than kept.
        if (!AppConfig.is_interstitial_Admob) {
            interstitialAd = null;
            return;
        }
        // At most one ad is held and one load runs at a time.
        if (interstitialAd != null || loading) {
            return;
        }
        loading = true;
        InterstitialAd.load(activity, AppConfig.interstitial_ad_id, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        loading = false;
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        loading = false;
                        Log.d(TAG, loadAdError.toString());
                    }
                });
    }

    /** Drops the held ad after the ad flags were switched off. */
    public static void removeAds(Activity activity) {
        interstitialAd = null;
    }

    /** Set false while the screen is paused, so no ad is shown over another app. */
    public static void setActive(boolean isActive) {
        active = isActive;
    }

    public static boolean canShowAd() {
        return active;
    }

    public static void setAdCallback(AdCallback callback) {
        adCallback = callback;
    }

    /** Every interval-th tap at the placement may show an ad while enabled. */
    public static void showInterstitial(Activity activity, AdPlacement placement, int interval, boolean enabled) {
        if (enabled) {
            showAd(activity, placement, interval, interval);
        } else {
            // When disabled, the tap is not counted and the caller goes on at once with code 0.
            takeCallback().onAdFailed(0);
        }
    }

    /** The start-th tap at the placement and then every interval-th one may show an ad. */
    public static void showAd(Activity activity, AdPlacement placement, int start, int interval) {
        AdCallback callback = takeCallback();
        Integer counted = taps.get(placement);
        int count = (counted == null ? 0 : counted) + 1;
        taps.put(placement, count);
        // E.g. start 3 and interval 2: taps 1 and 2 are not due, while taps 3, 5 and 7 are. An
        // interval of 0 or less counts as 1.
        boolean due = count >= start && (count - start) % Math.max(interval, 1) == 0;
        InterstitialAd ad = interstitialAd;
        // A tap that shows no ad is still counted, and a load is started for a later tap.
        if (!due || !active || ad == null) {
            loadAds(activity);
            callback.onAdFailed(0);
            return;
        }
        // Cleared before showing, so the same ad is never shown twice.
        interstitialAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                loadAds(activity);
                callback.onAdClosed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                loadAds(activity);
                callback.onAdFailed(adError.getCode());
            }
        });
        ad.show(activity);
    }

    /** The callback set for this gate, cleared so the static field holds no screen. */
    private static AdCallback takeCallback() {
        AdCallback callback = adCallback;
        adCallback = null;
        return callback;
    }
}
