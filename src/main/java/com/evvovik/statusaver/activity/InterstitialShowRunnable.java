/*
 * Closes the loading dialog, then shows the rewarded ad stored on HomeActivity if AdManager allows
 * ads. It wires up InterstitialAdCallback and InterstitialRewardListener, and both of them read
 * noAdsReward through this runnable.
 */
package com.evvovik.statusaver.activity;

import android.app.Activity;

import com.evvovik.statusaver.kprogresshud.KProgressHUD;

import ads.AdManager;

class InterstitialShowRunnable implements Runnable {
    final HomeActivity activity;
    final KProgressHUD progressDialog;
    final boolean noAdsReward;

    InterstitialShowRunnable(HomeActivity activityRef, KProgressHUD dialog, boolean reward) {
        this.activity = activityRef;
        this.progressDialog = dialog;
        this.noAdsReward = reward;
    }

    @Override
    public void run() {
        if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (AdManager.canShowAd()) {
            if (HomeActivity.getRewardedAd(activity) != null) {
                // The callback is set before show so that the dismissal and failure events of this
                // showing reach InterstitialAdCallback.
                HomeActivity.getRewardedAd(activity).setFullScreenContentCallback(new InterstitialAdCallback(this));
                HomeActivity.getRewardedAd(activity).show((Activity) activity.context, new InterstitialRewardListener(this));
            }
        }
    }
}
