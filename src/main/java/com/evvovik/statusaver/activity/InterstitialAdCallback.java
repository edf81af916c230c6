/*
 * Handles the full-screen events of a rewarded ad shown by InterstitialShowRunnable. Every event
 * is logged, and both dismissal and a failed show clear the ad stored on HomeActivity. Only
 * dismissal acts on the outcome: with the owner's noAdsReward flag set it switches ads off,
 * otherwise it opens BusinessStatusActivity.
 */
package com.evvovik.statusaver.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.evvovik.statusaver.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import ads.AdManager;

import preferences.PrefKey;
import session.UserSession;

import utils.AppConfig;

class InterstitialAdCallback extends FullScreenContentCallback {
    final InterstitialShowRunnable owner;

    InterstitialAdCallback(InterstitialShowRunnable ownerRef) {
        this.owner = ownerRef;
    }

    @Override
    public void onAdClicked() {
        Log.d(HomeActivity.getLogTag(), "Ad was clicked.");
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Log.d(HomeActivity.getLogTag(), "Ad dismissed fullscreen content.");
        HomeActivity.setRewardedAd(owner.activity, null);

        if (owner.noAdsReward) {
            // Stores the moment of dismissal in milliseconds since the epoch, then clears ten
            // AppConfig ad flags before AdManager.removeAds runs.
            UserSession.putLong(PrefKey.NO_ADS_DURATION, System.currentTimeMillis());
            AppConfig.is_interstitial_Admob = false;
            AppConfig.is_interstitial_ironsource = false;
            AppConfig.is_interstitial_Unity = false;
            AppConfig.is_rewarded_Admob = false;
            AppConfig.is_banner_ironsource = false;
            AppConfig.is_banner_Admob = false;
            AppConfig.is_banner_Unity = false;
            AppConfig.is_interstitial_Admob_Home = false;
            AppConfig.is_rewarded_Admob_Home = false;
            AppConfig.is_banner_Admob_Home = false;
            AdManager.removeAds((Activity) owner.activity.context);
            // Index 4 of the drawer menu is hidden together with the toolbar's no_ads item.
            // Reordering the drawer menu changes which entry disappears.
            HomeActivity.getNavigationView(owner.activity).getMenu().getItem(4).setVisible(false);
            // Both menus must already be inflated here, since each item lookup is dereferenced
            // directly.
            HomeActivity.getToolbar(owner.activity).getMenu().findItem(R.id.no_ads).setVisible(false);
        } else {
            // Without the no-ads reward, dismissing the ad is the step that takes the user on to
            // BusinessStatusActivity.
            owner.activity.startActivity(new Intent(owner.activity, BusinessStatusActivity.class));
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        Log.e(HomeActivity.getLogTag(), "Ad failed to show fullscreen content.");
        // A failed show only clears the ad: no reward is applied and no activity is started.
        HomeActivity.setRewardedAd(owner.activity, null);
    }

    @Override
    public void onAdImpression() {
        Log.d(HomeActivity.getLogTag(), "Ad recorded an impression.");
    }

    @Override
    public void onAdShowedFullScreenContent() {
        Log.d(HomeActivity.getLogTag(), "Ad showed fullscreen content.");
    }
}
