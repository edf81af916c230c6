package com.evvovik.statusaver.activity;

import android.util.Log;

import e3.o_2;

/**
 * Logs only. The no-ads reward is applied on dismissal in RewardedAdCallback.
 */
class RewardedEarnedListener implements o_2 {
    final RewardedAdLoadCallback owner;

    RewardedEarnedListener(RewardedAdLoadCallback ownerRef) {
        this.owner = ownerRef;
    }

    @Override
    public void a(w3.b_2 rewardItem) {
        Log.d(HomeActivity.getLogTag(), "The user earned the reward.");
        rewardItem.b();
        rewardItem.a();
    }
}
