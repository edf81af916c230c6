/*
 * Wraps Google Mobile Ads interstitials in three separate slots: a rotating general ad, a splash
 * ad and an app-close ad. A caller builds it with a context and an enable flag, registers an
 * OnAdListener, then calls a load method before the matching show method. If ads are disabled or
 * an id is missing, the splash and close loaders call onAdMobClose at once so the caller can carry
 * on. The general slot takes a random unit id from Constant.intersIDs and refills itself through
 * admobListener after each close or failed load. The general and close ads are static, so every
 * instance shares them.
 */
package com.evvovik.statusaver.adscontroller;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.evvovik.statusaver.common.Constant;

import java.util.Collections;

public class AdmobAds {

    private InterstitialAd mSplashInterstitialAd;
    /**
     * Static, so showCloseAdMob on any instance shows the ad loaded by whichever instance last
     * called loadCloseAd.
     */
    private static InterstitialAd mCloseInterstitialAd;
    private Context context;
    /**
     * When false, no load method requests an ad.
     */
    private boolean isAdMob = false;
    private OnAdListener adListener;
    /**
     * The general ad that is loading or loaded. loadAdMob and both reload paths in admobListener
     * replace it, and nothing clears it; showAdMob and isLoaded read it from any instance.
     */
    private static InterstitialAd tempInters;

    // Constructor
    public AdmobAds(Context context, boolean isAdmob) {
        this.context = context;
        this.isAdMob = isAdmob;
    }

    // To Define Interface Listener
    public void setOnAdListener(OnAdListener adListener) {
        // Set this before calling loadCloseAd, loadSplashAd or any show method, because their
        // fallback branches call the listener without a null check.
        this.adListener = adListener;
    }

    // To Load Admob Intertials
    public void loadAd(String ADMOB_KEY) {
        // The key only initializes the SDK, and the unit id comes from Constant.intersIDs. If this
        // check fails, nothing is loaded and no callback fires.
        if (isAdMob && ADMOB_KEY != null && Constant.intersIDs != null) {
            MobileAds.initialize(context, ADMOB_KEY);
            loadAdMob();
        }
    }

    // To Load Admob Close Intertials
    public void loadCloseAd(String ADMOB_CLOSE_KEY, String ADMOB_APP_ID) {
        if (isAdMob && ADMOB_APP_ID != null && ADMOB_CLOSE_KEY != null) {
            MobileAds.initialize(context, ADMOB_APP_ID);
            loadCloseAdMob(ADMOB_CLOSE_KEY);
        } else {
            // Reporting a close lets a caller that waits for dismissal go on as if the ad had been
            // shown and closed.
            adListener.onAdMobClose();
        }
    }

    // To Load Splash Intertials
    public void loadSplashAd(String ADMOB_SPLASH_KEY, String ADMOB_APP_ID) {
        if (isAdMob && ADMOB_APP_ID != null && ADMOB_SPLASH_KEY != null) {
            MobileAds.initialize(context, ADMOB_APP_ID);
            loadSplashAdMob(ADMOB_SPLASH_KEY);
        } else {
            adListener.onAdMobClose();
        }
    }

    private void loadAdMob() {
        // Pre Download Intertial Ad from Backside

        InterstitialAd ad = new InterstitialAd(context);
        // Shuffling and then taking index 0 picks a random unit id. The shared list is reordered
        // in place, and an empty list makes get(0) throw IndexOutOfBoundsException.
        Collections.shuffle(Constant.intersIDs);
        ad.setAdUnitId(Constant.intersIDs.get(0));
        // With isInterAds false the ad is still created and stored but never requested, so
        // isLoaded stays false and showAdMob reports adMobNotAvailable.
        if (Constant.isInterAds)
            ad.loadAd(new AdRequest.Builder().addTestDevice("531ECC7FEDF1EEBBF0152A63DC6339AE").build());
        ad.setAdListener(admobListener);
        tempInters = ad;

    }

    private void loadCloseAdMob(String ADMOB_KEY) {
        mCloseInterstitialAd = new InterstitialAd(context);
        mCloseInterstitialAd.setAdUnitId(ADMOB_KEY);
        // Unlike the splash and general requests, this request adds no test device.
        mCloseInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Passes closed, failed and loaded events on to the OnAdListener. Opened and
        // left-application events get only the default behavior.
        mCloseInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (adListener != null)
                    adListener.onAdMobClose();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                if (adListener != null)
                    adListener.onAdMobFail(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                if (adListener != null)
                    adListener.onAdMobLoaded();
            }
        });
    }

    private void loadSplashAdMob(String ADMOB_KEY) {
        mSplashInterstitialAd = new InterstitialAd(context);
        mSplashInterstitialAd.setAdUnitId(ADMOB_KEY);
        mSplashInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice("531ECC7FEDF1EEBBF0152A63DC6339AE").build());
        // Same forwarding as the close ad: closed, failed and loaded events reach the
        // OnAdListener.
        mSplashInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (adListener != null)
                    adListener.onAdMobClose();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                if (adListener != null)
                    adListener.onAdMobFail(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                if (adListener != null)
                    adListener.onAdMobLoaded();
            }
        });
    }

    /**
     * Shared by every general ad, and it never calls the OnAdListener, so callers learn whether an
     * ad is ready only through isLoaded or showAdMob.
     */
    private AdListener admobListener = new AdListener() {
        @Override
        public void onAdClosed() {


            // Once the ad is displayed, start loading the next ad.
            InterstitialAd ad = new InterstitialAd(context);
            Collections.shuffle(Constant.intersIDs);
            ad.setAdUnitId(Constant.intersIDs.get(0));
            if (Constant.isInterAds)
                ad.loadAd(new AdRequest.Builder().addTestDevice("531ECC7FEDF1EEBBF0152A63DC6339AE").build());
            ad.setAdListener(admobListener);
            tempInters = ad;
            super.onAdClosed();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }

        // Retries at once with a newly shuffled id, with no delay or limit. When isInterAds is
        // false no request is sent, so no further failure comes and the loop stops.
        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Retry with another randomly chosen ad unit.
            InterstitialAd ad = new InterstitialAd(context);
            Collections.shuffle(Constant.intersIDs);
            ad.setAdUnitId(Constant.intersIDs.get(0));
            if (Constant.isInterAds)
                ad.loadAd(new AdRequest.Builder().addTestDevice("531ECC7FEDF1EEBBF0152A63DC6339AE").build());
            ad.setAdListener(admobListener);
            tempInters = ad;
            super.onAdFailedToLoad(errorCode);
        }
    };

    // To Show Admob Interstials
    public void showAdMob() {


        // A missing ad and one still loading both report adMobNotAvailable, and no reload is
        // started here.
        if (tempInters != null) {

            if (tempInters.isLoaded()) {
                tempInters.show();
            } else {
                adListener.adMobNotAvailable();
            }
        } else {
            adListener.adMobNotAvailable();
        }

    }

    /**
     * Returns a boxed Boolean, which is false when no general ad has been created yet.
     */
    public Boolean isLoaded() {
        if (tempInters != null) {
            return tempInters.isLoaded();
        } else {
            return false;
        }
    }

    // To Show Admob Spalsh Interstials
    public void showSplashAdMob() {
        // If the ad exists but has not loaded, nothing is shown and no callback fires.
        if (mSplashInterstitialAd != null) {
            if (mSplashInterstitialAd.isLoaded()) {
                mSplashInterstitialAd.show();
            }
        } else {
            adListener.onAdMobClose();
        }
    }

    // To Show Admob App close Interstials
    public void showCloseAdMob() {
        // Both fallbacks report adMobNotAvailable, unlike the splash show method, which reports a
        // close.
        if (mCloseInterstitialAd != null) {
            if (mCloseInterstitialAd.isLoaded()) {
                mCloseInterstitialAd.show();
            } else {
                adListener.adMobNotAvailable();
            }
        } else {
            adListener.adMobNotAvailable();
        }
    }
}
