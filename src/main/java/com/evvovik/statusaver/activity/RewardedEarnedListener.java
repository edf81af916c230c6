/*
 * Logs that the user earned the reward for an ad loaded through HomeRewardedAdLoadCallback; the
 * no-ads reward and the navigation are applied afterwards, on dismissal, by RewardedAdCallback.
 */
package com.evvovik.statusaver.activity;

import android.util.Log;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

class RewardedEarnedListener implements OnUserEarnedRewardListener {
    final HomeRewardedAdLoadCallback owner;

    RewardedEarnedListener(HomeRewardedAdLoadCallback ownerRef) {
        this.owner = ownerRef;
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        Log.d(HomeActivity.getLogTag(), "The user earned the reward.");
        rewardItem.getAmount();
        rewardItem.getType();
    }
}
