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

/**
 * Same handling as InterstitialAdCallback, but for ads shown from HomeRewardedAdLoadCallback. A change
 * to one usually belongs in both.
 */
class RewardedAdCallback extends FullScreenContentCallback {
    final HomeRewardedAdLoadCallback owner;

    RewardedAdCallback(HomeRewardedAdLoadCallback ownerRef) {
        this.owner = ownerRef;
    }

    @Override
    public void onAdClicked() {
        Log.d(HomeActivity.getLogTag(), "Ad was clicked.");
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Log.d(HomeActivity.getLogTag(), "Ad dismissed fullscreen content.");
        // Clearing the stored ad here and on a failed show means getRewardedAd returns null until
        // the next successful load.
        HomeActivity.setRewardedAd(owner.activity, null);

        if (owner.noAdsReward) {
            // Rewarded dismissal records the current time under NO_ADS_DURATION and turns off
            // every per-screen ad flag for this process.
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
            // Drawer item 4 is hidden alongside the toolbar's no_ads item. Reordering the
            // drawer menu changes which entry disappears.
            HomeActivity.getNavigationView(owner.activity).getMenu().getItem(4).setVisible(false);
            HomeActivity.getToolbar(owner.activity).getMenu().findItem(R.id.no_ads).setVisible(false);
        } else {
            // Without the reward flag, dismissal opens BusinessStatusActivity, matching the
            // load-failure path.
            owner.activity.startActivity(new Intent(owner.activity, BusinessStatusActivity.class));
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        Log.e(HomeActivity.getLogTag(), "Ad failed to show fullscreen content.");
        // A show failure neither grants the reward nor navigates.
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
