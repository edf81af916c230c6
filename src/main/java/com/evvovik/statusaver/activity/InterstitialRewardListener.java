/*
 * Logs that the user earned the reward for the ad shown by InterstitialShowRunnable; the no-ads
 * reward and the navigation are handled later, on dismissal, by InterstitialAdCallback.
 */
package com.evvovik.statusaver.activity;

import android.util.Log;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

class InterstitialRewardListener implements OnUserEarnedRewardListener {
    final InterstitialShowRunnable owner;

    InterstitialRewardListener(InterstitialShowRunnable ownerRef) {
        this.owner = ownerRef;
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        Log.d(HomeActivity.getLogTag(), "The user earned the reward.");
        rewardItem.getAmount();
        rewardItem.getType();
    }
}
