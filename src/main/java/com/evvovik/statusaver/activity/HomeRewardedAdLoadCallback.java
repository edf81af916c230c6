/*
 * Handles the outcome of loading a rewarded ad for HomeActivity. Either path dismisses the
 * progress dialog if it is still shown and the activity is not finishing. A failure then either
 * toasts or navigates, depending on noAdsReward. A success attaches full-screen and reward
 * handlers, each constructed with this callback.
 */
package com.evvovik.statusaver.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.evvovik.statusaver.kprogresshud.KProgressHUD;

import ads.AdManager;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Load result for a rewarded ad. A loaded ad is stored in HomeActivity and shown straight away.
 */
class HomeRewardedAdLoadCallback extends RewardedAdLoadCallback {
    final HomeActivity activity;
    final KProgressHUD progressDialog;
    final boolean noAdsReward;

    HomeRewardedAdLoadCallback(HomeActivity activityRef, KProgressHUD dialog, boolean reward) {
        this.activity = activityRef;
        this.progressDialog = dialog;
        this.noAdsReward = reward;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Log.d(HomeActivity.getLogTag(), loadAdError.toString());
        // Clears any earlier ad, so HomeActivity never keeps a stale one after a failed load.
        HomeActivity.setRewardedAd(activity, null);
        // The finishing check avoids dismissing a dialog whose window is going away; a null dialog
        // is allowed and simply skipped.
        if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // On load failure, no-ads requests only get a toast. Other requests still open
        // BusinessStatusActivity, so a missing ad never blocks navigation.
        if (noAdsReward) {
            Toast.makeText(activity, "Load Failed", Toast.LENGTH_SHORT).show();
        } else {
            activity.startActivity(new Intent(activity, BusinessStatusActivity.class));
        }
    }

    @Override
    public void onAdLoaded(RewardedAd rewardedAd) {
        // Stored before the callback is attached so the dismissal and failure handlers can clear
        // it again.
        HomeActivity.setRewardedAd(activity, rewardedAd);
        Log.d(HomeActivity.getLogTag(), "Ad was loaded.");

        if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Reads the ad back through HomeActivity rather than using the parameter, so the handlers
        // go on whatever HomeActivity now holds.
        if (HomeActivity.getRewardedAd(activity) != null) {
            HomeActivity.getRewardedAd(activity).setFullScreenContentCallback(new RewardedAdCallback(this));

            // When canShowAd() is false, the loaded ad stays stored with its callback attached but
            // is not shown here.
            if (AdManager.canShowAd()) {
                // The activity's context field is cast to Activity, so it must hold an Activity
                // instance.
                HomeActivity.getRewardedAd(activity).show((Activity) activity.context, new RewardedEarnedListener(this));
            }
        } else {
            Log.d(HomeActivity.getLogTag(), "The rewarded ad wasn't ready yet.");
        }
    }
}
