package com.evvovik.statusaver.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.evvovik.statusaver.kprogresshud.KProgressHUD;

import ads.AdManager;

import e3.l_2;

/**
 * Load result for a rewarded ad. A loaded ad is stored in HomeActivity and shown straight away.
 */
class RewardedAdLoadCallback extends w3.d_2 {
    final HomeActivity activity;
    final KProgressHUD progressDialog;
    final boolean noAdsReward;

    RewardedAdLoadCallback(HomeActivity activityRef, KProgressHUD dialog, boolean reward) {
        this.activity = activityRef;
        this.progressDialog = dialog;
        this.noAdsReward = reward;
    }

    @Override
    public void a(l_2 loadAdError) {
        Log.d(HomeActivity.getLogTag(), loadAdError.toString());
        HomeActivity.setAdsManager(activity, null);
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
    public void b(w3.c_2 rewardedAd) {
        // Stored before the callback is attached so the dismissal and failure handlers can clear
        // it again.
        HomeActivity.setAdsManager(activity, rewardedAd);
        Log.d(HomeActivity.getLogTag(), "Ad was loaded.");

        if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (HomeActivity.getAdsManager(activity) != null) {
            HomeActivity.getAdsManager(activity).c(new RewardedAdCallback(this));

            // When canShowAd() is false, the loaded ad stays stored with its callback attached but
            // is not shown here.
            if (AdManager.canShowAd()) {
                HomeActivity.getAdsManager(activity).d((Activity) activity.context, new RewardedEarnedListener(this));
            }
        } else {
            Log.d(HomeActivity.getLogTag(), "The rewarded ad wasn't ready yet.");
        }
    }
}
