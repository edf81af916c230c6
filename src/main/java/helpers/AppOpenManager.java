/*
 * Requests one app-open ad and shows it on the given activity as soon as it loads. The held ad in
 * appOpenAd blocks a second load and is cleared when the ad closes or fails to show. Each load
 * that starts ends in exactly one onComplete call.
 */
package helpers;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import utils.AppConfig;

/**
 * Loads the app-open ad and shows it once loaded.
 */
public class AppOpenManager {
    /** The ad being shown, or null; cleared before the app exits. */
    public AppOpenAd appOpenAd;

    public void loadAd(Activity activity, AdLoadListener listener) {
        // While an ad is held, a second call returns at once, and its listener is never called.
        if (appOpenAd != null) {
            return;
        }
        AppOpenAd.load(activity, AppConfig.app_open_ad_id, new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // Stored before show so the guard above holds while the ad is on screen.
                        appOpenAd = ad;
                        // The callback is set before show so it hears the dismissal or the failure
                        // to show.
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                appOpenAd = null;
                                listener.onComplete();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                appOpenAd = null;
                                listener.onComplete();
                            }
                        });
                        ad.show(activity);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // appOpenAd stays null here, so a later call can load again.
                        listener.onComplete();
                    }
                });
    }
}
